/*
 * Checks that ISO8601.toDate reads UTC, offset and fractional-second forms as one instant, and
 * throws ParseException for another layout.
 */
package com.lorrinor.dcodp2p.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.text.ParseException;

import org.junit.Test;

public class ISO8601Test {

    @Test
    public void cloudTimeFormsAndABadString() throws Exception {
        long t = 1714558830000L; // 2024-05-01T10:20:30Z
        assertEquals(t, ISO8601.toDate("2024-05-01T10:20:30Z").getTime());
        // Fractional seconds are expected to be dropped, .123 and .5 alike. The +08:00 and -0500
        // offsets shift 18:20:30 and 05:20:30 back to 10:20:30 UTC.
        assertEquals(t, ISO8601.toDate("2024-05-01T10:20:30.123Z").getTime());
        assertEquals(t, ISO8601.toDate("2024-05-01T18:20:30+08:00").getTime());
        assertEquals(t, ISO8601.toDate("2024-05-01T05:20:30.5-0500").getTime());
        assertThrows(ParseException.class, () -> ISO8601.toDate("01/05/2024 10:20"));
    }
}
