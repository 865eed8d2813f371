/*
 * Blends two colours by linear interpolation of red, green, blue and alpha each; the base class
 * calls it for each position of the ramp and chooses the fraction.
 */
package com.zalberio.midev.graphics.color;

import java.awt.Color;

/**
 * A color ramp blended channel by channel in RGB, optionally through an inflection color.
 */
public final class MXTDivergingRGBSeries extends DivergingColorSeries {

    public MXTDivergingRGBSeries(Color startColor, Color endColor, int count, boolean inflected, int inflectionIndex,
                                 Color inflectionColor) {
        super(startColor, endColor, count, inflected, inflectionIndex, inflectionColor);
    }

    @Override
    Color blend(Color from, Color to, float fraction) {
        return new Color(mix(from.getRed(), to.getRed(), fraction), mix(from.getGreen(), to.getGreen(), fraction),
                mix(from.getBlue(), to.getBlue(), fraction), mix(from.getAlpha(), to.getAlpha(), fraction));
    }

    /**
     * Rounds to the nearest int: from 0 to 255 at fraction 0.5 gives 127.5, which rounds to 128.
     */
    private static int mix(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }
}
