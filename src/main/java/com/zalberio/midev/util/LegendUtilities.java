package com.zalberio.midev.util;

import com.zalberio.midev.data.LegendAggregate;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.style.IStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Helpers for building a legend out of aggregates (one per style and geometry type).
 */
public final class LegendUtilities
{
    private LegendUtilities()
    {
    }

    /**
     * @return the index of the aggregate with an equal style and the same geometry type, or -1.
     */
    public static int indexOfDuplicateStyle(final IStyle style, final GeometryType geometryType,
                                            final List<LegendAggregate> aggregates)
    {
        for (int i = 0; i < aggregates.size(); i++)
        {
            final LegendAggregate aggregate = aggregates.get(i);
            // Geometry types are compared with ==, styles with equals. A null style matches only
            // an aggregate whose style is also null.
            if (aggregate.getGeometryType() == geometryType && Objects.equals(aggregate.getStyle(), style))
            {
                return i;
            }
        }
        // An empty list also gives -1.
        return -1;
    }

    /** @return the legend of the aggregates, in their order. */
    public static LegendMetadata createLegendMetadata(final List<LegendAggregate> aggregates)
    {
        // The legend gets its own list, so later changes to the caller's list do not reach it.
        return new LegendMetadata(new ArrayList<>(aggregates));
    }
}
