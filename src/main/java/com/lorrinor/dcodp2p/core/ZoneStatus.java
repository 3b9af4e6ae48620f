/*
 * Holds one zone state, 0 to 3, printed as Close, Open, Alarm or Bypassed; toString throws for
 * other values.
 */
package com.lorrinor.dcodp2p.core;

public class ZoneStatus {
    public int status;
    public final String[] STATUSES = {"Close", "Open", "Alarm", "Bypassed"};

    public ZoneStatus(){
        this.status = 0;
    }

    public ZoneStatus(int status){
        this.status = status;
    }

    @Override
    public String toString(){
        return this.STATUSES[this.status];
    }
}
