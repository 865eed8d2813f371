/*
 * Static helpers that read geometry facts from table metadata: resolving a geometry attribute
 * name, combining the envelopes of all geometry attributes, and getting the spatial info of the
 * default geometry attribute.
 */
package com.zalberio.midev.table;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;

import java.util.Optional;

/**
 * Class for providing static methods for table-related functionality.
 */
public final class TableUtilities {
    // forbidden...
    private TableUtilities() { }

    /**
     * Get the geometry attribute name for the provided <I>geomName</I> and table.
     */
    public static String getGeometryAttributeName( String geomName, ITable table) {
        // Stays null until a match is found; null at the end leads to the exception below.
        String geomAttr = null;
        IFeatureCollectionMetadata fcmd = table.getMetadata();

        // find the geometry attr name for the geom in the specified table
        if (geomName != null) {
            for (IAttributeDefinition attr : fcmd.getAttributeDefinitions()) {
                // The match ignores case but requires a geometry type, and the stored name is
                // returned, so "obj" finds an attribute defined as "OBJ" and returns "OBJ".
                if (geomName.equalsIgnoreCase(attr.getName()) && (attr.getDataType() == AttributeType.FEATURE_GEOMETRY)) {
                    geomAttr = attr.getName();
                    break;
                }
            }
        }
        else {
            // With no name given, the default geometry attribute is used; an index of -1 means the
            // table has none.
            int geometryColumnIndex = FeatureUtilities.getDefaultGeometryIndex(fcmd.getAttributeDefinitions());
            if (geometryColumnIndex != -1) {
                geomAttr = fcmd.getAttributeDefinitions().get(geometryColumnIndex).getName();
            }
        }
        if (geomAttr == null) {
            // When geomName is null the message reads 'null'.
            throw new IllegalArgumentException("Geometry attribute not found '" + geomName + "'.");
        }
        return geomAttr;
    }

    public static Optional<Envelope> getEnvelope(final ITableMetadata md) {
        Envelope env = null;
        // Each geometry attribute's envelope is merged in, so two layers give one envelope
        // covering both.
        for( IAttributeDefinition attr : md.getAttributeDefinitions()) {
            if( AttributeType.FEATURE_GEOMETRY == attr.getDataType()) {
                if( null == env) {
                    // A copy of the first geometry envelope is extended by later ones, so the
                    // metadata's own envelope object stays as it is.
                    env = md.getEnvelope( attr.getName()).getCopy();
                }
                else {
                    env.extend( md.getEnvelope( attr.getName()));
                }
            }
        }

        // Empty when the metadata has no geometry attribute.
        return Optional.ofNullable( env);
    }

    public static Optional<SpatialInfo> getSpatialInfo(final ITableMetadata tableMetadata) {
        final AttributeDefinitionCollection adc = tableMetadata.getAttributeDefinitions();
        final IGeometryAttributeDefinition geometryAttributeColumn =
                FeatureUtilities.getDefaultGeometryAttributeDefinition(adc);
        // No default geometry attribute gives an empty result rather than an exception.
        if (geometryAttributeColumn == null) {
            return Optional.empty();
        }
        return Optional.of(geometryAttributeColumn.getSpatialInfo());
    }
}
