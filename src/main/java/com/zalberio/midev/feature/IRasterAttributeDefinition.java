/*
 * Adds to an attribute definition its raster's spatial info and whether its cell values are
 * numeric.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.SpatialInfo;

/**
 * A raster attribute.
 */
public interface IRasterAttributeDefinition extends IAttributeDefinition
{
    SpatialInfo getSpatialInfo();

    boolean isCellValueNumeric();
}
