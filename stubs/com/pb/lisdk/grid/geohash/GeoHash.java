package com.pb.lisdk.grid.geohash;

/**
 * Stand-in for the outside geohash library, which no registry serves: the public geohash encoding
 * (interleaved longitude/latitude bisection bits, base-32 text), only what the callers use.
 */
public final class GeoHash
{
    private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();

    private final String m_hash;

    private GeoHash(final String hash)
    {
        m_hash = hash;
    }

    /**
     * @param longitude degrees
     * @param latitude  degrees
     * @param precision the number of characters of the hash
     */
    public static GeoHash encode(final double longitude, final double latitude, final int precision)
    {
        double minLon = -180, maxLon = 180, minLat = -90, maxLat = 90;
        final StringBuilder hash = new StringBuilder(precision);
        boolean lonBit = true;
        int bits = 0;
        int value = 0;
        while (hash.length() < precision)
        {
            if (lonBit)
            {
                final double mid = (minLon + maxLon) / 2;
                if (longitude >= mid)
                {
                    value = (value << 1) | 1;
                    minLon = mid;
                }
                else
                {
                    value <<= 1;
                    maxLon = mid;
                }
            }
            else
            {
                final double mid = (minLat + maxLat) / 2;
                if (latitude >= mid)
                {
                    value = (value << 1) | 1;
                    minLat = mid;
                }
                else
                {
                    value <<= 1;
                    maxLat = mid;
                }
            }
            lonBit = !lonBit;
            if (++bits == 5)
            {
                hash.append(BASE32[value]);
                bits = 0;
                value = 0;
            }
        }
        return new GeoHash(hash.toString());
    }

    public String getHash()
    {
        return m_hash;
    }
}
