package com.zalberio.midev.style;

import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.net.URI;

/**
 * A symbol drawn as an image.
 */
@PublicAPI
public interface IBitmapSymbol extends ISymbol {
  /**
   * The symbol that draws nothing; compared by identity.
   */
  IBitmapSymbol NONE = new BitmapSymbol();

  /**
   * The height of a bitmap symbol in the symbol's unit; {@link #NATIVE} keeps the image's own
   * height.
   */
  final class Length implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The image's own height; compared by identity.
     */
    public static final Length NATIVE = new Length(0, true);

    private final double m_length;

    private final boolean m_native;

    public Length(double length) {
      this(length, false);
    }

    /**
     * Only NATIVE is built with nativeHeight true; the public constructor always passes false.
     */
    private Length(double length, boolean nativeHeight) {
      m_length = length;
      m_native = nativeHeight;
    }

    /**
     * Deserialisation builds a new object; returning NATIVE for it keeps identity comparisons
     * against NATIVE working.
     */
    private Object readResolve() {
      return m_native ? NATIVE : this;
    }

    public double getLength() {
      return m_length;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      // NATIVE equals only itself: new Length(0) holds the same value but is not equal to it.
      if (!(obj instanceof Length) || this == NATIVE || obj == NATIVE) {
        return false;
      }
      // Double.compare matches Double.hashCode: NaN equals NaN, and 0.0 differs from -0.0.
      return Double.compare(m_length, ((Length) obj).m_length) == 0;
    }

    @Override
    public int hashCode() {
      return this == NATIVE ? -1 : Double.hashCode(m_length);
    }
  }

  URI getURI();

  void setURI(URI uri);

  Length getHeight();

  void setHeight(Length height);

  void setHeight(double height);

  PaperUnit getUnit();

  void setUnit(PaperUnit unit);

  ColorAdjustmentSet getColorAdjustments();

  void setColorAdjustments(ColorAdjustmentSet colorAdjustments);

  @Override
  IBitmapSymbol getCopy();
}
