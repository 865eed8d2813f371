package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.util.ISeries;

import java.awt.Color;

/**
 * IColorSpreader generates a ranged collection of colors.
 */

public interface IColorSpreader extends ISeries<Color> {
}
