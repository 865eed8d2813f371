/*
 * Describes one raster field: its index, name, type and ordered list of BandInfo entries, with
 * getBandIndex finding a band by its native data type. A null band list becomes an empty
 * ArrayList, so the list is never null. A list that is supplied is stored and returned as it is,
 * so changes made by the caller, or through getBandInfos, are shared.
 */
package com.zalberio.midev.raster.mrr;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class FieldInfo {
    private final int m_index;
    private final String m_name;
    private final String m_type;
    private final List<BandInfo> m_bandInfos;

    public FieldInfo(int index, String name, String type, List<BandInfo> bandInfos) {
        this.m_index = index;
        this.m_name = name;
        this.m_type = type;
        this.m_bandInfos = bandInfos != null ? bandInfos : new ArrayList<>();
    }

    public int getIndex() {
        return this.m_index;
    }

    public String getName() {
        return this.m_name;
    }


    public String getType() {
        return this.m_type;
    }

    public List<BandInfo> getBandInfos() {
        return this.m_bandInfos;
    }


    /**
     * Returns the position of the first band whose native data type value equals nType, or -1 if
     * none does. For example, with bands typed [RED, GREEN] and GREEN's value, the loop stops at
     * 1. Every band checked before the match must have its native type set, because value() is
     * called on each one.
     */
    public int getBandIndex(int nType) {
        int nBand = 0;
        boolean bFound = false;
        while (!bFound && nBand < m_bandInfos.size()) {
            BandInfo bandInfo = m_bandInfos.get(nBand);
            if (nType == bandInfo.getNativeBandDataType().value())
                bFound = true;
            else
                nBand++;
        }
        return bFound ? nBand : -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FieldInfo fieldInfo = (FieldInfo) o;
        // Compares the band lists element by element through BandInfo.equals, which ignores native
        // types.
        return m_index == fieldInfo.m_index && Objects.equals(m_name, fieldInfo.m_name) && Objects.equals(m_type, fieldInfo.m_type) && Objects.equals(m_bandInfos, fieldInfo.m_bandInfos);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_index, m_name, m_type, m_bandInfos);
    }

    @Override
    public String toString() {
        return "MRRFieldInfo{" +
                "\nm_index=" + m_index +
                "\n, m_name='" + m_name + '\'' +
                "\n, m_type='" + m_type + '\'' +
                "\n, m_bandInfos=" +
                "\n" + m_bandInfos +
                '}';
    }
}
