/*
 * Describes a three-band colour layer that maps bands of one field to the red, green and blue
 * components of a rendering algorithm handle. setStyleInHandle first writes the shared MRRLayer
 * settings, then binds each colour component in turn to the same field and its own band. equals
 * and hashCode cover both the shared settings and the field and band numbers.
 */
package com.zalberio.midev.raster.mrr.renderer.layer;

import com.zalberio.midev.raster.mrr.components.ComponentSupport;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

/**
 * The layer type for RGB layer.
 */
public final class RGBLayer extends MRRLayer {


  /**
   * All three colour bands are read from this single field.
   */
  private final int m_field;
  private final int m_redBand;
  private final int m_greenBand;
  private final int m_blueBand;

  /**
   * Creates an instance
   *
   * @param field
   * @param redBand
   * @param greenBand
   * @param blueBand
   */
  public RGBLayer(int field, int redBand, int greenBand,
      int blueBand) {
    m_field = field;
    m_redBand = redBand;
    m_greenBand = greenBand;
    m_blueBand = blueBand;
  }

  @Override
  public int getField() {
    return m_field;
  }

  @Override
  public MIR_AlgLayerType getLayerType() {
    return MIR_AlgLayerType.MIR_ALGLAYERTYPE_RGBCOLOR;
  }

  /**
   * Returns the red band number
   *
   * @return redBand
   */
  public int getRedBand() {
    return m_redBand;
  }

  /**
   * Returns the green band number
   *
   * @return greenBand
   */
  public int getGreenBand() {
    return m_greenBand;
  }

  /**
   * Returns the blue band number
   *
   * @return blueBand
   */
  public int getBlueBand() {
    return m_blueBand;
  }

  @Override
  public void setStyleInHandle(LongByReference algorithmHandle) {
    super.setStyleInHandle(algorithmHandle);

    // Each component type gets its own ComponentSupport bound to the handle, with the same field
    // each time; for example, field 0 with bands 3, 2, 1 maps band 3 to red, band 2 to green and
    // band 1 to blue.
    ComponentSupport componentSupport =
        new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_RED);
    componentSupport.setComponentFieldAndBand(m_field, m_redBand);

    componentSupport =
        new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_GREEN);
    componentSupport.setComponentFieldAndBand(m_field, m_greenBand);

    componentSupport =
        new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_BLUE);
    componentSupport.setComponentFieldAndBand(m_field, m_blueBand);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (!(o instanceof RGBLayer)) {
      return false;
    }
    // super.equals also requires the exact same class and matching base settings.
    if (!super.equals(o))
      return false;
    RGBLayer rgbLayer = (RGBLayer) o;
    return m_field == rgbLayer.m_field && m_redBand == rgbLayer.m_redBand
        && m_greenBand == rgbLayer.m_greenBand && m_blueBand == rgbLayer.m_blueBand;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), m_field, m_redBand, m_greenBand, m_blueBand);
  }

  @Override
  public String toString() {
    // Only the field and bands are printed; the base settings are left out.
    return "RGBLayer{" + "field=" + m_field + ", RedBand=" + m_redBand + ", GreenBand="
        + m_greenBand + ", BlueBand=" + m_blueBand + '}';
  }
}
