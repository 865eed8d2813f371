/*
 * Gathers the default display choice for a raster file. The native MIR_AlgBld_DefaultInfo call
 * reports the field, colour and intensity band indices, the red, green and blue band indices, and
 * a layer type for the path. If the library reports -1 for red, green or blue, that index is
 * instead resolved by searching the default field's bands for the matching native data type; the
 * alpha index is always resolved that way. That search opens the file again through MRRReader, so
 * both the library and MRRReader must be able to read the path. All values are fixed once
 * construction ends.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.zalberio.midev.raster.mrr.jna.MIR_DataType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.io.File;
import java.util.List;

public final class DefaultInfo {
    private final int m_fieldIndex;
    private final int m_bandColIndex;
    private final int m_bandIntensityIndex;
    private final int m_redBandIndex;
    private final int m_greenBandIndex;
    private final int m_blueBandIndex;
    /**
     * Comes only from the band list of the default field. It is -1 when no band there has the
     * ALPHA native type.
     */
    private final int m_alphaBandIndex;
    private final MIR_AlgLayerType m_layerType;

    private final String m_rasterFilePath;

    public DefaultInfo(String rasterFilePath) {
        this.m_rasterFilePath = rasterFilePath;

        IntByReference nField = new IntByReference();

        IntByReference nBandCol = new IntByReference();
        IntByReference nBandIntensity = new IntByReference();

        IntByReference nBandRed = new IntByReference();
        IntByReference nBandGreen = new IntByReference();
        IntByReference nBandBlue = new IntByReference();

        IntByReference eLayerType = new IntByReference();

        // The status goes to handleResult before any output reference is read, so the values below
        // come from a call that handleResult accepted.
        MRRUtilities.handleResult(
                MRRLibrary.MIR_AlgBld_DefaultInfo(
                        new WString(m_rasterFilePath),
                        nField,
                        nBandCol,
                        nBandIntensity,
                        nBandRed,
                        nBandGreen,
                        nBandBlue,
                        eLayerType
                )
        );
        this.m_fieldIndex = nField.getValue();
        this.m_bandColIndex = nBandCol.getValue();
        this.m_bandIntensityIndex = nBandIntensity.getValue();
        this.m_layerType = MIR_AlgLayerType.type(eLayerType.getValue());

        // Used only to get the field list for resolving bands by type. The native field index
        // picks the list entry directly, so it must be a valid 0-based position in getFieldInfos.
        MRRReader mrrReader = new MRRReader(new File(m_rasterFilePath));
        MRRRasterInfo rasterInfo = mrrReader.getRasterInfo();
        List<FieldInfo> fieldInfos = rasterInfo.getFieldInfos();

        // By default the index is -1, it means that we must use the MRRFieldInfo
        // to determine the default index for each band.
        FieldInfo defaultFieldInfo = fieldInfos.get(this.m_fieldIndex);
        // A non-negative value from the library is kept unchanged. For example, if the library
        // reports -1 for red and the default field's bands are typed [RED, GREEN, BLUE],
        // getBandIndex gives 0. If no band is RED, the result stays -1.
        this.m_redBandIndex = nBandRed.getValue() == -1 ? defaultFieldInfo.getBandIndex(MIR_DataType.RED.value()) :
                nBandRed.getValue();
        this.m_greenBandIndex = nBandGreen.getValue() == -1 ? defaultFieldInfo.getBandIndex(MIR_DataType.GREEN.value()) :
                nBandGreen.getValue();
        this.m_blueBandIndex = nBandBlue.getValue() == -1 ? defaultFieldInfo.getBandIndex(MIR_DataType.BLUE.value()) :
                nBandBlue.getValue();
        this.m_alphaBandIndex = defaultFieldInfo.getBandIndex(MIR_DataType.ALPHA.value());
    }


    public int getFieldIndex() {
        return m_fieldIndex;
    }


    public int getColorBandIndex() {
        return m_bandColIndex;
    }


    public int getBandIntensityIndex() {
        return m_bandIntensityIndex;
    }


    public int getRedBandIndex() {
        return m_redBandIndex;
    }


    public int getGreenBandIndex() {
        return m_greenBandIndex;
    }


    public int getBlueBandIndex() {
        return m_blueBandIndex;
    }


    public int getAlphaBandIndex() {
        return m_alphaBandIndex;
    }


    public MIR_AlgLayerType getLayerType() {
        return m_layerType;
    }


    @Override
    public String toString() {
        return "DefaultInfo{" +
                "m_fieldIndex=" + m_fieldIndex +
                ", m_bandColIndex=" + m_bandColIndex +
                ", m_bandIntensityIndex=" + m_bandIntensityIndex +
                ", m_redBandIndex=" + m_redBandIndex +
                ", m_greenBandIndex=" + m_greenBandIndex +
                ", m_blueBandIndex=" + m_blueBandIndex +
                ", m_alphaBandIndex=" + m_alphaBandIndex +
                ", m_layerType=" + m_layerType +
                ", m_rasterFilePath='" + m_rasterFilePath + '\'' +
                '}';
    }
}
