/*
 * Describes the intensity component of a raster style: the field and band that drive brightness,
 * an optional interpolation, and whether sun shadow and highlights are on. The with methods only
 * record settings. setStyleInHandle writes them into the algorithm builder handle by enabling the
 * intensity component through ComponentSupport with its field, band and the handle's raster source
 * name. It then sets interpolation and the two hill-shade switches.
 */
package com.zalberio.midev.raster.mrr.components;

import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_InterpolationMethod;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.renderer.algorithm.AlgorithmBuilderUtilities;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

public final class IntensityComponent implements IComponent {
    private final int m_field;
    private final int m_band;
    /**
     * setStyleInHandle reads only whether these are null; a non-null value turns the matching
     * effect on.
     */
    private HillShadeProperties m_sunShadow;
    private HillShadeProperties m_highlights;
    private MIR_InterpolationMethod m_interpolationMethod;


    /**
     * Constructor.
     *
     * @param field field index.
     * @param band  band index.
     */
    public IntensityComponent(int field, int band) {
        this.m_field = field;
        this.m_band = band;
    }

    public IntensityComponent withUnderviewInterpolation(MIR_InterpolationMethod interpolation) {
        this.m_interpolationMethod = interpolation;
        return this;
    }

    public IntensityComponent withSunShadow(HillShadeProperties sunShadow) {
        this.m_sunShadow = sunShadow;
        return this;
    }

    public IntensityComponent withHighLights(HillShadeProperties highLights) {
        this.m_highlights = highLights;
        return this;
    }

    public MIR_InterpolationMethod getUVInterpolation() {
        return m_interpolationMethod;
    }

    public int getField() {
        return m_field;
    }

    public int getBand() {
        return m_band;
    }

    public HillShadeProperties getHighLights() {
        return m_highlights;
    }

    public HillShadeProperties getSunShadow() {
        return m_sunShadow;
    }

    @Override
    public void setStyleInHandle(LongByReference algorithmHandle) {
        final ComponentSupport componentSupport = new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_INTENSITY);
        // Field and band are validated and written before the raster source name, which is read
        // from the same handle.
        componentSupport.withSetEnable(true).withFieldAndBand(m_field, m_band).withRasterSourceName(AlgorithmBuilderUtilities.getRasterSourceName(algorithmHandle));

        // When this is null, intensity interpolation is left as the handle already has it.
        if (m_interpolationMethod != null) {
            MRRLibrary.MIR_AlgBld_SetAlgInterpForIntensity(algorithmHandle, new IntByReference(m_interpolationMethod.value()));
        }

        // doing sun shadow
        MRRLibrary.MIR_AlgBld_SetComponentShadowEnable(algorithmHandle, new IntByReference(0), new IntByReference(m_sunShadow != null ? 1 : 0));

        // doing high lights
        MRRLibrary.MIR_AlgBld_SetComponentHighlightEnable(algorithmHandle, new IntByReference(0), new IntByReference(m_highlights != null ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IntensityComponent that = (IntensityComponent) o;
        return m_field == that.m_field &&
                m_band == that.m_band &&
                Objects.equals(m_sunShadow, that.m_sunShadow) &&
                Objects.equals(m_highlights, that.m_highlights) &&
                m_interpolationMethod == that.m_interpolationMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_field, m_band, m_sunShadow, m_highlights, m_interpolationMethod);
    }

    @Override
    public String toString() {
        // Interpolation is left out of the text, although equals and hashCode include it.
        return "IntensityComponent{" +
                "field=" + m_field +
                ", band=" + m_band +
                ", SunShadow=" + m_sunShadow +
                ", Highlights=" + m_highlights +
                '}';
    }

}
