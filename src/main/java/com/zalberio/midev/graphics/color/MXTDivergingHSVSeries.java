package com.zalberio.midev.graphics.color;

import java.awt.Color;

/**
 * A color ramp blended in hue, saturation and value, optionally through an inflection color. The
 * hue takes the shorter way round the color wheel.
 */
public final class MXTDivergingHSVSeries extends DivergingColorSeries {

    public MXTDivergingHSVSeries(Color startColor, Color endColor, int count, boolean inflected, int inflectionIndex,
                                 Color inflectionColor) {
        super(startColor, endColor, count, inflected, inflectionIndex, inflectionColor);
    }

    @Override
    Color blend(Color from, Color to, float fraction) {
        // The ends are returned unchanged, so a ramp's end colors keep their exact RGB and alpha,
        // with no round trip through HSB.
        if (fraction <= 0f) {
            return from;
        }
        if (fraction >= 1f) {
            return to;
        }
        float[] a = Color.RGBtoHSB(from.getRed(), from.getGreen(), from.getBlue(), null);
        float[] b = Color.RGBtoHSB(to.getRed(), to.getGreen(), to.getBlue(), null);
        // A grey has no hue of its own; it takes the other color's hue so the ramp does not pass
        // through red.
        if (a[1] == 0f) {
            a[0] = b[0];
        } else if (b[1] == 0f) {
            b[0] = a[0];
        }
        // Takes the shorter way round the wheel. Going from hue 0.9 to 0.1 gives a step of -0.8 +
        // 1 = 0.2, passing hue 1.0 instead of 0.5.
        float hueStep = b[0] - a[0];
        if (hueStep > 0.5f) {
            hueStep -= 1f;
        } else if (hueStep < -0.5f) {
            hueStep += 1f;
        }
        float hue = a[0] + hueStep * fraction;
        // Wraps the hue back into [0, 1): 1.05 becomes 0.05 and -0.1 becomes 0.9.
        hue -= (float) Math.floor(hue);
        int rgb = Color.HSBtoRGB(hue, a[1] + (b[1] - a[1]) * fraction, a[2] + (b[2] - a[2]) * fraction);
        int alpha = Math.round(from.getAlpha() + (to.getAlpha() - from.getAlpha()) * fraction);
        // HSBtoRGB always gives alpha 255, so only its RGB bits are kept and the blended alpha is
        // put over them.
        return new Color((alpha << 24) | (rgb & 0xFFFFFF), true);
    }
}
