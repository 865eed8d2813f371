package com.zalberio.midev.mapping.thematics;

/**
 * The color model along which generated colors are spread.
 */
public enum ColorSpreadBy {
    /**
     * Spread by RGB values.
     */
    RGB,
    /**
     * Spread by HSV values.
     */
    HSV
}
