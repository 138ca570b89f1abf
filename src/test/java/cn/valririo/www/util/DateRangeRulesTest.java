/*
 * Checks DateUtils2's spans and day arithmetic on fixed local times. Minute and hour spans take
 * the first time minus the second and round a positive remainder up. Day differences and day
 * additions cross month and year ends, and checkTime is strict.
 */
package cn.valririo.www.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The date-range rules that queries, retention and time-based charges rest on. */
public class DateRangeRulesTest {

    private static Date at(String text) throws Exception {
        // A new formatter per call, parsing in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

    @Test
    public void spansRoundUpOnlyForAPositiveRemainder() throws Exception {
        // 61 s is 1.02 minutes, rounded up to 2. An exact 60 s stays 1. Minus 90 s is -1.5 and
        // gives -1, not -2.
        assertEquals(2, DateUtils2.ceilMinutesBetween(at("2026-01-01 10:01:01"), at("2026-01-01 10:00:00")));
        assertEquals(1, DateUtils2.ceilMinutesBetween(at("2026-01-01 10:01:00"), at("2026-01-01 10:00:00")));
        assertEquals(-1, DateUtils2.ceilMinutesBetween(at("2026-01-01 10:00:00"), at("2026-01-01 10:01:30")));
        assertEquals(2, DateUtils2.ceilHoursBetween(at("2026-01-01 11:00:01"), at("2026-01-01 10:00:00")));
        // One day and one second apart gives 2.
        assertEquals(2, DateUtils2.dateDiffTime("2026-01-01 10:00:00", "2026-01-02 10:00:01"));
    }

    @Test
    public void dayRangesCrossMonthAndYearEnds() throws Exception {
        // Three days across the year end. The reversed order gives a negative count.
        assertEquals(3, DateUtils2.dateDiff("2026-12-30", "2027-01-02"));
        assertEquals(-1, DateUtils2.dateDiff("2026-03-01", "2026-02-28"));
        assertEquals("2027-01-01 23:59:59", DateUtils2.dateTimeAddDays("2026-12-31 23:59:59", 1));
        // 2026 isn't a leap year, so the day before March 1 is February 28.
        assertEquals("2026-02-28 08:00:00", DateUtils2.dateTimeAddDays("2026-03-01 08:00:00", -1));
    }

    @Test
    public void orderOfTwoTimes() {
        assertTrue(DateUtils2.checkTime("2026-01-01 09:00:00", "2026-01-01 09:00:01"));
        // Equal times give false: the first must be strictly earlier.
        assertFalse(DateUtils2.checkTime("2026-01-01 09:00:00", "2026-01-01 09:00:00"));
    }
}
