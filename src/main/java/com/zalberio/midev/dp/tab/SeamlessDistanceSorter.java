package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.unit.LinearUnit;

import java.util.Comparator;

/**
 * Orders the features of child tables nearest first, by the distance a resolver reads.
 */
class SeamlessDistanceSorter implements Comparator<IFeature>
{
    private final IDistanceResolver m_resolver;

    SeamlessDistanceSorter(IDistanceResolver resolver)
    {
        m_resolver = resolver;
    }

    public int compare(IFeature f1, IFeature f2)
    {
        // Both distances are converted to meters first, so lengths in different units compare
        // correctly. Double.compare puts NaN after every number.
        return Double.compare(m_resolver.getDistance(f1).getValue(LinearUnit.METER),
                m_resolver.getDistance(f2).getValue(LinearUnit.METER));
    }
}
