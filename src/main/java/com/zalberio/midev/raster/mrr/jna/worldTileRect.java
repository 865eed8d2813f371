/*
 * Mirrors a native structure that pairs a source and a destination rectangle with two tile
 * indices. Both MIR_Rect fields are embedded inline, and both long fields map to 64-bit native
 * integers. These types and the order in getFieldOrder together fix the layout.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class worldTileRect extends Structure {
    public worldTileRect(Pointer pointer) {
        super(pointer);
    }
    public MIR_Rect srcRect;
    public MIR_Rect dstRect;
    public long nTileY;
    public long nTileX;


    public worldTileRect() {
    }

    /**
     * nTileY comes before nTileX both here and in the constructor's assignments. Swapping them in
     * this list would change which native member each value lands in.
     */
    protected List<String> getFieldOrder() { // 定义字段的顺序
        return Arrays.asList("srcRect", "dstRect", "nTileY", "nTileX");
    }

    public worldTileRect(MIR_Rect srcRect, MIR_Rect dstRect, long nTileY, long nTileX) {
        super();
        this.srcRect = srcRect;
        this.dstRect = dstRect;
        this.nTileY = nTileY;
        this.nTileX = nTileX;
    }

    public static class ByValue extends worldTileRect implements Structure.ByValue {
    }

    public static class ByReference extends worldTileRect implements Structure.ByReference {
    }


}
