package com.zalberio.midev.mapping.thematics;

/**
 * Indicates that part of the style should be applied.
 */
public enum ApplyStylePart
{
/**
 * Indicates that the color should be applied to the default style
 */
COLOR,

/**
 * Indicates that the size of the pen/symbols should be applied to the default style.
 */
SIZE,

/**
 *  Indicates that the entire style should be applied.
 */
ALL
}
