/*
 * Holds the maintenance switch, an optional deadline that turns it off automatically, a whitelist
 * of player names, and the kick message and MOTD texts. Expiry is lazy: nothing runs on a timer,
 * and isEnabled is the only method that notices a passed deadline and clears the state. The
 * whitelist is case-insensitive because every method lowercases the name before touching the set.
 */
package me.ray.restartshield.model;

import java.util.HashSet;
import java.util.Set;

public class MaintenanceState {

    private boolean enabled = false;
    /**
     * Epoch milliseconds at which maintenance ends; 0 means there is no timer.
     */
    private long disableTime = 0;
    /**
     * Holds lowercased names only, so "Steve" and "steve" are the same entry.
     */
    private Set<String> whitelist = new HashSet<>();
    private String customKickMessage = "Server is in maintenance mode";
    private String customMotd = "§cServer Maintenance";

    /**
     * Clearing the deadline stops an earlier timed enable from ending this manual one.
     */
    public void enable() {
        this.enabled = true;
        this.disableTime = 0;
    }

    public void disable() {
        this.enabled = false;
        this.disableTime = 0;
    }

    /**
     * Example: 90 seconds at time T gives a deadline of T + 90000 ms. A duration of 0 sets the
     * deadline to now, so the next isEnabled call turns maintenance off.
     */
    public void enableWithTimer(long durationSeconds) {
        this.enabled = true;
        this.disableTime = System.currentTimeMillis() + (durationSeconds * 1000);
    }

    /**
     * Has a side effect: once the deadline has passed, this call clears the flag and the timer, so
     * expiry depends on something polling it.
     */
    public boolean isEnabled() {
        if (enabled && disableTime > 0 && System.currentTimeMillis() >= disableTime) {
            this.enabled = false;
            this.disableTime = 0;
            return false;
        }
        return enabled;
    }

    /**
     * Reads the fields directly rather than through isEnabled, so it never clears state. Integer
     * division truncates: 1500 ms left gives 1.
     */
    public long getTimeRemainingSeconds() {
        if (!enabled || disableTime == 0) {
            return 0;
        }
        return Math.max(0, (disableTime - System.currentTimeMillis()) / 1000);
    }

    /**
     * Looks only at the stored deadline, which isEnabled or disable clears.
     */
    public boolean hasTimer() {
        return disableTime > 0;
    }

    public void addToWhitelist(String playerName) {
        whitelist.add(playerName.toLowerCase());
    }

    public void removeFromWhitelist(String playerName) {
        whitelist.remove(playerName.toLowerCase());
    }

    public boolean isWhitelisted(String playerName) {
        return whitelist.contains(playerName.toLowerCase());
    }

    /**
     * Returns a new set, so changes made by callers do not reach the whitelist.
     */
    public Set<String> getWhitelist() {
        return new HashSet<>(whitelist);
    }

    public void clearWhitelist() {
        whitelist.clear();
    }

    public String getCustomKickMessage() {
        return customKickMessage;
    }

    public void setCustomKickMessage(String message) {
        this.customKickMessage = message;
    }

    public String getCustomMotd() {
        return customMotd;
    }

    public void setCustomMotd(String motd) {
        this.customMotd = motd;
    }

    @Override
    public String toString() {
        // Calling isEnabled here means printing the state can also expire it.
        return "MaintenanceState{" +
                "enabled=" + isEnabled() +
                ", timeRemaining=" + getTimeRemainingSeconds() + "s" +
                ", whitelisted=" + whitelist.size() +
                '}';
    }
}
