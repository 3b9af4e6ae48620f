/*
 * Wraps one raw frame. The two-character id and command are read as chars from bytes 1 to 2 and 3
 * to 4, while parameter keeps the whole array, header included.
 */
package com.lorrinor.dcodp2p.core;

public class BluguardMessage {
    public String id;
    public String command;
    public byte[] parameter;

    public BluguardMessage(){

    }

    /**
     * Unboxes each Byte into a primitive copy; a null element throws NullPointerException, and
     * fewer than five bytes throws on the header read.
     */
    public BluguardMessage(Byte[] bytes){
        byte[] b = new byte[bytes.length];
        for(int i = 0; i < bytes.length; i++){
            b[i] = bytes[i];
        }
        this.id = "" + (char)b[1] + (char)b[2];
        this.command = "" + (char)b[3] + (char)b[4];
        this.parameter = b;
    }

    public BluguardMessage(byte[] b){
        this.id = "" + (char)b[1] + (char)b[2];
        this.command = "" + (char)b[3] + (char)b[4];
        this.parameter = b;
    }

    @Override
    public String toString(){
        String result = "";
        for(int i = 0; i < this.parameter.length; i++){
            result += this.parameter[i] + " ";
        }
        return result.trim();
    }

    /**
     * Equality is byte-for-byte over parameter; id and command are derived from those same bytes,
     * so they need no separate check.
     */
    @Override
    public boolean equals(Object other){
        if(!(other instanceof BluguardMessage)){
            return false;
        }

        BluguardMessage otherMessage = (BluguardMessage)other;
        if(otherMessage.parameter.length != this.parameter.length) return false;

        for(int i = 0; i < this.parameter.length; i++){
            if (otherMessage.parameter[i] != this.parameter[i]) {
                return false;
            }
        }
        return true;
    }
}
