package com.zalberio.midev.dp.tab;

import com.zalberio.midev.language.filter.NearestFilter;

/**
 * Orders the features of a seamless nearest search by their distance column.
 */
final class SeamlessNearestSorter extends SeamlessDistanceSorter
{
    SeamlessNearestSorter(NearestFilter filter)
    {
        // The only difference from the distance-to-edge sorter is the column the resolver reads.
        super(new SeamlessNearestDistanceResolver(filter));
    }
}
