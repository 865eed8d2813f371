package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MIR_BandType;
import com.zalberio.midev.raster.mrr.jna.MIR_DataType;
import com.zalberio.midev.raster.mrr.jna.MIR_FieldType;
import com.zalberio.midev.raster.mrr.jna.MIR_UnitCode;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.jna.SMIR_BandInfo;
import com.zalberio.midev.raster.mrr.jna.SMIR_FieldInfo;
import com.zalberio.midev.raster.mrr.jna.SMIR_RasterInfo;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.Native;
import com.sun.jna.ptr.LongByReference;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains various helper methods for requesting info and data from the MIRaster API.
 */
public final class MIRasterAPISupport
{
    /**
     * Returns the raster's field type found at the specified nField (0-based) index.
     *
     * @param nInfoHandle the MIR_INFORMATION_HANDLE to the raster.
     * @param nField the 0-based field index at which to find the field type.
     *
     * @return the MIR_FieldType or null if one can't be found at the specified index.
     */
    public static MIR_FieldType getRasterFieldType(final LongByReference nInfoHandle, final int nField)
    {
        final SMIR_FieldInfo fieldInfo = MRRUtilities.getFieldInfo(nInfoHandle, nField);
        if(fieldInfo == null)
            return null;

        // A field info that is found is mapped through MIR_FieldType.type, and only a missing
        // field info yields null here.
        return MIR_FieldType.type(fieldInfo.nType);
    }

    /**
     * Returns the band's data type native to the storage of the raster data at the given field/band indices.
     *
     * @param nInfoHandle the MIR_INFORMATION_HANDLE to the raster.
     * @param nField the 0-based field index of the band from which to read.
     * @param nBand the 0-based band index from which to read.
     *
     * @return the MIR_DataType of the storage type or null if one can't be found at the specified index.
     */
    public static MIR_DataType getBandStoredDataType(final LongByReference nInfoHandle, final int nField, final int nBand)
    {
        final SMIR_BandInfo bandInfo = MRRUtilities.getBandInfo(nInfoHandle, nField, nBand);
        if(bandInfo == null)
            return null;

        return MIR_DataType.type(bandInfo.nStoreDataType);
    }

    /**
     * Returns the dimension (in pixels) of the raster.
     *
     * @param nInfoHandle the MIR_INFORMATION_HANDLE to the raster.
     *
     * @return the width and height or any image derived from reading the raster at its native size.
     */
    public static Dimension getDimension(final LongByReference nInfoHandle)
    {
        final SMIR_RasterInfo rasterInfo = MRRUtilities.getRasterInfo(nInfoHandle);

        // The grid sizes are narrowed to int by truncation, so a size beyond the int range will
        // not survive the cast into the Dimension.
        final int imageWidth = (int) rasterInfo.nGridSizeX;
        final int imageHeight = (int) rasterInfo.nGridSizeY;

        return new Dimension(imageWidth, imageHeight);
    }

    /**
     * Returns a RasterInfo representation of the given raster file.
     *
     * @param nInfoHandle the MIR_INFORMATION_HANDLE to the raster.
     *
     * @return the RasterInfo representation of the raster.
     */
    public static MRRRasterInfo getRasterInfo(final LongByReference nInfoHandle)
    {
        final SMIR_RasterInfo rInfo = MRRUtilities.getRasterInfo(nInfoHandle);

        // The sizes are passed on as doubles without the int cast used by getDimension, so the two
        // methods may report different values for very large grids.
        return new MRRRasterInfo(rInfo.nGridSizeX, rInfo.nGridSizeY, getFieldInfos(nInfoHandle));
    }

    /**
     * Gets all field infos available from the given information handle.  If no field infos exist then
     * and empty list is returned.
     *
     * @param nInfoHandle the MIR_INFORMATION_HANDLE to the raster.
     *
     * @return the list of field infos for the given handle.
     */
    private static List<FieldInfo> getFieldInfos(final LongByReference nInfoHandle)
    {
        // The field count sizes the list exactly; a count of zero yields an empty list and the
        // loop never runs.
        final int fieldCount = MRRLibrary.MIR_InfoFieldCount(nInfoHandle.getValue());

        final List<FieldInfo> fieldInfos = new ArrayList<>(fieldCount);

        // Fields are read in index order, so each list position equals its field index.
        for(int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++)
        {
            final FieldInfo fieldInfo = toFieldInfo(nInfoHandle, fieldIndex);
            fieldInfos.add(fieldInfo);
        }

        return fieldInfos;
    }

