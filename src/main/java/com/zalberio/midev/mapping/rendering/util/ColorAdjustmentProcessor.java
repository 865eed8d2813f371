package com.zalberio.midev.mapping.rendering.util;

import com.zalberio.midev.style.ColorAdjustment;

import java.awt.Color;

/**
 * Utility class for processing {@link ColorAdjustment}s i.e. the
 * destination colour associated with a source colour.
 */
public final class ColorAdjustmentProcessor {

    /** The source color **/
    private final int m_sourceColor;
    /** The destination color **/
    private final Color m_destinationColor;

    /**
     * Construct with a ColorAdjustment.
     *
     * @param sourceColor  the source colour.
     * @param ca  the ColorAdjustment.
     */
    public ColorAdjustmentProcessor(final Color sourceColor, final ColorAdjustment ca) {
        // ignore the alpha channels on these
        m_sourceColor = sourceColor.getRGB() & 0xFFFFFF;

        Color destColor = ca.getDestinationColor();
        final Number opacity = ca.getOpacity();
        // null -> same as source
        if (destColor == null) {
            // The source was masked to 24 bits, so this destination has alpha 255 until the
            // opacity step below replaces or keeps it.
            destColor = new Color(m_sourceColor);
        }
        // Opacity is expected in 0..1; the cast truncates, so 0.5 gives alpha 127, not 128.
        if (opacity == null) {
            // null -> copy with opaque alpha channel
            m_destinationColor = new Color(destColor.getRGB(), false);
        } else {
            // use the opacity as the alpha for the new colour.
            m_destinationColor = new Color(destColor.getRed(), destColor.getGreen(),
                                            destColor.getBlue(), (int)(opacity.doubleValue() * 255.0));
        }
    }

    /**
     * Evaluate a colour, converting to the destination colour if
     * the supplied color matches the source colour specified in
     * the colour adjustment.
     *
     * @param fromColor  the source colour to test
     * @return the new colour, or <code>null</code> if the colour did not match.
     */
    public Color processColor(final Color fromColor) {
        // discount any alpha component.
        final int fromRGB = fromColor.getRGB() & 0xFFFFFF;
        // Both sides are RGB without alpha, so a half-transparent pixel still matches an opaque
        // source of the same hue.
        return (fromRGB == m_sourceColor) ? m_destinationColor : null;
    }

}
