package com.zalberio.midev.feature;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Consumes IFeature objects to collect the overall spatial extents of the features.
 * <p>
 * Features that have a null geometry in their default geometry attribute are ignored.
 * The Envelope is created from the spatial info of the default geometry attribute definition
 * of the first feature consumed.
 */
public final class BoundsAccumulator implements Consumer<IFeature> {
    private Envelope m_bounds;
    private Integer m_defaultGeometryIndex;

    /**
     * Processes the provided IFeature to update the tracked bounds.
     */
    @Override
    public void accept(IFeature feature) {
        Objects.requireNonNull(feature);

        // The index is looked up once, from the first feature, and -1 is cached as well; later
        // features are assumed to share that metadata, so a feature with a different layout is
        // read at the cached index.
        if (m_defaultGeometryIndex == null) {
            AttributeDefinitionCollection attributeDefinitions =
                    feature.getMetadata()
                            .getAttributeDefinitions();

            m_defaultGeometryIndex = FeatureUtilities.getDefaultGeometryIndex(attributeDefinitions);

            if (m_defaultGeometryIndex != -1) {
                // The CS and MH of the default geometry is used to establish the Envelope
                IGeometryAttributeDefinition attributeDefinition =
                        (IGeometryAttributeDefinition) attributeDefinitions.get(m_defaultGeometryIndex.intValue());
                // m_bounds stays null when no default geometry exists, so getBounds can return
                // null.
                m_bounds = new Envelope(attributeDefinition.getSpatialInfo());
            }
        }

        // The default geometry has been assigned; grow the Envelope
        if (m_defaultGeometryIndex != -1 && !feature.isNull(m_defaultGeometryIndex.intValue())) {
            IFeatureGeometry featureGeometry = feature.getFeatureGeometry(m_defaultGeometryIndex.intValue());

            // Don't let any empty geometry get added to the bounds; it will mess up the Envelope
            Envelope bounds = featureGeometry.getEnvelope();
            // An empty envelope is skipped so that it cannot widen or corrupt the accumulated
            // extents.
            if (!bounds.isEmpty()) {
                m_bounds.extend(bounds);
            }
        }
    }

    /**
     * Returns the spatial extents of all of the features provided thus far.
     *
     * @return The spatial extents of all of the features provided to this consumer.
     */
    public Envelope getBounds() {
        // Returns the live Envelope, not a copy; null if no feature was consumed or none had a
        // default geometry.
        return m_bounds;
    }
}
