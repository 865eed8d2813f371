package com.zalberio.midev.raster.mrr.renderer.layer;

import com.zalberio.midev.raster.mrr.DataTransform;
import com.zalberio.midev.raster.mrr.components.IntensityComponent;
import com.zalberio.midev.raster.mrr.components.OpacityComponent;
import com.zalberio.midev.raster.mrr.jna.MIR_DataColorTransformType;
import com.zalberio.midev.raster.mrr.jna.MIR_InterpolationMethod;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.util.Objects;

/**
 * Representation of MRR layer object
 */
public abstract class MRRLayer implements IMRRLayer {
  /**
   * Boxed types and nullable references mean "not set": setStyleInHandle skips each null setting
   * and leaves the handle's value untouched.
   */
  private Boolean m_renderInvalidPixel;
  private Long m_invalidPixelColor;
  private MIR_InterpolationMethod m_interpolationMethod;
  private MIR_DataColorTransformType m_dataTransform;
  private String m_transformName;
  /**
   * Alpha is on by default and is a primitive, so it can never be "not set".
   */
  private boolean m_enableAlpha = true;
  private IntensityComponent m_intensityComponent;
  private OpacityComponent m_opacityComponent;

  /**
   * Returns whether renders invalid pixels; null if not set.
   *
   * @return renderInvalidPixel
   */
  public Boolean getRenderInvalidPixel() {
    return m_renderInvalidPixel;
  }

  /**
   * Sets whether renders invalid pixels. A null value leaves the setting untouched.
   *
   * @param renderInvalidPixel
   *
   */
  public void setRenderInvalidPixel(Boolean renderInvalidPixel) {
    m_renderInvalidPixel = renderInvalidPixel;
  }

  /**
   * Returns the pixel color for invalid pixel
   *
   * @return invalidPixelColor
   */
  public Long getInvalidPixelColor() {
    return m_invalidPixelColor;
  }

  /**
   * Sets the pixel color for invalid pixel
   *
   * @param invalidPixelColor
   */
  public void setInvalidPixelColor(Long invalidPixelColor) {
    m_invalidPixelColor = invalidPixelColor;
  }

  /**
   * Returns the interpolation method
   *
   * @return interpolationMethod
   * @see MIR_InterpolationMethod
   */
  public MIR_InterpolationMethod getInterpolationMethod() {
    return m_interpolationMethod;
  }

  /**
   * Sets the interpolation method used for the color.
   *
   * @param interpolationMethod
   * @see MIR_InterpolationMethod
   */
  public void setInterpolationMethod(MIR_InterpolationMethod interpolationMethod) {
    m_interpolationMethod = interpolationMethod;
  }

  /**
   * Returns the data color transform
   *
   * @return dataTransform
   */
  public MIR_DataColorTransformType getDataTransform() {
    return m_dataTransform;
  }

  /**
   * Sets the data color transform
   *
   * @param dataTransform
   */
  public void setDataTransform(MIR_DataColorTransformType dataTransform) {
    m_dataTransform = dataTransform;
  }

  /**
   * Returns the name of the transformation
   *
   * @return transformName
   */
  public String getTransformName() {
    return m_transformName;
  }

  /**
   * Sets the name of the transformation. The transform is only applied when both the name and
   * the data transform are set.
   *
   * @param transformName
   */
  public void setTransformName(String transformName) {
    m_transformName = transformName;
  }

  /**
   * Returns the intensity component
   *
   * @return intensityComponent
   */
  public IntensityComponent getIntensity() {
    return m_intensityComponent;
  }

  /**
   * Sets intensity component
   *
   * @param intensity
   */
  public void setIntensity(IntensityComponent intensity) {
    m_intensityComponent = intensity;
  }

  /**
   * Returns whether enable alpha computation
   *
   * @return true if enable alpha else do not enable
   */
  public boolean getAlphaEnable() {
    return m_enableAlpha;
  }