    /**
     * Converts the MIRaster version of FieldInfo to FieldInfo.
     *
     * @param nInfoHandle the MIR_INFORMATION_HANDLE to the raster.
     * @param nField the field for which to get the info
     *
     * @return the FieldInfo instance for the given field.
     */
    public static FieldInfo toFieldInfo(final LongByReference nInfoHandle, final int nField)
    {
        final SMIR_FieldInfo fieldInfo = MRRUtilities.getFieldInfo(nInfoHandle, nField);
        final List<BandInfo> bandInfos = getBandInfos(nInfoHandle, nField);

        // Unlike getRasterFieldType, no null check is made here, so a field index that yields no
        // field info fails on the dereference rather than returning null.
        return new FieldInfo(nField, Native.toString(fieldInfo.sName), MIR_FieldType.type(fieldInfo.nType).toString(), bandInfos);
    }

    /**
     * Gets all band infos available from the given information handle field.  If no BandInfos exist
     * then and empty list is returned.
     *
     * @param nInfoHandle the raster information handle upon which to get the info.
     * @param nField the field from which to the get the band infos.
     *
     * @return a List of BandInfo instances for the given handle. Bands are listed in increasing index order.
     */
    private static List<BandInfo> getBandInfos(final LongByReference nInfoHandle, final int nField)
    {
        // Each band list is sized from the band count of its own field, so different fields may
        // report different numbers of bands.
        final int totalBandCount = MRRLibrary.MIR_InfoBandCount(nInfoHandle.getValue(), nField);

        final List<BandInfo> bandInfos = new ArrayList<>(totalBandCount);

        for(int nBand = 0; nBand < totalBandCount; nBand++)
        {
            final BandInfo bandInfo = toBandInfo(nInfoHandle, nField, nBand);
            bandInfos.add(bandInfo);
        }

        return bandInfos;
    }

    /**
     * Returns the BandInfo instance for the value specified nField and corresponding nBand.
     *
     * @param nInfoHandle the raster information handle upon which to get the info.
     * @param nField the field for which to get the band info.
     * @param nBand the band for which to get the band info.
     *
     * @return the BandInfo instance representing the field/band.
     */
    public static BandInfo toBandInfo(final LongByReference nInfoHandle, final int nField, final int nBand)
    {
        // No null check is made on the band info either, so an out-of-range field or band index is
        // not reported as a missing band.
        final SMIR_BandInfo bandInfo = MRRUtilities.getBandInfo(nInfoHandle, nField, nBand);
        return new BandInfo(
                nField,
                nBand,
                Native.toString(bandInfo.sName),
                MIR_BandType.type(bandInfo.nType).toString(),
                MIR_UnitCode.type(bandInfo.nUnitCode).toString(),
                MRRUtilities.getDataType(MIR_DataType.type(bandInfo.nDataType)))
                .withNativeBandDataType(MIR_DataType.type(bandInfo.nDataType));
    }

    /**
     * Returns the band index the given field location with the given data type
     * or -1 if one cannot be found.
     *
     * @param nInfoHandle the mrr info handle from which to find the data
     * @param nField the field over which to find the band data type
     * @param dataType the data type for which to find band index
     *
     * @return the band index associated with the joined field/band type
     */
    public static int getBandIndex(final LongByReference nInfoHandle, final int nField, final MIR_DataType dataType)
    {
        // The returned field info is discarded; only the call itself is kept ahead of the band
        // count query.
        MRRUtilities.getFieldInfo(nInfoHandle, nField);
        final int totalBandCount = MRRLibrary.MIR_InfoBandCount(nInfoHandle.getValue(), nField);

        for(int nBand = 0; nBand < totalBandCount; nBand++)
        {
            final SMIR_BandInfo bandInfo = MRRUtilities.getBandInfo(nInfoHandle, nField, nBand);

            // Bands are scanned in increasing index order and the first match is returned, so when
            // several bands share the data type the lowest band index wins.
            if(MIR_DataType.type(bandInfo.nDataType) == dataType)
                return nBand;
        }

        // A return of -1 covers both a field with no bands and a field where no band matches the
        // requested data type.
        return -1;
    }
}
