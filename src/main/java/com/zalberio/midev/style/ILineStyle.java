package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.util.List;

/**
 * A line style: an ordered list of line renditions drawn one over the other. The legacy
 * properties (color, width, pen pattern) describe the style when it has no renditions.
 */
@PublicAPI
public interface ILineStyle extends IStyle, List<ILineRendition> {
  /**
   * The style that draws nothing; compared by identity.
   */
  ILineStyle NONE = new LineStyle();

  /**
   * How the renditions of a multi-rendition line are drawn.
   */
  enum DrawMode {
    DEFAULT,
    INTERLEAVE
  }

  /**
   * Legacy property: it describes the line only when the list holds no renditions.
   */
  Color getColor();

  void setColor(Color color);

  PaperLength getWidth();

  void setWidth(PaperLength width);

  /**
   * @return the legacy pen pattern, or null when none is set.
   */
  Integer getPattern();

  /**
   * Takes Integer, so passing null clears the pattern.
   */
  void setPattern(Integer pattern);

  DrawMode getDrawMode();

  void setDrawMode(DrawMode drawMode);

  @Override
  ILineStyle getCopy();
}
