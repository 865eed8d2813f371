/*
 * Mirrors a native raster description record: version ints, fixed inline name, file and
 * coordinate-system buffers, grid and tile sizes, and an inline SMIR_RasterInfoState. It has no
 * field-by-field constructor, so values come from native memory, for example through the Pointer
 * constructor and a later read().
 */
package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
 * raster info struct.
 */
public class SMIR_RasterInfo extends Structure {
    public int nMajorVersion;
    public int nMinorVersion;
    /**
     * The wide-character buffers halve a byte count: 512 / 2 gives 256 chars and 2048 / 2 gives
     * 1024.
     */
    public char[] sName = new char[512 / 2];
    public char[] sFileName = new char[2048 / 2];
    /**
     * Unlike its neighbours, this buffer is a byte array, so its 256 elements are single bytes
     * rather than wide characters.
     */
    public byte[] sDriverID = new byte[512 / 2];
    /**
     * JNA maps a Java long to a 64-bit integer, so the native field must be 64 bits wide for the
     * later offsets to line up.
     */
    public long nGridSizeX;
    public long nGridSizeY;
    public char[] sCoordinateSystem = new char[512 / 2];
    public int nUnderviewMapSizeX;
    public int nUnderviewMapSizeY;
    public int nUnderviewTileSizeX;
    public int nUnderviewTileSizeY;
    public int nBaseMapSizeX;
    public int nBaseMapSizeY;
    public int nBaseTileSizeX;
    public int nBaseTileSizeY;
    public int nOverviewMapSizeX;
    public int nOverviewMapSizeY;
    public int nOverviewTileSizeX;
    public int nOverviewTileSizeY;
    public SMIR_RasterInfoState DataState;

    public SMIR_RasterInfo() {
    }

    protected List<String> getFieldOrder() {
        return Arrays.asList(new String[]{"nMajorVersion", "nMinorVersion", "sName", "sFileName", "sDriverID", "nGridSizeX", "nGridSizeY", "sCoordinateSystem", "nUnderviewMapSizeX", "nUnderviewMapSizeY", "nUnderviewTileSizeX", "nUnderviewTileSizeY", "nBaseMapSizeX", "nBaseMapSizeY", "nBaseTileSizeX", "nBaseTileSizeY", "nOverviewMapSizeX", "nOverviewMapSizeY", "nOverviewTileSizeX", "nOverviewTileSizeY", "DataState"});
    }


    public SMIR_RasterInfo(Pointer peer) {
        super(peer);
    }


    public static class ByReference extends SMIR_RasterInfo implements Structure.ByReference {
    }

    public static class ByValue extends SMIR_RasterInfo implements Structure.ByValue {
    }
}
