package com.zalberio.midev.raster.mrr.renderer.layer;

import com.zalberio.midev.raster.mrr.components.ComponentSupport;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgComponentType;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

/**
 * The layer type for image layer.
 */
public final class ImageLayer extends MRRLayer {

  /**
   * Field and band are fixed at construction, so equals and hashCode stay stable while an instance
   * sits in a hash set or map.
   */
  private final int m_field;
  private final int m_band;

  /**
   * Creates an instance
   *
   * @param field
   *          a 0-based field number, not less than 0 and should be less than the number of
   *          fields in data
   * @param bandColor
   *          a 0-based band number, not less than 0 and should be less than the number of bands in
   *          data
   */
  public ImageLayer(final int field, final int bandColor) {
    m_field = field;
    m_band = bandColor;
  }

  @Override
  public int getField() {
    return m_field;
  }

  @Override
  public MIR_AlgLayerType getLayerType() {
    return MIR_AlgLayerType.MIR_ALGLAYERTYPE_IMAGE;
  }

  /**
   * Returns the band number
   *
   * @return band
   */
  public int getBand() {
    return m_band;
  }

  @Override
  public void setStyleInHandle(LongByReference algorithmHandle) {
    // Shared layer settings go in first, then the image component's field and band are written.
    super.setStyleInHandle(algorithmHandle);

    // The layer has one component, of the image type, so a single field and band pair picks the
    // source data.
    ComponentSupport componentSupport =
        new ComponentSupport(algorithmHandle, MIR_AlgComponentType.MIR_ALGCOMTYPE_IMAGE);
    componentSupport.setComponentFieldAndBand(m_field, m_band);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // getClass comparison, so an ImageLayer never equals another layer type even with the same
    // field and band.
    if (o == null || getClass() != o.getClass())
      return false;
    ImageLayer that = (ImageLayer) o;
    // Settings held by MRRLayer are not compared or hashed here, so two image layers that differ
    // only in those settings are equal.
    return m_field == that.m_field && m_band == that.m_band;
  }

  @Override
  public int hashCode() {
    return Objects.hash(m_field, m_band);
  }

  @Override
  public String toString() {
    return "ImageLayer{" + "field=" + m_field + ", band=" + m_band + '}';
  }
}
