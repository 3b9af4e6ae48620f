/*
 * Stand-in for the TUTK RDT channel status record (part of a native SDK that is not served here).
 * RDTAPIs.RDT_Status_Check fills it.
 */
package com.tutk.IOTC;

public class St_RDT_Status {
    /**
     * Frames received and not yet taken by RDT_Read.
     */
    public int framesWaiting;
    /**
     * false once the link to the panel has ended.
     */
    public boolean linkAlive;
}
