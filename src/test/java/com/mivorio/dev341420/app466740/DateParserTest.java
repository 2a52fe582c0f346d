/*
 * Checks DateParser.parse on feed date strings: zoned forms give one exact instant, zone-less
 * dates and bare years give local midnight, and text that is no date gives null.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateParserTest {

    private static final long MARCH_4_2015_10_30_UTC = 1425465000000L;

    @Test
    public void feedDatesWithAZoneGiveTheirInstant() {
        assertEquals(MARCH_4_2015_10_30_UTC, DateParser.parse("Wed, 04 Mar 2015 10:30:00 +0000").getTime());
        // 11:30 at +0100 is 10:30 UTC, so every line here expects the same instant.
        assertEquals(MARCH_4_2015_10_30_UTC, DateParser.parse("Wed, 04 Mar 2015 11:30:00 +0100").getTime());
        assertEquals(MARCH_4_2015_10_30_UTC, DateParser.parse("Wed, 04 Mar 2015 10:30:00 GMT").getTime());
        assertEquals(MARCH_4_2015_10_30_UTC, DateParser.parse("04 Mar 2015 10:30:00 +0000").getTime());
        assertEquals(MARCH_4_2015_10_30_UTC, DateParser.parse("2015-03-04T10:30:00Z").getTime());
    }

    @Test
    public void plainDatesAndYearsAreLocalMidnight() {
        // Expectations are built in the JVM's default time zone, since the parser is expected to
        // give local midnight for zone-less input.
        Calendar day = new GregorianCalendar(2015, Calendar.MARCH, 4);
        Calendar year = new GregorianCalendar(2015, Calendar.JANUARY, 1);

        assertEquals(day.getTimeInMillis(), DateParser.parse("2015-03-04").getTime());
        assertEquals(year.getTimeInMillis(), DateParser.parse("2015").getTime());
    }

    @Test
    public void textThatIsNoDateIsRejected() {
        assertNull(DateParser.parse("last Tuesday"));
    }
}
