package com.zalberio.midev.style.mapbasic;

import com.google.common.base.Preconditions;

import java.awt.Color;

/**
 * MapBasic 30 symbol properties. This is a value class to represent the MapBasic 30 style
 * of symbol data. This class is immutable.
 *
 */
public final class MapBasic30SymbolProperties implements IMapBasicSymbolProperties {

    /**
     * Shape codes outside 31 to 67 are rejected by the constructor; null skips the check and stays
     * null.
     */
    private static final short MAPINFO_30_SYMBOL_SHAPE_MIN = 31;
    private static final short MAPINFO_30_SYMBOL_SHAPE_MAX = 67;
    private static final short MAPINFO_30_SYMBOL_SIZE_MIN = 1;
    private static final short MAPINFO_30_SYMBOL_SIZE_MAX = 255;

    private final Integer m_shape;
    private final Color m_color;
    private final Integer m_size;

    /**
     * Constructs a properties object.
     * @param shape MapInfo 3.0 shape.
     * @param color color.
     * @param size size.
     */
    public MapBasic30SymbolProperties(Integer shape, Color color, Integer size) {
        // The null test must come first, because unboxing a null Integer in the range test would
        // throw NullPointerException instead of the argument error.
        Preconditions.checkArgument(shape == null ||
                shape >= MAPINFO_30_SYMBOL_SHAPE_MIN && shape <= MAPINFO_30_SYMBOL_SHAPE_MAX,
                "Specified shape cannot be less than %s or greater than %s: %s",
                MAPINFO_30_SYMBOL_SHAPE_MIN, MAPINFO_30_SYMBOL_SHAPE_MAX, shape);
        // Size follows the same rule, 1 to 255 inclusive, so 0 and 256 both fail with
        // IllegalArgumentException.
        Preconditions.checkArgument(size == null ||
                size >= MAPINFO_30_SYMBOL_SIZE_MIN && size <= MAPINFO_30_SYMBOL_SIZE_MAX,
                "Specified size cannot be less than %s or greater than %s: %s",
                MAPINFO_30_SYMBOL_SIZE_MIN, MAPINFO_30_SYMBOL_SIZE_MAX, size);

        m_shape = shape;
        // Color is not checked and may be null.
        m_color = color;
        m_size = size;
    }

    /**
     * Gets the MapInfo 3.0 symbol shape.
     * @return shape.
     */
    public Integer getShape() {
        return m_shape;
    }

    /**
     * Gets the color.
     * @return color.
     */
    @Override
    public Color getColor() {
        return m_color;
    }

    /**
     * Gets the size.
     * @return size.
     */
    @Override
    public Integer getSize() {
        return m_size;
    }
}
