/*
 * Records one pending restart: its deadline, requested duration, reason, initiator and creation
 * instant. Nothing expires on its own, so scheduled stays true after the deadline passes and the
 * remaining time clamps to 0.
 */
package me.ray.restartshield.model;

import java.time.Instant;

public class RestartState {

    private boolean scheduled = false;
    /**
     * Epoch milliseconds of the planned restart; 0 when nothing is scheduled.
     */
    private long scheduledTime = 0;
    private long durationSeconds = 0;
    private String reason = "Server restart";
    private String initiator = "Console";
    /**
     * Set at construction and reset by each schedule call.
     */
    private Instant createdAt = Instant.now();

    /**
     * Overwrites any earlier schedule without needing a cancel. Example: 300 seconds gives a
     * deadline of now + 300000 ms.
     */
    public void schedule(long durationSeconds, String reason, String initiator) {
        this.scheduled = true;
        this.durationSeconds = durationSeconds;
        this.scheduledTime = System.currentTimeMillis() + (durationSeconds * 1000);
        this.reason = reason;
        this.initiator = initiator;
        this.createdAt = Instant.now();
    }

    /**
     * Reason, initiator and createdAt are kept, so they still show the last schedule.
     */
    public void cancel() {
        this.scheduled = false;
        this.scheduledTime = 0;
        this.durationSeconds = 0;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public long getDurationSeconds() {
        return durationSeconds;
    }

    /**
     * Truncates to whole seconds and returns 0 once the deadline has passed.
     */
    public long getTimeRemainingSeconds() {
        if (!scheduled) {
            return 0;
        }
        return Math.max(0, (scheduledTime - System.currentTimeMillis()) / 1000);
    }

    public String getReason() {
        return reason;
    }

    public String getInitiator() {
        return initiator;
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return "RestartState{" +
                "scheduled=" + scheduled +
                ", timeRemaining=" + getTimeRemainingSeconds() + "s" +
                ", reason='" + reason + '\'' +
                ", initiator='" + initiator + '\'' +
                '}';
    }
}
