package com.zalberio.midev.dp.tab;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.unit.Length;

/**
 * Reads the distance a child table's distance search put on a feature.
 */
interface IDistanceResolver
{
    /**
     * Takes a feature returned by the child table's distance search.
     */
    Length getDistance(IFeature feature);
}
