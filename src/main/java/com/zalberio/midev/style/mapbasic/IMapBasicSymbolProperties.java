package com.zalberio.midev.style.mapbasic;

import java.awt.Color;

/**
 * The properties shared by the kinds of MapBasic symbol clause.
 */
public interface IMapBasicSymbolProperties {
    Color getColor();

    /**
     * Boxed, so implementations can return null for no size.
     */
    Integer getSize();
}
