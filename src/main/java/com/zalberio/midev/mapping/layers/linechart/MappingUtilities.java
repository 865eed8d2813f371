package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.VerticalAlignment;

/**
 * Static helpers that supply defaults for a chart layer's alignment; the class cannot be
 * instantiated.
 */
public final class MappingUtilities
    {
    private MappingUtilities() { }

    /**
     * Returns the horizontal alignment for the layer.  A null return value from getHorizontalAlignment() is translated
     * to HorizontalAlignment.CENTER
     *
     * @param layer ILineChartLayer the layer from which to get the horizontal alignment
     * @return HorizontalAlignment
     */
    public static HorizontalAlignment getHorizontalAlignment(final ILineChartLayer layer)
        {
        final HorizontalAlignment alignment = layer.getHorizontalAlignment();

        // Null means the layer has no alignment set, which is treated as centred.
        return (alignment == null) ? HorizontalAlignment.CENTER : alignment;
        }

    /**
     * Returns the vertical alignment for the layer.  A null return value from getVerticalAlignment() is translated
     * to VerticalAlignment.MIDDLE
     *
     * @param layer ILineChartLayer the layer from which to get the vertical alignment
     * @return VerticalAlignment
     */
    public static VerticalAlignment getVerticalAlignment(final ILineChartLayer layer)
        {
        final VerticalAlignment alignment = layer.getVerticalAlignment();

        // Null means the layer has no alignment set, which is treated as vertically middle.
        return (alignment == null) ? VerticalAlignment.MIDDLE : alignment;
        }

    } /* class MappingUtilities */
