package com.zalberio.midev.dp.tab;

import com.zalberio.midev.language.filter.DistanceToEdge.DistanceToEdgeFilter;

/**
 * Orders the features of a seamless distance-to-edge search by their output distance column.
 */
final class SeamlessDTESorter extends SeamlessDistanceSorter
{
    /**
     * Compares exactly as a nearest search does; only the column read differs.
     */
    SeamlessDTESorter(DistanceToEdgeFilter filter)
    {
        super(new SeamlessDTEDistanceResolver(filter));
    }
}
