/*
 * Mirrors a native record of thirteen two-byte arrays, which JNA lays out inline in getFieldOrder
 * order with no padding between byte fields. SMIR_RasterInfo embeds this record as its last field,
 * so changing any array length here also changes that record's size.
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * raster info state struct.
 */
public class SMIR_RasterInfoState extends Structure {
    /**
     * Each array is two bytes, giving a record of 13 × 2 = 26 bytes. Nothing here checks
     * reassigned arrays, and the layout stays at 26 bytes only while each array keeps length 2.
     */
    public byte[] nVersion = new byte[2];
    public byte[] nName = new byte[2];
    public byte[] nFileName = new byte[2];
    public byte[] nFileList = new byte[2];
    public byte[] nGridSize = new byte[2];
    public byte[] nCoordinateSystem = new byte[2];
    public byte[] nUnderviewMapSize = new byte[2];
    public byte[] nUnderviewTileSize = new byte[2];
    public byte[] nBaseMapSize = new byte[2];
    public byte[] nBaseTileSize = new byte[2];
    public byte[] nOverviewMapSize = new byte[2];
    public byte[] nOverviewTileSize = new byte[2];
    public byte[] nColour = new byte[2];

    public SMIR_RasterInfoState() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nVersion", "nName", "nFileName", "nFileList", "nGridSize", "nCoordinateSystem", "nUnderviewMapSize", "nUnderviewTileSize", "nBaseMapSize", "nBaseTileSize", "nOverviewMapSize", "nOverviewTileSize", "nColour"});
    }


    public SMIR_RasterInfoState(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RasterInfoState implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RasterInfoState implements Structure.ByValue {
    }
}
