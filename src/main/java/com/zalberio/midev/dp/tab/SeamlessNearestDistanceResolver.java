package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.NearestFilter;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;

/**
 * The distance of a nearest search: its distance column, in its returned unit (meters if none).
 */
final class SeamlessNearestDistanceResolver implements IDistanceResolver
{
    private final NearestFilter m_filter;

    SeamlessNearestDistanceResolver(NearestFilter filter)
    {
        m_filter = filter;
    }

    public Length getDistance(IFeature feature)
    {
        final LinearUnit unit = m_filter.getReturnedDistanceUnit();
        // The distance column is read as a double. A filter with no returned unit is read in
        // meters.
        return new Length(feature.getDouble(m_filter.getDistanceColumnName()), unit == null ? LinearUnit.METER : unit);
    }
}
