package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;

/**
 * A font: family, size, paint and text decorations. Every property may be null, meaning "not
 * set"; renderers fall back to defaults.
 */
@PublicAPI
public interface IFont extends Serializable {

  enum FontFaceStyle {
    NORMAL,
    ITALIC,
    OBLIQUE
  }

  /**
   * Keyword weights and numeric weights are separate constants, so NORMAL and WEIGHT_400 are
   * distinct values.
   */
  enum FontWeight {
    NORMAL,
    BOLD,
    WEIGHT_100,
    WEIGHT_200,
    WEIGHT_300,
    WEIGHT_400,
    WEIGHT_500,
    WEIGHT_600,
    WEIGHT_700,
    WEIGHT_800,
    WEIGHT_900
  }

  enum TextDecoration {
    NONE,
    UNDERLINE,
    STRIKEOUT,
    STRIKEOUT_UNDERLINE
  }

  enum TextCase {
    DEFAULT,
    UPPER,
    LOWER
  }

  enum TextEffect {
    NONE,
    HALO,
    BOX,
    GLYPH_OUTLINE
  }

  String getFamily();

  void setFamily(String family);

  PaperLength getSize();

  void setSize(PaperLength size);

  /**
   * @return the text paint: a {@code Color}, an {@code IPaint}, or null.
   */
  Object getPaint();

  /**
   * The overloads limit the paint to a Color or an IPaint; getPaint returns either as Object.
   */
  void setPaint(Color paint);

  void setPaint(IPaint paint);

  /**
   * Number rather than double, so that null can mean not set.
   */
  Number getOpacity();

  void setOpacity(Number opacity);

  /**
   * @return the paint of the text effect: a {@code Color}, an {@code IPaint}, or null.
   */
  Object getEffectPaint();

  void setEffectPaint(Color effectPaint);

  void setEffectPaint(IPaint effectPaint);

  Number getEffectOpacity();

  void setEffectOpacity(Number effectOpacity);

  FontFaceStyle getFontFaceStyle();

  void setFontFaceStyle(FontFaceStyle fontFaceStyle);

  FontWeight getFontWeight();

  void setFontWeight(FontWeight fontWeight);

  TextDecoration getTextDecoration();

  void setTextDecoration(TextDecoration textDecoration);

  TextCase getTextCase();

  void setTextCase(TextCase textCase);

  TextEffect getTextEffect();

  void setTextEffect(TextEffect textEffect);

  /**
   * Boxed, so that null can mean not set, like the other properties.
   */
  Boolean hasShadow();

  void setShadow(Boolean shadow);

  Boolean isExpanded();

  void setExpanded(Boolean expanded);

  IFont getCopy();
}
