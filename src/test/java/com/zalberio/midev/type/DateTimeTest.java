/*
 * Checks the date, time, date-time and timespan types: ISO 8601 text in both directions and day
 * arithmetic across month, year and leap-day boundaries. It also covers timespan normalisation,
 * rejection of invalid fields, UTC milliseconds, zone offsets through XmlConvert, and the carry
 * from rounded seconds.
 */
package com.zalberio.midev.type;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.xml.XmlConvert;

import org.junit.jupiter.api.Test;

class DateTimeTest
{
    @Test
    void isoRoundTripAndTimespanArithmetic()
    {
        MIDate date = new MIDate(2020, 2, 28);
        assertEquals("2020-02-28", date.toISO8601FormattedString());
        assertEquals(date, MIDate.fromISO8601FormattedString("2020-02-28"));

        MITime time = new MITime(13, 5, 9.25);
        // Only the first twelve characters, HH:MM:SS.mmm, are compared, so whatever the formatter
        // appends after the milliseconds does not matter here.
        assertEquals("13:05:09.250", time.toISO8601FormattedString().substring(0, 12));
        assertEquals(time, MITime.fromISO8601FormattedString(time.toISO8601FormattedString()));

        // leap year: one day after 28 February is 29 February
        assertEquals(new MIDate(2020, 2, 29), date.plus(new MITimespan(1, 0, 0, 0)));
        // Going 59 days back: 27 days reach 1 February, 1 more reaches 31 January, and 31 more
        // reach 31 December.
        assertEquals(new MIDate(2019, 12, 31), date.minus(new MITimespan(59, 0, 0, 0)));
        assertTrue(date.compareTo(date.plus(new MITimespan(1, 0, 0, 0))) < 0);
    }

    @Test
    void dateTimeRules()
    {
        // a timespan is normalised: 25 h 61 min 1.5 s is 1 d 2 h 1 min 1.5 s
        MITimespan span = new MITimespan(0, 25, 61, 1.5);
        assertEquals(1, span.getDays());
        assertEquals(2, span.getHours());
        assertEquals(1, span.getMinutes());
        assertEquals(1.5, span.getSeconds(), 1e-9);
        assertEquals("P1DT2H3M4S", XmlConvert.toString(XmlConvert.parseTimespan("P1DT2H3M4S")));

        // an invalid field gives the IllegalArgumentException the constructors promise
        assertThrows(IllegalArgumentException.class, () -> new MIDate(2019, 2, 29));
        assertThrows(IllegalArgumentException.class, () -> new MIDateTime(2020, 1, 1, 24, 0, 0));

        // the millisecond form is UTC both ways
        MIDateTime dateTime = new MIDateTime(86400000L + 1500L);
        // 86400000 ms is one whole day, so the extra 1500 ms show as 00:00:01.500 on 2 January.
        assertEquals("1970-01-02T00:00:01.500", dateTime.toISO8601FormattedString());
        assertEquals(86401500L, dateTime.getTimeInMilliSeconds());
        assertEquals(dateTime, MIDateTime.fromISO8601FormattedString("1970-01-02T00:00:01.500"));

        // a zone west of UTC keeps its sign and hours through XML
        String text = "2000-05-01T23:59:59.5-05:30";
        MIDateTimeZone zoned = XmlConvert.parseDateTimeZone(text);
        // Minus 5 h 30 min is -19800000 ms.
        assertEquals(-(5 * 60 + 30) * 60000, zoned.getTimeZone().getRawOffset());
        assertEquals(text, XmlConvert.toString(zoned));
    }

    @Test
    void secondsRoundedUpToAWholeSecondCarryOver()
    {
        // 59.9996 s becomes 60.000 at the three decimals printed, and the carry runs through
        // minute, hour, day, month and year.
        assertEquals("2021-01-01T00:00:00.000", new MIDateTime(2020, 12, 31, 23, 59, 59.9996).toISO8601FormattedString());
        assertEquals(new MITime(10, 1, 0), new MITime(10, 0, 59.9996));
    }
}