  /**
   * Sets whether enable alpha computation
   *
   * @param enableAlpha
   */
  public void setAlphaEnable(boolean enableAlpha) {
    m_enableAlpha = enableAlpha;
  }

  /**
   * Returns the opacity component
   *
   * @return opacityComponent
   */
  public OpacityComponent getOpacity() {
    return m_opacityComponent;
  }

  /**
   * Sets opacity component
   *
   * @param opacity
   */
  public void setOpacity(OpacityComponent opacity) {
    this.m_opacityComponent = opacity;
  }

  @Override
  public void setStyleInHandle(LongByReference algorithmHandle) {
    if (m_renderInvalidPixel != null) {
      // The native call takes the flag as an int, so true is passed as 1 and false as 0.
      IntByReference bEnable = new IntByReference(m_renderInvalidPixel ? 1 : 0);
      // handleResult checks the native return code for this call.
      MRRUtilities
          .handleResult(MRRLibrary.MIR_AlgBld_SetAlgRenderInvalidPixel(algorithmHandle, bEnable));
    }

    if (m_invalidPixelColor != null) {
      LongByReference nColor = new LongByReference(m_invalidPixelColor);
      MRRUtilities
          .handleResult(MRRLibrary.MIR_AlgBld_SetAlgInvalidPixelColor(algorithmHandle, nColor));
    }

    // A transform is added only when both the type and the name are set; if only one is set,
    // nothing is applied.
    if (m_dataTransform != null && m_transformName != null) {
      DataTransform transform = new DataTransform(algorithmHandle);
      // createIfAbsent: a transform that already exists on the handle is not created again.
      transform.createIfAbsentTransform(
          m_dataTransform,
          m_transformName);
    }

    if (m_interpolationMethod != null) {
      // This call's return code is not passed to handleResult, unlike the invalid-pixel calls
      // above.
      MRRLibrary.MIR_AlgBld_SetAlgInterpForColor(
          algorithmHandle,
          new IntByReference(m_interpolationMethod.value()));
    }

    // Intensity and opacity are written last, after the invalid-pixel, transform and interpolation
    // settings.
    if (m_intensityComponent != null) {
      m_intensityComponent.setStyleInHandle(algorithmHandle);
    }

    if (m_opacityComponent != null) {
      m_opacityComponent.setStyleInHandle(algorithmHandle);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // getClass comparison: subclasses are compared only with instances of their own exact type.
    if (o == null || getClass() != o.getClass())
      return false;
    MRRLayer mrrLayer = (MRRLayer) o;
    // Every field takes part, including ones that are not written to the handle, such as
    // m_enableAlpha.
    return m_enableAlpha == mrrLayer.m_enableAlpha
        && Objects.equals(m_renderInvalidPixel, mrrLayer.m_renderInvalidPixel)
        && Objects.equals(m_invalidPixelColor, mrrLayer.m_invalidPixelColor)
        && m_interpolationMethod == mrrLayer.m_interpolationMethod
        && m_dataTransform == mrrLayer.m_dataTransform
        && Objects.equals(m_transformName, mrrLayer.m_transformName)
        && Objects.equals(m_intensityComponent, mrrLayer.m_intensityComponent)
        && Objects.equals(m_opacityComponent, mrrLayer.m_opacityComponent);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal layers always have equal hash codes.
    return Objects.hash(m_renderInvalidPixel, m_invalidPixelColor, m_interpolationMethod,
        m_dataTransform, m_transformName, m_enableAlpha, m_intensityComponent, m_opacityComponent);
  }

  @Override
  public String toString() {
    return "MRRLayer{" + "m_renderInvalidPixel=" + m_renderInvalidPixel + ", m_invalidPixelColor="
        + m_invalidPixelColor + ", m_interpolationMethod=" + m_interpolationMethod
        + ", m_dataTransform=" + m_dataTransform + ", m_transformName='" + m_transformName + '\''
        + ", m_enableAlpha=" + m_enableAlpha + ", m_intensityComponent=" + m_intensityComponent
        + ", m_opacityComponent=" + m_opacityComponent + '}';
  }
}
