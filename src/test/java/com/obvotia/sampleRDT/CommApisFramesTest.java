/*
 * Checks the bytes CommApis puts into outgoing frames for the 32-, 16- and 9-zone boards, and how
 * it splits one read into frames. setUp resets the app, takes the CommApis singleton and builds a
 * default AlarmStatus. board() writes the private currentBoard field through reflection because
 * the frames depend on it, and lightsOn and the zone fields set exactly what each frame should
 * encode. Every frame is 0x0a, "06", a two-character command, two length digits that count the
 * whole frame, a body and 0x0d.
 */
package com.obvotia.sampleRDT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrinor.dcodp2p.TestHost;
import com.lorrinor.dcodp2p.core.AlarmStatus;
import com.lorrinor.dcodp2p.core.BluguardMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CommApisFramesTest {

    private CommApis api;
    private AlarmStatus status;

    @Before
    public void setUp() {
        TestHost.resetApp();
        api = CommApis.getInstance(RuntimeEnvironment.getApplication());
        status = new AlarmStatus(new BluguardMessage(), "", 0);
    }

    /** Strings as ASCII ("\n" is 0x0a, "\r" 0x0d), integers as single bytes. */
    static byte[] f(Object... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (Object p : parts) {
            if (p instanceof String) {
                byte[] s = ((String) p).getBytes(StandardCharsets.US_ASCII);
                o.write(s, 0, s.length);
            } else {
                o.write((Integer) p);
            }
        }
        return o.toByteArray();
    }

    private void board(int n) {
        ReflectionHelpers.setField(api, "currentBoard", n);
    }

    private void lightsOn(int... idx) {
        for (int i : idx) status.lightsStatus[i].status = 1;
    }

    @Test
    public void board32Frames() {
        board(32);
        // '10' is the frame length and '02' the partition in two digits: 0x0a, 0, 6, *, Q, 1, 0,
        // 0, 2 and 0x0d make ten bytes.
        assertArrayEquals(f("\n06*Q1002\r"), api.getArmAlarmMessage(status, 2).parameter);
        assertArrayEquals(f("\n06*R1004\r"), api.getNightArmAlarmMessage(status, 4).parameter);
        lightsOn(0, 2, 9, 23, 24);
        // Light 8k+i is bit i of body byte k, so lights 0 and 2 give 0x05, 9 gives 0x02, 23 gives
        // 0x80 and 24 gives 0x01, in a 13-byte frame.
        assertArrayEquals(f("\n06*V130", 0x05, 0x02, 0x80, 0x01, "\r"), api.getToggleHAMessage(status).parameter);
        assertArrayEquals(f("\n06*V130", 0xff, 0xff, 0xff, 0xff, "\r"), api.getToggleHAAllOnMessage().parameter);
        assertArrayEquals(f("\n06*V130", 0, 0, 0, 0, "\r"), api.getToggleHAAllOffMessage().parameter);
        status.partition1ZoneStatus[1].status = 3;
        status.partition1ZoneStatus[4].status = 3;
        status.partition1ZoneStatus[5].status = 1;
        status.partition2ZoneStatus[7].status = 3;
        status.partition3ZoneStatus[0].status = 3;
        status.partition4ZoneStatus[7].status = 3;
        // Only status 3 sets a zone's bit, and each partition takes one byte: partition 1 zones 1
        // and 4 give 0x12, while zone 5 with status 1 is left out.
        assertArrayEquals(f("\n06*B130", 0x12, 0x80, 0x01, 0x80, "\r"), api.getToggleStatusMessage(status).parameter);
    }

    @Test
    public void board16Frames() {
        board(16);
        assertArrayEquals(f("\n06*Q1001\r"), api.getArmAlarmMessage(status, 1).parameter);
        assertArrayEquals(f("\n06*R1003\r"), api.getNightArmAlarmMessage(status, 3).parameter);
        // Light 16 is past the 16-light board and disappears, leaving 0x05 and 0x80 in an 11-byte
        // frame.
        lightsOn(0, 2, 15, 16);
        assertArrayEquals(f("\n06*V110", 0x05, 0x80, "\r"), api.getToggleHAMessage(status).parameter);
        assertArrayEquals(f("\n06*V110", 0xff, 0xff, "\r"), api.getToggleHAAllOnMessage().parameter);
        assertArrayEquals(f("\n06*V110", 0, 0, "\r"), api.getToggleHAAllOffMessage().parameter);
        // Partition 3's zone lies past 16 zones, and partition 2's status 2 sets no bit, so the
        // body is 0x80 then 0x01.
        status.partition1ZoneStatus[7].status = 3;
        status.partition2ZoneStatus[0].status = 3;
        status.partition2ZoneStatus[1].status = 2;
        status.partition3ZoneStatus[0].status = 3;
        assertArrayEquals(f("\n06*B110", 0x80, 0x01, "\r"), api.getToggleStatusMessage(status).parameter);
    }

    @Test
    public void board9Frames() {
        board(9);
        // The 9-byte frame goes out in the 10-byte buffer, so one zero follows the 0x0d.
        assertArrayEquals(f("\n06*Q090\r", 0), api.getArmAlarmMessage(status, 2).parameter);
        // The partition argument does not appear in 9-zone arm frames: partitions 2 and 1 give the
        // same bytes.
        assertArrayEquals(f("\n06*R090\r", 0), api.getNightArmAlarmMessage(status, 1).parameter);
        lightsOn(1, 7, 8);
        // Light 8 has no place on the 9-zone board, so lights 1 and 7 give 0x82 in a single body
        // byte.
        assertArrayEquals(f("\n06*V100", 0x82, "\r"), api.getToggleHAMessage(status).parameter);
        assertArrayEquals(f("\n06*V100", 0xff, "\r"), api.getToggleHAAllOnMessage().parameter);
        assertArrayEquals(f("\n06*V100", 0, "\r"), api.getToggleHAAllOffMessage().parameter);
        status.partition1ZoneStatus[0].status = 3;
        status.partition2ZoneStatus[0].status = 3;
        status.partition2ZoneStatus[1].status = 3;
        // Zone 9, partition 2's first zone, still fits and takes bit 0 of a second byte, while
        // zone 10 is dropped; the toggle frame keeps two body bytes and a length of 11.
        assertArrayEquals(f("\n06*B110", 0x01, 0x01, "\r"), api.getToggleStatusMessage(status).parameter);
    }

    @Test
    public void boardIndependentFrames() {
        board(16);
        // The disarm frame is 13 bytes: the length 13, a '1', then the four password digits.
        assertArrayEquals(f("\n06*A1311234\r"), api.getDisarmAlarmMessage(status, "1234").parameter);
        // An unpartitioned status yields no partition disarm frame at all.
        assertNull(api.getDisarmPartitionMessage(status, 0));
        status.isPartitioned = true;
        assertArrayEquals(f("\n06*X1003\r"), api.getDisarmPartitionMessage(status, 3).parameter);
        // getSosAlarmMessage is private and is called through reflection; on this board its 9-byte
        // frame carries no trailing zero.
        BluguardMessage sos = ReflectionHelpers.callInstanceMethod(api, "getSosAlarmMessage",
                ClassParameter.from(AlarmStatus.class, status));
        assertArrayEquals(f("\n06*H090\r"), sos.parameter);
        String zeros = "\0\0\0\0\0\0\0\0\0\0\0";
        // The old and new passwords are each padded with zeros to 15 bytes, so 7 header bytes + 15
        // + 15 + 0x0d = 38, the length in the header.
        assertArrayEquals(f("\n06@C38old1", zeros, "newpass2", zeros.substring(4), "\r"),
                api.getResetPasswordMessage(status, "old1", "newpass2").parameter);
    }

    /** One read holding a reply, a 32-byte status frame and another reply. */
    @Test
    public void everyFrameOfOneReadIsParsed() {
        board(16);
        // Three frames sit back to back: a 9-byte reply, the 32-byte status frame and another
        // 9-byte reply. Each frame's length digits (09, 32, 09) match its size, and all three
        // commands must come out in order.
        byte[] read = f("\n06*Q091\r", "\n06#A320", "00000000", 0x55, "00000000", "00", 0x7f, "0", 0, 0, "\r",
                "\n06*V091\r");
        List<BluguardMessage> frames = ReflectionHelpers.callInstanceMethod(api, "parseBytesToMessage",
                ClassParameter.from(byte[].class, read));
        assertEquals(Arrays.asList("*Q", "#A", "*V"), frames.stream().map(m -> m.command).collect(Collectors.toList()));
    }
}
