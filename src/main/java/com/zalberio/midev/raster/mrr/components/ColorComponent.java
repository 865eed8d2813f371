/*
 * Describes how a raster's colour component is styled and writes that style into a native
 * algorithm builder handle. Callers create it with a field and band, chain the with methods to
 * record optional settings, and then call setStyleInHandle. That method enables the colour
 * component through ComponentSupport, lets any colour table write its own settings, and then
 * applies interpolation, clipping and colour reversal. Nothing touches the handle until
 * setStyleInHandle runs, so the with methods can be called in any order.
 */
package com.zalberio.midev.raster.mrr.components;

import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_InterpolationMethod;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

public final class ColorComponent implements IComponent {

    /**
     * These two flags stay null until requested; withClipToRange and withReverseColor can only set
     * them to true, so the shown code never stores false.
     */
    private Boolean m_clipToRange;
    private Boolean m_reverseColor;
    /**
     * When this is null, setStyleInHandle makes no colour interpolation call of its own.
     */
    private MIR_InterpolationMethod m_interpolationMethod;
    private final int m_field;
    private final int m_band;
    private IColorTable m_colorTable;
    private String m_transformName;


    /**
     * Constructor.
     *
     * @param field field index.
     * @param band  band index.
     */
    public ColorComponent(int field, int band) {
        this.m_field = field;
        this.m_band = band;
    }

    public ColorComponent withColorTable(IColorTable colorTable) {
        this.m_colorTable = colorTable;
        return this;
    }

    public ColorComponent withUnderviewInterpolation(MIR_InterpolationMethod interpolation) {
        this.m_interpolationMethod = interpolation;
        return this;
    }

    public ColorComponent withClipToRange() {
        this.m_clipToRange = true;
        return this;
    }

    public ColorComponent withReverseColor() {
        this.m_reverseColor = true;
        return this;
    }

    public ColorComponent withTransformName(String transformName) {
        this.m_transformName = transformName;
        return this;
    }

    public int getField() {
        return m_field;
    }

    public int getBand() {
        return m_band;
    }

    /**
     * Returns the table object itself, which may be a palette file or a custom table, not a name,
     * and returns null when none was set.
     */
    public IColorTable getColorTableName() {
        return m_colorTable;
    }

    public Boolean getReverseColorFlag() {
        return m_reverseColor;
    }

    public Boolean getClipToRangeFlag() {
        return m_clipToRange;
    }

    public MIR_InterpolationMethod getUVInterpolation() {
        return m_interpolationMethod;
    }

    public String getTransformName() {
        return m_transformName;
    }

    @Override
    public void setStyleInHandle(LongByReference algorithmHandle) {
        // Enabling and field/band come first; withFieldAndBand checks the pair against the
        // handle's raster file before writing it.
        ComponentSupport componentSupport = new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_COLOR);
        componentSupport.withSetEnable(true).withFieldAndBand(m_field, m_band);
        if (m_transformName != null) {
            componentSupport.withTransformName(m_transformName);
        }

        // The table writes its own settings into the same handle. CustomColorTable also resets the
        // colour and intensity interpolation, so a requested interpolation is set after it.
        if (m_colorTable != null) {
            m_colorTable.setStyleInHandle(algorithmHandle);
        }

        if (m_interpolationMethod != null) {
            MRRLibrary.MIR_AlgBld_SetAlgInterpForColor(algorithmHandle, new IntByReference(m_interpolationMethod.value()));
        }

        // Each Boolean is tested for null before it is unboxed, because unboxing null throws
        // NullPointerException.
        if (m_clipToRange != null && m_clipToRange) {
            MRRLibrary.MIR_AlgBld_SetComponentClipToRange(algorithmHandle, new IntByReference(0), new IntByReference(1));
        }

        if (m_reverseColor != null && m_reverseColor) {
            MRRLibrary.MIR_AlgBld_SetComponentReverseColor(algorithmHandle, new IntByReference(0), new IntByReference(1));
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColorComponent)) return false;
        ColorComponent that = (ColorComponent) o;
        // Compares every configured setting; the interpolation enum is compared by identity, which
        // for enums gives the same answer as equals.
        return m_field == that.m_field &&
                m_band == that.m_band &&
                Objects.equals(m_clipToRange, that.m_clipToRange) &&
                Objects.equals(m_reverseColor, that.m_reverseColor) &&
                m_interpolationMethod == that.m_interpolationMethod &&
                Objects.equals(m_colorTable, that.m_colorTable) &&
                Objects.equals(m_transformName, that.m_transformName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_clipToRange, m_reverseColor, m_interpolationMethod, m_field, m_band, m_colorTable, m_transformName);
    }

    @Override
    public String toString() {
        // Flags and interpolation are left out, so two unequal components can print the same text.
        return "ColorComponent{" +
                "field=" + m_field +
                ", band=" + m_band +
                ", colorTable=" + m_colorTable +
                ", transformName='" + m_transformName + '\'' +
                '}';
    }
}
