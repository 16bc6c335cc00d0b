package me.ray.restartshield.model;

/**
 * A point in a restart countdown, in seconds before the restart, announced under its name.
 */
public class CountdownMilestone {

    private final long seconds;
    private final String name;

    /**
     * Both values are stored as given; seconds is not checked against any countdown length.
     */
    public CountdownMilestone(long seconds, String name) {
        this.seconds = seconds;
        this.name = name;
    }

    public long getSeconds() {
        return seconds;
    }

    public String getName() {
        return name;
    }
}
