package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Color;
import java.io.Serializable;

/**
 * One stroke of a line style.
 */
@PublicAPI
public interface ILineRendition extends Serializable {
  /**
   * The rendition that draws nothing; compared by identity.
   */
  ILineRendition NONE = new LineRendition();

  enum LineCap {
    BUTT,
    ROUND,
    SQUARE
  }

  enum LineJoin {
    MITER,
    ROUND,
    BEVEL
  }

  /**
   * @return the stroke paint: a {@code Color}, an {@code IPaint}, or null.
   */
  Object getStroke();

  /**
   * The overloads limit the stroke to a Color or an IPaint; getStroke returns either as Object.
   */
  void setStroke(Color stroke);

  void setStroke(IPaint stroke);

  Number getOpacity();

  void setOpacity(Number opacity);

  PaperLength getWidth();

  void setWidth(PaperLength width);

  /**
   * Number rather than double, so that null can mean not set.
   */
  Number getMiterLimit();

  void setMiterLimit(Number miterLimit);

  LineCap getLineCap();

  void setLineCap(LineCap lineCap);

  LineJoin getLineJoin();

  void setLineJoin(LineJoin lineJoin);

  Dash getDash();

  void setDash(Dash dash);

  PaperLength getOffset();

  void setOffset(PaperLength offset);

  /**
   * NONE means no markers, while null means the property is not set.
   */
  IMarkerPlacement getMarkerPlacement();

  void setMarkerPlacement(IMarkerPlacement markerPlacement);

  ILineRendition getCopy();
}
