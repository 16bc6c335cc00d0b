package me.ray.restartshield.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads durations such as "30s", "5m", "1h" or "1h30m" and writes them back for messages.
 */
public final class TimeUtil {

    /**
     * Units are lower case only; parseDuration lowercases its input first, so "1H" still matches.
     */
    private static final Pattern PART = Pattern.compile("(\\d+)([hms])");

    private TimeUtil() {
    }

    /**
     * Returns the duration in seconds, or -1 when the text is not a sequence of number-and-unit
     * parts.
     */
    public static long parseDuration(String text) {
        Matcher matcher = PART.matcher(text.trim().toLowerCase());
        long seconds = 0;
        int end = 0;
        // Each part must start where the last one ended, so a leading sign, a space or stray text
        // ends the loop; "-5m" stops at once because its first match starts at 1.
        while (matcher.find() && matcher.start() == end) {
            long amount;
            try {
                // Digits beyond the long range, such as "99999999999999999999s", give -1 here.
                amount = Long.parseLong(matcher.group(1));
            } catch (NumberFormatException e) {
                return -1;
            }
            // Parts add up: "1h30m" is 3600 + 1800 = 5400, and a repeated unit such as "1m1m"
            // gives 120.
            seconds += amount * switch (matcher.group(2)) {
                case "h" -> 3600;
                case "m" -> 60;
                default -> 1;
            };
            end = matcher.end();
        }
        // end > 0 rejects empty text and text with no part; regionEnd is the trimmed length, so
        // "5m x" (end 2 of 4) gives -1.
        return end > 0 && end == matcher.regionEnd() ? seconds : -1;
    }

    /**
     * For example 5400 gives "1 hour 30 minutes" and 1 gives "1 second".
     */
    public static String formatDuration(long seconds) {
        StringBuilder result = new StringBuilder();
        // Zero parts are left out: 3601 gives "1 hour 1 second".
        append(result, seconds / 3600, "hour");
        append(result, seconds % 3600 / 60, "minute");
        append(result, seconds % 60, "second");
        // Zero, and also any negative value, gives "0 seconds".
        return result.length() > 0 ? result.toString() : "0 seconds";
    }

    private static void append(StringBuilder result, long amount, String unit) {
        if (amount > 0) {
            // The plural "s" is dropped only when the amount is exactly 1.
            result.append(result.length() > 0 ? " " : "").append(amount).append(' ').append(unit).append(amount == 1 ? "" : "s");
        }
    }

    /**
     * For example 5400 gives "1h30m" and 300 gives "5m".
     */
    public static String formatShortDuration(long seconds) {
        // Zero parts are left out: 3605 gives "1h5s"; zero or negative input ends as "0s".
        String result = (seconds / 3600 > 0 ? seconds / 3600 + "h" : "")
                + (seconds % 3600 / 60 > 0 ? seconds % 3600 / 60 + "m" : "")
                + (seconds % 60 > 0 ? seconds % 60 + "s" : "");
        return result.isEmpty() ? "0s" : result;
    }
}
