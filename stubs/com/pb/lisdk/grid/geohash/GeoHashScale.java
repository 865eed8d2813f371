package com.pb.lisdk.grid.geohash;

/**
 * Stand-in for the outside geohash library: the hash length for a scale.
 */
public final class GeoHashScale
{
    private GeoHashScale()
    {
    }

    /**
     * @param scale a resolution in meters
     * @return the longest hash length (1 at least) whose cells, at the equator, are still at least
     * the scale wide
     */
    public static Integer getHashLength(final double scale)
    {
        int length = 1;
        while (length < GeoHashScaleOperations.MAX_LENGTH && GeoHashScaleOperations.getResolution(length + 1, 0) >= scale)
        {
            length++;
        }
        return length;
    }
}
