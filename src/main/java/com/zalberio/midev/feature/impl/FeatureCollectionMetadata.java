/*
 * Serves collection-level metadata for the FeatureCollection it wraps. The count, attribute
 * definitions and primary key are read from that collection each time they are asked for, while
 * the description, names and Metadata bag are fixed when the object is built. Envelopes are worked
 * out by walking every feature on each call. Geometry-type questions give fixed "unknown" answers,
 * and add and remove are always reported as supported.
 */
package com.zalberio.midev.feature.impl;

import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.FeatureIteratorSupport;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collection;
import java.util.HashSet;

public class FeatureCollectionMetadata implements IFeatureCollectionMetadata {

	private final FeatureCollection m_featureCollection;

	private final String m_description;

	/**
	 * Stored as given, or as a new empty HashSet when null, so getNames never returns null.
	 */
	private final Collection<String> m_names;

	private final Metadata m_metadata;

	/**
	 * featureCollection must not be null, because every derived value reads from it; description
	 * may stay null.
	 */
	public FeatureCollectionMetadata(final FeatureCollection featureCollection, final String description,
			final Collection<String> names, final Metadata metadata) {
		ArgumentValidator.assertNotNullReference("featureCollection", featureCollection);
		m_featureCollection = featureCollection;
		m_description = description;
		m_names = names == null ? new HashSet<>() : names;
		m_metadata = metadata == null ? new Metadata() : metadata;
	}

	/**
	 * Always true, because the wrapped collection reports its own count directly.
	 */
	@Override
	public boolean isCountKnown() {
		return true;
	}

	@Override
	public long getCount() {
		return m_featureCollection.getCount();
	}

	@Override
	public AttributeDefinitionCollection getAttributeDefinitions() {
		return m_featureCollection.getFeatureMetadata().getAttributeDefinitions();
	}

	@Override
	public PrimaryKeyMetadata getPrimaryKeyMetadata() {
		return m_featureCollection.getFeatureMetadata().getPrimaryKeyMetadata();
	}

	@Override
	public Collection<String> getNames() {
		return m_names;
	}

	@Override
	public String getDescription() {
		return m_description;
	}

	@Override
	public Envelope getEnvelope(final String geometryAttributeName) {
		// The name lookup ignores letter case, so "Geom" finds an attribute defined as "GEOM"; an
		// unknown name throws AttributeNotFoundException.
		final IAttributeDefinition def = getAttributeDefinitions().get(geometryAttributeName);
		if (def == null) {
			throw new AttributeNotFoundException(geometryAttributeName);
		}

		if (!(def instanceof IGeometryAttributeDefinition)) {
			throw new IllegalArgumentException("Attribute is not a geometry attribute: " + geometryAttributeName);
		}

		// The reduce seeds the fold with an empty envelope in the attribute's spatial info, then
		// extends it with the envelope of each non-null geometry; a collection with no such
		// geometries yields just that seed.
		IGeometryAttributeDefinition geometryAttributeDefinition = (IGeometryAttributeDefinition) def;
		// union of the envelopes of all non-null geometries
		return FeatureIteratorSupport.toStream(m_featureCollection.iterator())
				.filter(feature -> !feature.isNull(geometryAttributeName))
				.map(feature -> feature.getFeatureGeometry(geometryAttributeName))
				.map(IGeometry::getEnvelope)
				.reduce(new Envelope(geometryAttributeDefinition.getSpatialInfo()), (envelope, envelope2) -> {
					// extend changes the accumulator in place, so returning it carries every
					// earlier envelope into the next step.
					envelope.extend(envelope2);
					return envelope;
				});
	}

	/**
	 * Returns a fresh envelope built only from the attribute's spatial info, without reading any
	 * features. The check here requires the concrete GeometryAttributeDefinition class, whereas
	 * getEnvelope accepts any IGeometryAttributeDefinition.
	 */
	@Override
	public Envelope getDefaultView(final String geometryAttributeName) {
		final IAttributeDefinition def = getAttributeDefinitions().get(geometryAttributeName);
		if (def == null) {
			throw new AttributeNotFoundException(geometryAttributeName);
		}

		if (!(def instanceof GeometryAttributeDefinition)) {
			throw new IllegalArgumentException("Attribute is not a geometry attribute: " + geometryAttributeName);
		}
		GeometryAttributeDefinition geometryDef = (GeometryAttributeDefinition)def;
		return new Envelope(geometryDef.getSpatialInfo());
	}


	/**
	 * No geometry-type statistics are gathered, so callers get false here, null for the
	 * predominant type and MVL.UNKNOWN from the has* queries below.
	 */
	@Override
	public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
		return false;
	}

	@Override
	public GeometryType getPredominantGeometryType(String geometryAttributeName) {
		return null;
	}

	@Override
	public MVL hasPointGeometries(String geometryAttributeName) {
		return MVL.UNKNOWN;
	}

	@Override
	public MVL hasLineGeometries(String geometryAttributeName) {
		return MVL.UNKNOWN;
	}

	@Override
	public MVL hasAreaGeometries(String geometryAttributeName) {
		return MVL.UNKNOWN;
	}

	@Override
	public MVL hasTextGeometries(String geometryAttributeName) {
		return MVL.UNKNOWN;
	}

	/**
	 * Returns true at the first attribute whose data type is RASTER, and false when there are no
	 * attributes.
	 */
	public boolean hasRaster() {
		for (IAttributeDefinition def : m_featureCollection.getFeatureMetadata().getAttributeDefinitions()) {
			if (def.getDataType() == AttributeType.RASTER) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adding and removing are always reported as allowed.
	 */
	@Override
	public boolean supportsAdd() {
		return true;
	}

	@Override
	public boolean supportsRemove() {
		return true;
	}

	@Override
	public Metadata getMetadata() {
		return m_metadata;
	}
}
