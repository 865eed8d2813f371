/*
 * Describes a lookup-table colour layer whose field and styling both come from one ColorComponent.
 * Styling a handle writes the shared MRRLayer settings first and then lets the component write its
 * own settings into the same handle.
 */
package com.zalberio.midev.raster.mrr.renderer.layer;

import com.zalberio.midev.raster.mrr.components.ColorComponent;
import com.zalberio.midev.raster.mrr.jna.MIR_AlgLayerType;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

/**
 * The layer type for LUT layer.
 */
public final class LUTLayer extends MRRLayer {
  private final ColorComponent m_colorComponent;

  /**
   * Creates an instance
   *
   * @param component colorComponent
   */
  public LUTLayer(ColorComponent component) {
    m_colorComponent = component;
  }

  /**
   * Returns the color component
   *
   * @return colorComponent
   */
  public ColorComponent getColorComponent() {
    return m_colorComponent;
  }

  @Override
  public void setStyleInHandle(LongByReference algorithmHandle) {
    super.setStyleInHandle(algorithmHandle);
    // Runs after the base settings, so the component's styling is written into the handle last.
    m_colorComponent.setStyleInHandle(algorithmHandle);
  }

  @Override
  public int getField() {
    // The field is not stored here but read from the component, so it follows whichever component
    // the layer holds.
    return m_colorComponent.getField();
  }

  @Override
  public MIR_AlgLayerType getLayerType() {
    return MIR_AlgLayerType.MIR_ALGLAYERTYPE_LUTCOLOR;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;

    if (!(o instanceof LUTLayer)) {
      return false;
    }
    // super.equals compares the shared layer settings such as alpha, invalid-pixel and transform
    // values.
    if (!super.equals(o))
      return false;
    LUTLayer that = (LUTLayer) o;
    return Objects.equals(m_colorComponent, that.m_colorComponent);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), m_colorComponent);
  }

  @Override
  public String toString() {
    return "LUTLayer{" + "ColorComponent=" + m_colorComponent + '}';
  }
}
