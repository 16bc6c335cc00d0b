/*
 * Checks TimeUtil's reading of unit suffixes, its -1 result for input it cannot read, and its long
 * and short formatting.
 */
package me.ray.restartshield.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void readsUnitsAndCombinedForms() {
        assertEquals(30, TimeUtil.parseDuration("30s"));
        assertEquals(300, TimeUtil.parseDuration("5m"));
        // Input is lower-cased first, so H reads as hours.
        assertEquals(3600, TimeUtil.parseDuration("1H"));
        assertEquals(5400, TimeUtil.parseDuration("1h30m"));
    }

    @Test
    void refusesWhatItCannotRead() {
        assertEquals(-1, TimeUtil.parseDuration("abc"));
        assertEquals(-1, TimeUtil.parseDuration(""));
        // A number without a unit matches no part, so end stays 0.
        assertEquals(-1, TimeUtil.parseDuration("5"));
        // The first match starts after the minus sign, not at 0, so the loop never advances.
        assertEquals(-1, TimeUtil.parseDuration("-5m"));
        // Matching stops at the space, and end falls short of the region end.
        assertEquals(-1, TimeUtil.parseDuration("5m x"));
        // Too large for a long, so parseLong throws.
        assertEquals(-1, TimeUtil.parseDuration("99999999999999999999s"));
    }

    @Test
    void formatsLongAndShort() {
        assertEquals("5 minutes", TimeUtil.formatDuration(300));
        assertEquals("1 hour 30 minutes 1 second", TimeUtil.formatDuration(5401));
        // Zero adds no part, so the fallback text is returned.
        assertEquals("0 seconds", TimeUtil.formatDuration(0));
        assertEquals("5m", TimeUtil.formatShortDuration(300));
        assertEquals("1h30m", TimeUtil.formatShortDuration(5400));
        assertEquals("30s", TimeUtil.formatShortDuration(30));
    }
}
