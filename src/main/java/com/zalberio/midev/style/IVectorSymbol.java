package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.PublicAPI;

import java.awt.Shape;

/**
 * A symbol drawn as a shape filled and stroked with an area style.
 */
@PublicAPI
public interface IVectorSymbol extends ISymbol {
  /**
   * The symbol that draws nothing; compared by identity.
   */
  IVectorSymbol NONE = new VectorSymbol();

  Shape getShape();

  void setShape(Shape shape);

  PaperLength getSize();

  void setSize(PaperLength size);

  /**
   * Fills and strokes the shape; held as a whole area style rather than a single colour.
   */
  IAreaStyle getAreaStyle();

  void setAreaStyle(IAreaStyle areaStyle);

  @Override
  IVectorSymbol getCopy();
}
