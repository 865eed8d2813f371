/*
 * Builds the language capabilities an Oracle table offers by starting from the generic
 * LanguageCapabilitiesProvider result and overriding parts of it. Aggregation capabilities are
 * copied and extended with median, mode, same, MBR and scale. Filter capabilities, when present,
 * are copied and given envelope, nearest, key, geometry, distance, mixed spatial and non-spatial,
 * limit and offset support. Each replacement is put back into the same map under its language key,
 * and that map is returned.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.LanguageCapabilitiesProvider;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.MbrAggregationCapability;
import com.zalberio.midev.language.aggregation.MedianAggregationCapability;
import com.zalberio.midev.language.aggregation.ModeAggregationCapability;
import com.zalberio.midev.language.aggregation.SameAggregationCapability;
import com.zalberio.midev.language.aggregation.ScaleAggregationCapability;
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
import com.zalberio.midev.language.filter.NearestFilterCapability;
import com.zalberio.midev.language.filter.OffsetFilterCapability;

import java.sql.Connection;
import java.util.Map;

/**
 * Adds Oracle-specific language capabilities to those from {@link LanguageCapabilitiesProvider}.
 *
 */
final class OracleLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider
{
    /**
     * Stateless, so one eager instance is shared through getInstance.
     */
    private static final OracleLanguageCapabilitiesProvider instance = new OracleLanguageCapabilitiesProvider();
    
    static OracleLanguageCapabilitiesProvider getInstance () { return instance; }
    
    private OracleLanguageCapabilitiesProvider () {}

    @Override
    public Map<ILanguage, ILanguageCapabilities> create(Connection connection, IJDBCTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, boolean isReadOnly)
    {
        // The generic provider supplies the baseline map that the Oracle capabilities are layered
        // onto.
        Map<ILanguage, ILanguageCapabilities> caps = LanguageCapabilitiesProvider.getInstance().create(connection, tableDefinition, attributeDefinitions, isReadOnly);

        AggregationCapabilities aggregationCapabilities = (AggregationCapabilities) caps.get(AggregationLanguage.getInstance());
        // The builder starts from the existing aggregation capabilities, so settings not
        // overridden below carry over unchanged.
        AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder = new AggregationCapabilitiesBuilder(aggregationCapabilities);
        aggregationCapabilitiesBuilder.setMedianAggregationCapability(MedianAggregationCapability.getInstance());
        aggregationCapabilitiesBuilder.setModeAggregationCapability(ModeAggregationCapability.getInstance());
        aggregationCapabilitiesBuilder.setSameAggregationCapability(SameAggregationCapability.getInstance());
        aggregationCapabilitiesBuilder.setMbrAggregationCapability(MbrAggregationCapability.getInstance());
        aggregationCapabilitiesBuilder.setScaleAggregationCapability(ScaleAggregationCapability.getInstance());
        // The rebuilt aggregation capabilities replace the entry under the same language key.
        caps.put(AggregationLanguage.getInstance(), aggregationCapabilitiesBuilder.build());

        //Oracle provider supports KeyFilters
        FilterCapabilities filterCapabilities = (FilterCapabilities)caps.get(FilterLanguage.getInstance());
        // If the base map has no filter entry, no filter capabilities are added and the map keeps
        // only what the base provider gave.
        if (filterCapabilities != null)
        {
            // Ten geometry operators and four distance filter types are declared; any operator not
            // listed here is not advertised for Oracle tables.
            @SuppressWarnings("deprecation")
            FilterCapabilities oracleFilterCapabilities = new FilterCapabilities.Builder(filterCapabilities).
                setEnvelopeFilterCapability(new EnvelopeFilterCapability()).
                setNearestFilterCapability(new NearestFilterCapability()).
                setKeyFilterCapability(new KeyFilterCapability()).
                setGeometryFilterCapability(GeometryFilterCapability.build(
                        GeometryOperator.CONTAINS,
                        GeometryOperator.CROSSES,
                        GeometryOperator.DISJOINT,
                        GeometryOperator.EQUALS,
                        GeometryOperator.INTERSECTS,
                        GeometryOperator.INTERSECTS_ENVELOPE,
                        GeometryOperator.ENVELOPES_INTERSECT,
                        GeometryOperator.OVERLAPS,
                        GeometryOperator.TOUCHES,
                        GeometryOperator.WITHIN)).
                setDistanceFilterCapability(
                        DistanceFilterCapability.build(
                                DistanceFilterType.ENTIRELY_BEYOND,
                                DistanceFilterType.ENTIRELY_WITHIN,
                                DistanceFilterType.ENVELOPES_INTERSECT,
                                DistanceFilterType.INTERSECTS)).
                setMixedSpatialAndNonSpatialFilterCapability(new MixedSpatialAndNonSpatialFilterCapability()).
                setLimitFilterCapability(LimitFilterCapability.getInstance()).
                setOffsetFilterCapability(OffsetFilterCapability.getInstance()).build();
            // Replaces the base filter entry, so callers see only the Oracle-extended set.
            caps.put(FilterLanguage.getInstance(), oracleFilterCapabilities);
        }
        // The returned map is the one from the base provider, changed in place.
        return caps;
    }
}
