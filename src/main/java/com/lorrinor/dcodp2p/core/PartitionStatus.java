/*
 * Holds one partition state, 0 to 3, shown as Disarmed, Armed, Emergency or Alarms; toString
 * throws for any other value.
 */
package com.lorrinor.dcodp2p.core;

public class PartitionStatus {
    public int status;
    public final String[] STATUSES = {"Disarmed", "Armed", "Emergency", "Alarms"};

    public PartitionStatus(){
        this.status = 0;
    }

    public PartitionStatus(int status){
        this.status = status;
    }

    @Override
    public String toString(){
        return this.STATUSES[this.status];
    }
}
