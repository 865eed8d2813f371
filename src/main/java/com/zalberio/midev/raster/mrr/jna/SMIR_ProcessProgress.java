/*
 * Mirrors a native progress record with three ints, a fixed inline wide-character message buffer
 * and two doubles. JNA copies between this object and native memory in getFieldOrder order, so the
 * buffer length is part of the layout and the constructor checks it.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class SMIR_ProcessProgress extends Structure {
    public int nTrackerHandle;
    public int nMsgType;
    public int nMessageLogType;
    /**
     * 1024 / 2 gives 512 Java chars, which JNA stores inline as wide characters.
     */
    public char[] sMessage = new char[1024 / 2];
    public double dProcessProgress;
    public double dTaskProgress;

    public SMIR_ProcessProgress() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nTrackerHandle", "nMsgType", "nMessageLogType", "sMessage", "dProcessProgress", "dTaskProgress"});
    }

    public SMIR_ProcessProgress(int nTrackerHandle, int nMsgType, int nMessageLogType, char[] sMessage, double dProcessProgress, double dTaskProgress) {
        this.nTrackerHandle = nTrackerHandle;
        this.nMsgType = nMsgType;
        this.nMessageLogType = nMessageLogType;
        // Rejects any array other than 512 elements, since a different length would change the
        // record size and shift the two doubles after it.
        if ((sMessage.length != this.sMessage.length))
            throw new IllegalArgumentException("Wrong array size !");
        this.sMessage = sMessage;
        this.dProcessProgress = dProcessProgress;
        this.dTaskProgress = dTaskProgress;
    }


    public SMIR_ProcessProgress(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_ProcessProgress implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_ProcessProgress implements Structure.ByValue {
    }
}
