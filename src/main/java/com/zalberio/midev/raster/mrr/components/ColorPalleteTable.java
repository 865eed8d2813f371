/*
 * Refers to a colour table by file name and, when applied, passes that file name to the algorithm
 * builder as its colour table. The name is fixed at construction and is the only input to
 * equality, hashing and text output.
 */
package com.zalberio.midev.raster.mrr.components;

import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ColorPalleteTable implements IColorTable {

    private final String m_colorTableName;

    /**
     * Constructor.
     * @param colorTableName Color table name.
     */
    public ColorPalleteTable(String colorTableName) {
        // StringUtils.isEmpty rejects both null and the empty string, so every instance holds a
        // non-empty name.
        if (StringUtils.isEmpty(colorTableName)) {
            throw new IllegalArgumentException("Color table is empty");
        }
        this.m_colorTableName = colorTableName;
    }

    public String getColorTableName() {
        return m_colorTableName;
    }

    @Override
    public void setStyleInHandle(LongByReference algorithmHandle) {
        if (m_colorTableName != null) {
            // The name is sent as a WString, the JNA wide-character string type, and the native
            // result code goes to MRRUtilities.handleResult.
            MRRUtilities.handleResult(MRRLibrary.MIR_AlgBld_SetColorTableFile(algorithmHandle, new IntByReference(0), new WString(m_colorTableName)));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass, not instanceof, so an instance of a subclass never equals a plain
        // ColorPalleteTable.
        if (o == null || getClass() != o.getClass()) return false;
        ColorPalleteTable that = (ColorPalleteTable) o;
        return Objects.equals(m_colorTableName, that.m_colorTableName);
    }

    @Override
    public String toString() {
        return "ColorPalleteTable{" +
                "m_colorTableName='" + m_colorTableName + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_colorTableName);
    }
}
