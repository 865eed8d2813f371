package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * The distance of a distance-to-edge search: its output distance column, in its returned unit
 * (meters if none).
 */
final class SeamlessDTEDistanceResolver implements IDistanceResolver
{
    private final DistanceToEdgeFilter m_filter;

    SeamlessDTEDistanceResolver(DistanceToEdgeFilter filter)
    {
        m_filter = filter;
    }

    public Length getDistance(IFeature feature)
    {
        final LinearUnit unit = m_filter.getReturnedDistanceUnit();
        // A filter with no returned unit is read in meters, the unit the sorter compares in.
        return new Length(feature.getDouble(m_filter.getOutputDistanceColumnName()), unit == null ? LinearUnit.METER : unit);
    }
}
