/*
 * Builds status frames by hand and checks how AlarmStatus spreads their bytes over 32 zones, four
 * partitions, seven diagnostic flags and 32 lights for the 32-, 16- and 9-zone boards. frame()
 * writes only the header, the length digits and the closing 0x0d, leaving every other byte zero,
 * and parse() takes the command from bytes 3 and 4. zones(), lights(), parts() and diag() flatten
 * the result into int arrays, so each check is a single assertArrayEquals. The last test checks
 * that the copy constructor and the three comparators keep zones, partitions and lights apart.
 */
package com.lorrinor.dcodp2p.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmStatusTest {

    /** Status frame: 0x0a "06", command, two length digits, zeros, 0x0d. */
    static byte[] frame(String cmd, int len) {
        byte[] b = new byte[len];
        b[0] = 0x0a;
        b[1] = '0';
        b[2] = '6';
        b[3] = (byte) cmd.charAt(0);
        b[4] = (byte) cmd.charAt(1);
        // The length is written as two ASCII digits, so only lengths below 100 fit: 50 gives
        // '5','0' and 21 gives '2','1'.
        b[5] = (byte) ('0' + len / 10);
        b[6] = (byte) ('0' + len % 10);
        b[len - 1] = 0x0d;
        return b;
    }

    static AlarmStatus parse(byte[] b, int board) {
        String cmd = "" + (char) b[3] + (char) b[4];
        return new AlarmStatus(new BluguardMessage(b), cmd, board);
    }

    static int[] zones(AlarmStatus s) {
        // Partition k's eight zones land at indexes 8(k-1) to 8k-1, so on the 9-zone board zone 9
        // appears at index 8 as partition 2's first zone.
        int[] z = new int[32];
        for (int i = 0; i < 8; i++) {
            z[i] = s.partition1ZoneStatus[i].status;
            z[i + 8] = s.partition2ZoneStatus[i].status;
            z[i + 16] = s.partition3ZoneStatus[i].status;
            z[i + 24] = s.partition4ZoneStatus[i].status;
        }
        return z;
    }

    static int[] lights(AlarmStatus s) {
        int[] l = new int[32];
        for (int i = 0; i < 32; i++) l[i] = s.lightsStatus[i].status;
        return l;
    }

    static int[] parts(AlarmStatus s) {
        return new int[]{s.partition1Status.status, s.partition2Status.status,
                s.partition3Status.status, s.partition4Status.status};
    }

    /** ac, timer, siren, battery, cms, user, tel: bits 0 to 6 of the system byte. */
    static int[] diag(AlarmStatus s) {
        SystemDiagnostic d = s.systemDiagnostic;
        return new int[]{d.acStatus.status, d.timer.status, d.siren.status, d.battery.status,
                d.cmsReporting.status, d.userReporting.status, d.telLineConnection.status};
    }

    @Test
    public void board32Layout() {
        // The 32-zone layout as checked below: byte 7 is the partition flag, and bytes 8 to 39
        // hold one byte per zone whose expected status matches its low four bits (0x31 gives 1,
        // 0x13 gives 3). The ASCII partition digits sit at 40 to 43, the diagnostic byte at 44,
        // and four light bytes at 45 to 48, where bit i of the k-th byte is light 8k+i.
        byte[] b = frame("!A", 50);
        b[7] = 0x66;
        b[8] = 0x31;
        b[15] = 0x03;
        b[16] = 0x02;
        b[31] = 0x01;
        b[32] = 0x13;
        b[39] = 0x02;
        b[40] = '1'; b[41] = '0'; b[42] = '2'; b[43] = '3';
        b[44] = 0x55;
        // 0x05 in the first light byte sets lights 0 and 2, 0x80 in the second sets light 15, and
        // 0xff in the fourth sets lights 24 to 31.
        b[45] = 0x05; b[46] = (byte) 0x80; b[47] = 0; b[48] = (byte) 0xff;
        AlarmStatus s = parse(b, 32);

        assertTrue(s.isPartitioned);
        int[] z = new int[32];
        z[0] = 1; z[7] = 3; z[8] = 2; z[23] = 1; z[24] = 3; z[31] = 2;
        assertArrayEquals(z, zones(s));
        assertArrayEquals(new int[]{1, 0, 2, 3}, parts(s));
        // 0x55 is 1010101 in bits 0 to 6, which read from bit 0 upward gives 1,0,1,0,1,0,1.
        assertArrayEquals(new int[]{1, 0, 1, 0, 1, 0, 1}, diag(s));
        int[] l = new int[32];
        l[0] = 1; l[2] = 1; l[15] = 1;
        for (int i = 24; i < 32; i++) l[i] = 1;
        assertArrayEquals(l, lights(s));
    }

    @Test
    public void board16Layout() {
        // The 16-zone layout: zones sit at 8 to 15 and 17 to 24, around the partition flag at 16.
        // The partition digits are at 25 and 26, the diagnostic byte at 27 and the lights at 29
        // and 30; for example, 0x32 at byte 17 gives zone 9 status 2.
        byte[] b = frame("=A", 32);
        b[8] = 0x01;
        b[15] = 0x03;
        b[16] = 0x01;
        b[17] = 0x32;
        b[24] = 0x01;
        b[25] = '2'; b[26] = '1';
        b[27] = 0x2a;
        // Byte 28 is 0xff, yet none of the checked fields shows it.
        b[28] = (byte) 0xff;
        // 0x81 sets lights 0 and 7, and 0x40 in the second byte sets light 8+6 = 14.
        b[29] = (byte) 0x81; b[30] = 0x40;
        AlarmStatus s = parse(b, 16);

        assertTrue(s.isPartitioned);
        int[] z = new int[32];
        z[0] = 1; z[7] = 3; z[8] = 2; z[15] = 1;
        assertArrayEquals(z, zones(s));
        assertArrayEquals(new int[]{2, 1, 0, 0}, parts(s));
        assertArrayEquals(new int[]{0, 1, 0, 1, 0, 1, 0}, diag(s));
        int[] l = new int[32];
        l[0] = 1; l[7] = 1; l[14] = 1;
        assertArrayEquals(l, lights(s));
    }

    @Test
    public void board9Layout() {
        // The 9-zone layout: zones sit at 8 to 16 with no flag byte, a single partition digit at
        // 17, the diagnostic byte at 18 and one light byte at 19, where 0xa0 sets lights 5 and 7.
        byte[] b = frame("(A", 21);
        b[9] = 0x01;
        b[15] = 0x02;
        b[16] = 0x03;
        b[17] = '3';
        b[18] = 0x7f;
        b[19] = (byte) 0xa0;
        AlarmStatus s = parse(b, 9);

        // The 9-zone frame is expected to be unpartitioned even though partition 1 reads 3.
        assertFalse(s.isPartitioned);
        int[] z = new int[32];
        z[1] = 1; z[7] = 2; z[8] = 3;
        assertArrayEquals(z, zones(s));
        assertArrayEquals(new int[]{3, 0, 0, 0}, parts(s));
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 1}, diag(s));
        int[] l = new int[32];
        l[5] = 1; l[7] = 1;
        assertArrayEquals(l, lights(s));
    }

    @Test
    public void partitionFlagMarkersAndBitZero() {
        // As checked here, 0x55 clears the flag even though its bit 0 is set, while 0x66 sets it
        // even though bit 0 is clear; 0x03 and 0x02 follow bit 0. The 16-zone flag at byte 16
        // treats 0x55 and 0x66 the same way.
        byte[] b32 = frame(">A", 50);
        b32[7] = 0x55;
        assertFalse(parse(b32, 32).isPartitioned);
        b32[7] = 0x03;
        assertTrue(parse(b32, 32).isPartitioned);
        b32[7] = 0x02;
        assertFalse(parse(b32, 32).isPartitioned);
        byte[] b16 = frame("#A", 32);
        b16[16] = 0x55;
        assertFalse(parse(b16, 16).isPartitioned);
        b16[16] = 0x66;
        assertTrue(parse(b16, 16).isPartitioned);
    }

    @Test
    public void beforeAnyStatusFrameEverythingStaysDefault() {
        // CommApis builds this from its initial empty message and "" until a status frame arrives.
        AlarmStatus s = new AlarmStatus(new BluguardMessage(), "", 16);
        assertFalse(s.isPartitioned);
        assertArrayEquals(new int[32], zones(s));
        assertArrayEquals(new int[4], parts(s));
        assertArrayEquals(new int[7], diag(s));
        assertArrayEquals(new int[32], lights(s));
    }

    @Test
    public void comparatorsSeeOnlyTheirOwnFields() {
        byte[] b = frame("!A", 50);
        b[8] = 0x01; b[40] = '1'; b[45] = 0x01;
        AlarmStatus base = parse(b, 32);

        // Each copy changes one field group, and each comparator must notice only its own group.
        // The final check shows the copy's light entry is not shared with base.
        AlarmStatus p = new AlarmStatus(base);
        p.partition4Status.status = 1;
        assertFalse(AlarmStatus.isPartitionStatusEqual(base, p));
        assertTrue(AlarmStatus.isStatusEqual(base, p));
        assertTrue(AlarmStatus.isHAEqual(base, p));

        AlarmStatus z = new AlarmStatus(base);
        z.partition4ZoneStatus[7].status = 3;
        assertFalse(AlarmStatus.isStatusEqual(base, z));
        assertTrue(AlarmStatus.isPartitionStatusEqual(base, z));
        assertTrue(AlarmStatus.isHAEqual(base, z));

        AlarmStatus l = new AlarmStatus(base);
        l.lightsStatus[31].status = 1;
        assertFalse(AlarmStatus.isHAEqual(base, l));
        assertTrue(AlarmStatus.isStatusEqual(base, l));
        assertTrue(AlarmStatus.isPartitionStatusEqual(base, l));
        assertEquals(0, base.lightsStatus[31].status);
    }
}
