/*
 * Abstract JNA structure carrying an int event type, an int band count, and a pointer to
 * SMIR_CombineRasterBandInfo. Because the class is abstract, instances come from subclasses such
 * as the nested ByReference and ByValue, which are concrete and add only JNA's passing semantics.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public abstract class SMIR_CombineRasterEventInfo extends Structure {
    public int nEventType;
    public int nBandCount;
    /**
     * The ByReference type makes JNA store a single pointer here rather than embedding the band
     * structure, unlike the inline SMIR_RasterInput inside that structure.
     */
    public SMIR_CombineRasterBandInfo.ByReference pCombineRasterBandInfo;

    public SMIR_CombineRasterEventInfo() {
        super();
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList("nEventType",
                "nBandCount",
                "pCombineRasterBandInfo"
        );
    }

    /**
     * @param pCombineRasterBandInfo {@link SMIR_CombineRasterBandInfo.ByReference}
     */
    public SMIR_CombineRasterEventInfo(int nEventType, int nBandCount, SMIR_CombineRasterBandInfo.ByReference pCombineRasterBandInfo) {
        super();

        this.nEventType = nEventType;
        this.nBandCount = nBandCount;
        this.pCombineRasterBandInfo = pCombineRasterBandInfo;
    }


    /**
     * Maps this structure over existing native memory at peer; only the concrete subclasses can
     * reach this constructor.
     */
    public SMIR_CombineRasterEventInfo(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_CombineRasterEventInfo implements Structure.ByReference {}
    public static class ByValue extends SMIR_CombineRasterEventInfo implements Structure.ByValue {}


}
