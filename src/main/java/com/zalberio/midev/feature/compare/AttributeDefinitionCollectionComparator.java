/*
 * Decides whether two attribute definition collections match. The collection method walks both in
 * step and passes each pair to the definition method. That method compares the plain properties
 * and, for feature attributes, calls back into the collection method for their nested definitions.
 */
package com.zalberio.midev.feature.compare;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.util.Objects;

/**
 * Compares attribute definition collections.
 */
public enum AttributeDefinitionCollectionComparator {
    /**
     * Equal when the definitions match one for one, in order: name (case included), type, width,
     * decimals, nullability, read-only flag, and the spatial info of geometry attributes or the
     * definitions of feature attributes.
     */
    STRICT;

    public boolean equals(AttributeDefinitionCollection a, AttributeDefinitionCollection b) {
        if (a == b) {
            return true;
        }
        // Two nulls were already caught by the identity test, so one null or a difference in size
        // fails at once.
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike the collection method, this expects both definitions to be non-null unless they are
     * the same object; a null on one side throws at getName.
     */
    public boolean equals(IAttributeDefinition a, IAttributeDefinition b) {
        if (a == b) {
            return true;
        }
        if (!a.getName().equals(b.getName()) || a.getDataType() != b.getDataType() || a.getWidth() != b.getWidth()
                || a.getDecimals() != b.getDecimals() || a.isNullable() != b.isNullable() || a.isReadOnly() != b.isReadOnly()) {
            return false;
        }
        // Spatial infos are compared with Objects.equals, so two null spatial infos match.
        if (a instanceof IGeometryAttributeDefinition && b instanceof IGeometryAttributeDefinition) {
            return Objects.equals(((IGeometryAttributeDefinition) a).getSpatialInfo(), ((IGeometryAttributeDefinition) b).getSpatialInfo());
        }
        if (a instanceof IFeatureAttributeDefinition && b instanceof IFeatureAttributeDefinition) {
            return equals(((IFeatureAttributeDefinition) a).getAttributeDefinitions(),
                    ((IFeatureAttributeDefinition) b).getAttributeDefinitions());
        }
        // A pair where only one side is a geometry or feature definition reaches here and matches
        // on the plain properties alone.
        return true;
    }
}
