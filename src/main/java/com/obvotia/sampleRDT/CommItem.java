package com.obvotia.sampleRDT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One connection slot: the IOTC session id and RDT channel id, -1 while unused.
 */
public class CommItem {
    public int mSID = -1;
    public int mRDT_ID = -1;

    /**
     * Appends the first n bytes of a read to this channel's capture file in the temp directory.
     * A file that cannot be written is skipped.
     */
    public void appendBytToFile(byte[] buf, int n) {
        File file = new File(System.getProperty("java.io.tmpdir"), "rdt_" + mRDT_ID + ".bin");
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buf, 0, n);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
