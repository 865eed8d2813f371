/*
 * Adds collection-wide facts to feature metadata: description and names, general metadata, and the
 * feature count. For each geometry attribute it also gives the envelope, the default view and the
 * kinds of geometry present, plus whether adding and removing features is supported. Geometry
 * queries take the geometry attribute's name, so each geometry attribute is answered separately.
 */
package com.zalberio.midev.feature;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;
import java.util.Collection;

/**
 * Describes a collection of features: attributes, extents, geometry kinds and what the collection supports.
 */
public interface IFeatureCollectionMetadata extends IFeatureMetadata
{
    String getDescription();

    Collection<String> getNames();

    Metadata getMetadata();

    boolean isCountKnown();

    long getCount();

    Envelope getEnvelope(String geometryAttributeName);

    Envelope getDefaultView(String geometryAttributeName);

    boolean isPredominantGeometryTypeKnown(String geometryAttributeName);

    GeometryType getPredominantGeometryType(String geometryAttributeName);

    MVL hasPointGeometries(String geometryAttributeName);

    MVL hasLineGeometries(String geometryAttributeName);

    MVL hasAreaGeometries(String geometryAttributeName);

    MVL hasTextGeometries(String geometryAttributeName);

    boolean supportsAdd();

    boolean supportsRemove();
}
