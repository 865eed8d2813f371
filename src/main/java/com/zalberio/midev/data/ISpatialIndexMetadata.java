package com.zalberio.midev.data;

/**
 * Table metadata that tells about a geohash index of the table.
 */
public interface ISpatialIndexMetadata
{
    /**
     * The geohash index, or null when the table has none.
     */
    GeoHashIndexMetadata getGeoHashIndexMetadata();
}
