package com.zalberio.midev.raster.nitf;

/**
 * Interface for Data Items and Extensions (Labels,) in NITF files
 */
public interface NitfObject {

    /**
     * Length of this object's definition in byte.
     *
     * @return Length of this object's definition in byte.
     */
    long length();
}
