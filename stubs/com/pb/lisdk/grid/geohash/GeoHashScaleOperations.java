package com.pb.lisdk.grid.geohash;

import com.zalberio.midev.geometry.Envelope;

/**
 * Stand-in for the outside geohash library: cell sizes of geohashes. A scale (resolution) is the
 * width in meters of a cell of the given hash length at the given latitude.
 */
public final class GeoHashScaleOperations
{
    /** The longest hash length handled. */
    public static final int MAX_LENGTH = 12;

    private static final double METERS_PER_DEGREE = 111320.0;

    private GeoHashScaleOperations()
    {
    }

    /** @return the width in degrees of longitude of a cell of the hash length. */
    static double cellWidthDegrees(final int hashLength)
    {
        final int lonBits = (5 * hashLength + 1) / 2;
        return 360.0 / Math.pow(2, lonBits);
    }

    /** @return the height in degrees of latitude of a cell of the hash length. */
    static double cellHeightDegrees(final int hashLength)
    {
        final int latBits = 5 * hashLength / 2;
        return 180.0 / Math.pow(2, latBits);
    }

    /** @return the width in meters of a cell of the hash length at the latitude (degrees). */
    public static double getResolution(final int hashLength, final double latitude)
    {
        return cellWidthDegrees(hashLength) * METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
    }

    /**
     * @param envelope in longitude/latitude degrees
     * @return the longest hash length whose cell is at least as wide and as high as the envelope
     * (0 when even a one-character cell is smaller)
     */
    public static int hashLengthToCoverBoundingBox(final Envelope envelope)
    {
        final double width = envelope.getUpperRight().getX() - envelope.getLowerLeft().getX();
        final double height = envelope.getUpperRight().getY() - envelope.getLowerLeft().getY();
        int length = 0;
        while (length < MAX_LENGTH && cellWidthDegrees(length + 1) >= width && cellHeightDegrees(length + 1) >= height)
        {
            length++;
        }
        return length;
    }
}
