package com.zalberio.midev.data;

/**
 * A geohash index of a table: the column holding the hashes, their precision, the scales it serves and the
 * latitude it was sized for.
 */
public final class GeoHashIndexMetadata
{
    private final String m_geoHashIndexColumn;

    private final int m_precision;

    private final double m_minScale;

    private final double m_maxScale;

    private final double m_latitude;

    /**
     * Nothing is checked. Precision, the scales and the latitude are kept as given, even when
     * minScale exceeds maxScale.
     */
    public GeoHashIndexMetadata(String geoHashIndexColumn, int precision, double minScale, double maxScale, double latitude)
    {
        m_geoHashIndexColumn = geoHashIndexColumn;
        m_precision = precision;
        m_minScale = minScale;
        m_maxScale = maxScale;
        m_latitude = latitude;
    }

    public String getGeoHashIndexColumn()
    {
        return m_geoHashIndexColumn;
    }

    public int getPrecision()
    {
        return m_precision;
    }

    public double getMinScale()
    {
        return m_minScale;
    }

    /**
     * Together with getMinScale, this bounds the scales the index serves; see the class comment.
     */
    public double getMaxScale()
    {
        return m_maxScale;
    }

    public double getLatitude()
    {
        return m_latitude;
    }
}
