/*
 * Mutable font description in which every property is optional and null means unset: family, size,
 * a main paint and opacity, an effect paint and opacity, face style, weight, decoration, case,
 * effect, and shadow and expanded flags. Paints are held as Object and limited to Color or IPaint
 * by the setter overloads. getCopy builds a new FontImpl from the same field values. equals and
 * hashCode compare every field, passing the two opacities through StyleUtilities.opacityValue.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.Objects;

/**
 * A font. Unset properties are null.
 */
@PublicAPI
public class FontImpl implements IFont {
  private static final long serialVersionUID = 1L;

  private String m_family;

  private PaperLength m_size;

  /**
   * A {@code Color}, an {@code IPaint} or null.
   */
  private Object m_paint;

  private Number m_opacity;

  /**
   * A {@code Color}, an {@code IPaint} or null.
   */
  private Object m_effectPaint;

  /**
   * Opacity for the effect paint, kept apart from m_opacity of the main paint.
   */
  private Number m_effectOpacity;

  private FontFaceStyle m_fontFaceStyle;

  private FontWeight m_fontWeight;

  private TextDecoration m_textDecoration;

  private TextCase m_textCase;

  private TextEffect m_textEffect;

  /**
   * Boxed so that null can stand for unset alongside true and false; hasShadow returns it boxed,
   * and a caller that unboxes it must check for null first.
   */
  private Boolean m_shadow;

  /**
   * Boxed for the same three states as m_shadow.
   */
  private Boolean m_expanded;

  public FontImpl() {
  }

  @Override
  public String getFamily() {
    return m_family;
  }

  @Override
  public void setFamily(String family) {
    m_family = family;
  }

  @Override
  public PaperLength getSize() {
    return m_size;
  }

  @Override
  public void setSize(PaperLength size) {
    m_size = size;
  }

  @Override
  public Object getPaint() {
    return m_paint;
  }

  /**
   * Both paint overloads write the same field, so the last call wins, whichever type it passed.
   */
  @Override
  public void setPaint(Color paint) {
    m_paint = paint;
  }

  @Override
  public void setPaint(IPaint paint) {
    m_paint = paint;
  }

  @Override
  public Number getOpacity() {
    return m_opacity;
  }

  /**
   * Opacity of the main paint; the value is stored as given, with no range check.
   */
  @Override
  public void setOpacity(Number opacity) {
    m_opacity = opacity;
  }

  @Override
  public Object getEffectPaint() {
    return m_effectPaint;
  }

  /**
   * Same pattern as the main paint, for the effect paint.
   */
  @Override
  public void setEffectPaint(Color effectPaint) {
    m_effectPaint = effectPaint;
  }

  @Override
  public void setEffectPaint(IPaint effectPaint) {
    m_effectPaint = effectPaint;
  }

  @Override
  public Number getEffectOpacity() {
    return m_effectOpacity;
  }

  @Override
  public void setEffectOpacity(Number effectOpacity) {
    m_effectOpacity = effectOpacity;
  }

  @Override
  public FontFaceStyle getFontFaceStyle() {
    return m_fontFaceStyle;
  }

  @Override
  public void setFontFaceStyle(FontFaceStyle fontFaceStyle) {
    m_fontFaceStyle = fontFaceStyle;
  }

  @Override
  public FontWeight getFontWeight() {
    return m_fontWeight;
  }

  @Override
  public void setFontWeight(FontWeight fontWeight) {
    m_fontWeight = fontWeight;
  }

  @Override
  public TextDecoration getTextDecoration() {
    return m_textDecoration;
  }

  @Override
  public void setTextDecoration(TextDecoration textDecoration) {
    m_textDecoration = textDecoration;
  }

  @Override
  public TextCase getTextCase() {
    return m_textCase;
  }

  @Override
  public void setTextCase(TextCase textCase) {
    m_textCase = textCase;
  }

  @Override
  public TextEffect getTextEffect() {
    return m_textEffect;
  }

  @Override
  public void setTextEffect(TextEffect textEffect) {
    m_textEffect = textEffect;
  }

  /**
   * Named hasShadow rather than get, but it returns the stored Boolean as is, null included.
   */
  @Override
  public Boolean hasShadow() {
    return m_shadow;
  }

  @Override
  public void setShadow(Boolean shadow) {
    m_shadow = shadow;
  }

  /**
   * Returns the stored Boolean, null included.
   */
  @Override
  public Boolean isExpanded() {
    return m_expanded;
  }

  @Override
  public void setExpanded(Boolean expanded) {
    m_expanded = expanded;
  }

  /**
   * Every property is immutable, so a field copy is a deep copy.
   */
  @Override
  public IFont getCopy() {
    // The result is always a plain FontImpl, even when this is called on a subclass.
    FontImpl copy = new FontImpl();
    copy.m_family = m_family;
    copy.m_size = m_size;
    copy.m_paint = m_paint;
    copy.m_opacity = m_opacity;
    copy.m_effectPaint = m_effectPaint;
    copy.m_effectOpacity = m_effectOpacity;
    copy.m_fontFaceStyle = m_fontFaceStyle;
    copy.m_fontWeight = m_fontWeight;
    copy.m_textDecoration = m_textDecoration;
    copy.m_textCase = m_textCase;
    copy.m_textEffect = m_textEffect;
    copy.m_shadow = m_shadow;
    copy.m_expanded = m_expanded;
    return copy;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FontImpl)) {
      return false;
    }
    FontImpl other = (FontImpl) obj;
    // Face style, weight, decoration, case and effect are compared by identity. Both opacities go
    // through StyleUtilities.opacityValue, so Number objects of different classes are not compared
    // directly.
    return Objects.equals(m_family, other.m_family) && Objects.equals(m_size, other.m_size)
        && Objects.equals(m_paint, other.m_paint)
        && Objects.equals(StyleUtilities.opacityValue(m_opacity), StyleUtilities.opacityValue(other.m_opacity))
        && Objects.equals(m_effectPaint, other.m_effectPaint)
        && Objects.equals(StyleUtilities.opacityValue(m_effectOpacity), StyleUtilities.opacityValue(other.m_effectOpacity))
        && m_fontFaceStyle == other.m_fontFaceStyle && m_fontWeight == other.m_fontWeight
        && m_textDecoration == other.m_textDecoration && m_textCase == other.m_textCase
        && m_textEffect == other.m_textEffect && Objects.equals(m_shadow, other.m_shadow)
        && Objects.equals(m_expanded, other.m_expanded);
  }

  @Override
  public int hashCode() {
    // Uses the same opacity values as equals, so fonts that equals accepts also hash alike.
    return Objects.hash(m_family, m_size, m_paint, StyleUtilities.opacityValue(m_opacity), m_effectPaint,
        StyleUtilities.opacityValue(m_effectOpacity), m_fontFaceStyle, m_fontWeight, m_textDecoration, m_textCase,
        m_textEffect, m_shadow, m_expanded);
  }
}
