package com.zalberio.midev.dp.shape;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;

import java.io.Closeable;

/**
 * Builds the features of a shapefile from record numbers and geometries.
 */
interface IFeatureBuilder extends Closeable
{
    /**
     * The attributes that the features from build carry.
     */
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * @param id the 1-based record number
     * @param geometry the record's geometry, or null
     * @return the feature, or null if the record is deleted
     */
    IFeature build(int id, IFeatureGeometry geometry);
}
