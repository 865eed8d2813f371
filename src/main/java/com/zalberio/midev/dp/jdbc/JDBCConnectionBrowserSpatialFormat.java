package com.zalberio.midev.dp.jdbc;

/**
 * Denote the possible spatial formats of a browsed table
 * 
 */
public enum JDBCConnectionBrowserSpatialFormat {
    /**
     * Unknown format, unknown is neither XY nor SPATIAL, it just means that the format could not be determined.
     */
    SPATIAL_FORMAT_UNKNOWN(0),
    /** XY spatial format. */
    SPATIAL_FORMAT_XY(1),
    /** Non-XY spatial format registered in the map catalog. */
    SPATIAL_FORMAT_SPATIAL(2),
    /** Spatial format stored in a column that is not listed in mapinfo catalog. */
    SPATIAL_FORMAT_SPATIAL_NOT_IN_MAPCATALOG(3);

    /**
     * The numeric code is what clients see; collectDetails publishes it as "spatialFormat".
     */
    private final int m_spatialFormat;

    private JDBCConnectionBrowserSpatialFormat(int spatialFormat) {
        m_spatialFormat = spatialFormat;
    }

    /**
     * Get the spatial format code.
     * 
     * @return spatial format code.
     */
    public int getSpatialFormat() {
        return m_spatialFormat;
    }

    /**
     * toString gives the numeric code, for example "2" for SPATIAL_FORMAT_SPATIAL, not the
     * constant name.
     */
    @Override
    public String toString() {
        return Integer.toString(m_spatialFormat);
    }
}
