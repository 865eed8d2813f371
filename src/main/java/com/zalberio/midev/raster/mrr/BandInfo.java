/*
 * Describes one band of a raster field: its field and band positions, name, type, units and a
 * textual data type. A native data-type enum is attached afterwards through a chaining setter.
 * FieldInfo.getBandIndex calls value() on that native type, so any band searched that way needs it
 * set first. equals and hashCode leave the native type out, so they depend only on what the
 * constructor received.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.jna.MIR_DataType;

import java.util.Objects;

public final class BandInfo {

    private final int m_fieldIndex;
    private final int m_bandIndex;
    private final String m_name;
    private final String m_type;
    private final String m_mapInfoUnits;
    private final String m_bandDataType;
    /**
     * This is the only non-final field. It stays null until withNativeBandDataType sets it.
     */
    private MIR_DataType m_bandDataTypeIntVal;

    public BandInfo(int fieldIndex, int bandIndex, String name, String type, String mapInfoUnits,
                    String bandDataType) {
        this.m_fieldIndex = fieldIndex;
        this.m_bandIndex = bandIndex;
        this.m_name = name;
        this.m_type = type;
        this.m_mapInfoUnits = mapInfoUnits;
        this.m_bandDataType = bandDataType;
    }

    /**
     * Changes this instance and returns it, so it can be chained straight after the constructor.
     * The change is seen by every holder of the same object, and a second call replaces the
     * earlier value.
     */
    public BandInfo withNativeBandDataType(MIR_DataType bandDataTypeIntVal) {
        this.m_bandDataTypeIntVal = bandDataTypeIntVal;
        return this;
    }

    public String getName() {
        return this.m_name;
    }


    public String getType() {
        return this.m_type;
    }


    public String getMapInfoUnits() {
        return this.m_mapInfoUnits;
    }


    public String getBandDataType() {
        return this.m_bandDataType;
    }

    public MIR_DataType getNativeBandDataType() {
        return this.m_bandDataTypeIntVal;
    }

    public int getFieldIndex() {
        return this.m_fieldIndex;
    }

    public int getBandIndex() {
        return this.m_bandIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BandInfo bandInfo = (BandInfo) o;
        // Compares the six values given to the constructor. Two bands that differ only in native
        // data type are therefore equal, which matches hashCode below.
        return m_fieldIndex == bandInfo.m_fieldIndex && m_bandIndex == bandInfo.m_bandIndex && Objects.equals(m_name, bandInfo.m_name) && Objects.equals(m_type, bandInfo.m_type) && Objects.equals(m_mapInfoUnits, bandInfo.m_mapInfoUnits) && Objects.equals(m_bandDataType, bandInfo.m_bandDataType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_fieldIndex, m_bandIndex, m_name, m_type, m_mapInfoUnits, m_bandDataType);
    }

    @Override
    public String toString() {
        return "MRRBandInfo{" +
                "\nm_fieldIndex=" + m_fieldIndex +
                ", \nbandColIndex=" + m_bandIndex +
                ", \nm_name='" + m_name + '\'' +
                ", \nm_type='" + m_type + '\'' +
                ", \nm_mapInfoUnits='" + m_mapInfoUnits + '\'' +
                ", \nm_bandDataType='" + m_bandDataType + '\'' +
                ", \nm_bandDataTypeIntVal='" + m_bandDataTypeIntVal + '\'' +
                '}';
    }
}
