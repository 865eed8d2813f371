/*
 * Holds optional raster display settings as nullable fields with plain getters and setters:
 * contrast, brightness, opacity, grayscale, and a transparent color with its on/off switch.
 * getCopy makes a field-by-field copy that shares the value objects. equals and hashCode pass the
 * three numeric settings through StyleUtilities.opacityValue, so boxed numbers of different types
 * but equal value match.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.Objects;

/**
 * Controls the visual appearance of a raster layer. Unset properties are null.
 */
@PublicAPI
public class RasterStyle implements IRasterStyle {
  private static final long serialVersionUID = 1L;

  /**
   * Any Number subclass is accepted. Equality goes by its double value, not by its type.
   */
  private Number m_contrast;

  private Number m_brightness;

  private Number m_opacity;

  private Boolean m_renderGrayscale;

  private Color m_transparentColor;

  /**
   * Kept apart from m_transparentColor, so a color can stay stored while the switch is off. Null
   * here means unset.
   */
  private Boolean m_transparentColorEnabled;

  public RasterStyle() {
  }

  @Override
  public Number getContrast() {
    return m_contrast;
  }

  @Override
  public void setContrast(Number contrast) {
    m_contrast = contrast;
  }

  @Override
  public Number getBrightness() {
    return m_brightness;
  }

  @Override
  public void setBrightness(Number brightness) {
    m_brightness = brightness;
  }

  @Override
  public Number getOpacity() {
    return m_opacity;
  }

  @Override
  public void setOpacity(Number opacity) {
    m_opacity = opacity;
  }

  @Override
  public Boolean getRenderGrayscale() {
    return m_renderGrayscale;
  }

  @Override
  public void setRenderGrayscale(Boolean renderGrayscale) {
    m_renderGrayscale = renderGrayscale;
  }

  @Override
  public Color getTransparentColor() {
    return m_transparentColor;
  }

  @Override
  public void setTransparentColor(Color transparentColor) {
    m_transparentColor = transparentColor;
  }

  @Override
  public Boolean isTransparentColorEnabled() {
    return m_transparentColorEnabled;
  }

  @Override
  public void setTransparentColorEnabled(Boolean transparentColorEnabled) {
    m_transparentColorEnabled = transparentColorEnabled;
  }

  @Override
  public IRasterStyle getCopy() {
    // The shared NONE instance returns itself rather than a new style.
    if (this == NONE) {
      return this;
    }
    // Each field is assigned directly, so the copy refers to the same Number, Boolean and Color
    // objects as the source.
    RasterStyle copy = new RasterStyle();
    copy.m_contrast = m_contrast;
    copy.m_brightness = m_brightness;
    copy.m_opacity = m_opacity;
    copy.m_renderGrayscale = m_renderGrayscale;
    copy.m_transparentColor = m_transparentColor;
    copy.m_transparentColorEnabled = m_transparentColorEnabled;
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RasterStyle)) {
      return false;
    }
    RasterStyle other = (RasterStyle) obj;
    // Converting to Double makes an Integer 1 and a Double 1.0 equal, since both become 1.0.
    // Integer.equals(Double) alone would reject them. Null stays null and matches only null.
    return Objects.equals(StyleUtilities.opacityValue(m_contrast), StyleUtilities.opacityValue(other.m_contrast))
        && Objects.equals(StyleUtilities.opacityValue(m_brightness), StyleUtilities.opacityValue(other.m_brightness))
        && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(other.m_opacity))
        && Objects.equals(m_renderGrayscale, other.m_renderGrayscale)
        && Objects.equals(m_transparentColor, other.m_transparentColor)
        && Objects.equals(m_transparentColorEnabled, other.m_transparentColorEnabled);
  }

  @Override
  public int hashCode() {
    // Hashes the same Double forms that equals compares, so styles made equal by that conversion
    // also share a hash code.
    return Objects.hash(StyleUtilities.opacityValue(m_contrast), StyleUtilities.opacityValue(m_brightness),
        StyleUtilities.opacityValue(m_opacity), m_renderGrayscale, m_transparentColor,
        m_transparentColorEnabled);
  }
}
