package com.zalberio.midev.style.mapbasic;

import java.awt.Color;

/**
 * Bitmap symbol properties. This is a value class to represent MapBasic style bitmap
 * symbol data. All properties except the transparent property are immutable.
 *
 */
public final class MapBasicBitmapSymbolProperties implements IMapBasicSymbolProperties {

    /**
     * Every constructor argument may be null; nothing is validated.
     */
    private final String m_uri;
    private final Color m_color;
    private final Integer m_size;
    private final Boolean m_showBackground;

    // Mutable data - not part of constructor.
    private Boolean m_transparent;

    /**
     * Constructs an object.
     * @param uri URI.
     * @param color color.
     * @param size size.
     * @param showBackground show background.
     */
    public MapBasicBitmapSymbolProperties(String uri, Color color, Integer size, Boolean showBackground) {
        m_uri = uri;
        m_color = color;
        m_size = size;
        m_showBackground = showBackground;
    }

    /**
     * Sets the transparent property.
     * @param transparent transparent.
     */
    public void setTransparent(Boolean transparent) {
        // This is the only state that changes after construction, so instances are not fully
        // immutable and sharing one between threads needs outside synchronization.
        m_transparent = transparent;
    }

    /**
     * Gets the URI.
     * @return URI.
     */
    public String getUri() {
        return m_uri;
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

    /**
     * Gets the show background property.
     * @return show background property.
     */
    public Boolean isShowBackground() {
        return m_showBackground;
    }

    /**
     * Gets the transparent.
     * @return transparent.
     */
    public Boolean isTransparent() {
        return m_transparent;
    }
}
