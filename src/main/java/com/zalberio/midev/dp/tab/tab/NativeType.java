package com.zalberio.midev.dp.tab.tab;

/**
 * The kind of table a .tab file describes.
 */
public enum NativeType
{
    /** A table with its own attribute (.dat or .dbf) and geometry (.map) files. */
    NATIVE,
    /** A seamless table: an index of child tables. */
    SEAMED,
    /** A table stored in a GeoPackage named in the metadata. */
    GPKG,
    /** A registered raster image. */
    RASTER,
    /** A registered grid. */
    GRID
}
