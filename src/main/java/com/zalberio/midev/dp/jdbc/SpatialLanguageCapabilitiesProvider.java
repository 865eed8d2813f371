/*
 * Extends the filter capabilities that the base LanguageCapabilitiesProvider reports for a table.
 * The key, limit, offset, envelope, geometry, distance and mixed spatial filter capabilities are
 * added on top of the base ones. It takes the base provider's map of languages to capabilities,
 * rebuilds the filter language's entry from the base filter capabilities, and returns that same
 * map. The class has no state besides its single instance, so any table and connection can share
 * it.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.DistanceFilterCapability;
import com.zalberio.midev.language.filter.DistanceFilterType;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.GeometryFilterCapability;
import com.zalberio.midev.language.filter.GeometryOperator;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.language.filter.LimitFilterCapability;
import com.zalberio.midev.language.filter.MixedSpatialAndNonSpatialFilterCapability;
import com.zalberio.midev.language.filter.OffsetFilterCapability;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.Map;

/**
 * The capabilities of {@link LanguageCapabilitiesProvider} with the key, limit and offset filters
 * and the spatial filters that a {@link SpatialFilterToSQL} turns into SQL.
 */
public final class SpatialLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider
{
    /**
     * Created eagerly; the private constructor below keeps it the only instance.
     */
    private static final SpatialLanguageCapabilitiesProvider INSTANCE = new SpatialLanguageCapabilitiesProvider();

    private SpatialLanguageCapabilitiesProvider()
    {
    }

    public static SpatialLanguageCapabilitiesProvider getInstance()
    {
        return INSTANCE;
    }

    /**
     * The connection, table definition, attribute definitions and read-only flag go unchanged to
     * the base provider; this method reads none of them itself.
     */
    @Override
    public Map<ILanguage, ILanguageCapabilities> create(final Connection connection,
                                                        final IJDBCTableDefinition tableDefinition,
                                                        final AttributeDefinitionCollection attributeDefinitions,
                                                        final boolean isReadOnly)
    {
        // The map is changed in place by the put below, so the base provider must return a mutable
        // map.
        final Map<ILanguage, ILanguageCapabilities> languages = LanguageCapabilitiesProvider.getInstance()
                .create(connection, tableDefinition, attributeDefinitions, isReadOnly);
        // The cast requires the base map to hold a FilterCapabilities under the filter language,
        // and the Builder starts from it so the base capabilities are kept and only the listed
        // ones are set. The geometry operators and distance types match the cases that
        // SpatialFilterToSQL handles: it rewrites CONTAINS_CENTROID to CONTAINS on a point and
        // INTERSECTS_ENVELOPE to INTERSECTS on the envelope, and it turns each of the four
        // distance types into a relation or a distance check.
        languages.put(FilterLanguage.getInstance(),
                new FilterCapabilities.Builder((FilterCapabilities) languages.get(FilterLanguage.getInstance()))
                        .setKeyFilterCapability(new KeyFilterCapability())
                        .setLimitFilterCapability(LimitFilterCapability.getInstance())
                        .setOffsetFilterCapability(OffsetFilterCapability.getInstance())
                        .setEnvelopeFilterCapability(new EnvelopeFilterCapability())
                        .setGeometryFilterCapability(GeometryFilterCapability.build(
                                GeometryOperator.CONTAINS,
                                GeometryOperator.CONTAINS_CENTROID,
                                GeometryOperator.CROSSES,
                                GeometryOperator.DISJOINT,
                                GeometryOperator.EQUALS,
                                GeometryOperator.INTERSECTS,
                                GeometryOperator.INTERSECTS_ENVELOPE,
                                GeometryOperator.ENVELOPES_INTERSECT,
                                GeometryOperator.OVERLAPS,
                                GeometryOperator.TOUCHES,
                                GeometryOperator.WITHIN))
                        .setDistanceFilterCapability(DistanceFilterCapability.build(
                                DistanceFilterType.ENTIRELY_BEYOND,
                                DistanceFilterType.ENTIRELY_WITHIN,
                                DistanceFilterType.ENVELOPES_INTERSECT,
                                DistanceFilterType.INTERSECTS))
                        .setMixedSpatialAndNonSpatialFilterCapability(new MixedSpatialAndNonSpatialFilterCapability())
                        .build());
        // This is the base provider's own map, now holding the replaced filter entry.
        return languages;
    }
}
