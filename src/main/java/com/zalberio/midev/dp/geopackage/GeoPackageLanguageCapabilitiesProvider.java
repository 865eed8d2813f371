/*
 * Builds the query-language capabilities for a GeoPackage table by taking the generic JDBC
 * defaults and adjusting two entries. The aggregation entry loses standard deviation and gains MBR
 * aggregation. The filter entry always gains key, limit and offset filtering, and gains envelope
 * filtering only when the table's default geometry column has an R-tree index. Each entry is
 * replaced by a new object built from the old one, and callers get a read-only view of the
 * finished map.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.LanguageCapabilitiesProvider;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.MbrAggregationCapability;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.KeyFilterCapability;
import com.zalberio.midev.language.filter.LimitFilterCapability;
import com.zalberio.midev.language.filter.OffsetFilterCapability;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

/**
 * When an application opens a GeoPackage as datasource, this provider can be used to create
 * specific language capabilities for the table from which we may need to enable certain language
 * operators/functions as per the supported data types.
 *
 */
final class GeoPackageLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {
    /**
     * Stateless, so a single shared instance serves every table and connection.
     */
    private static final GeoPackageLanguageCapabilitiesProvider INSTANCE = new GeoPackageLanguageCapabilitiesProvider();

    /**
     * Private so the shared instance from getInstance is the only way to obtain one.
     */
    private GeoPackageLanguageCapabilitiesProvider() {
    }

    /**
     * Singleton accessor
     *
     * @return singleton instance of {@link GeoPackageLanguageCapabilitiesProvider}
     */
    public static GeoPackageLanguageCapabilitiesProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Order matters: the default map must exist before the two add methods replace its aggregation
     * and filter entries, and it is wrapped as unmodifiable only after both have run, since they
     * call put on it.
     */
    @Override
    public Map<ILanguage, ILanguageCapabilities> create(Connection connection,
                                                        IJDBCTableDefinition tableDefinition,
                                                        AttributeDefinitionCollection attributeDefinitions,
                                                        boolean isReadOnly) {
        // we can reuse the defaults from JDBC
        final Map<ILanguage, ILanguageCapabilities> supportedLanguages = LanguageCapabilitiesProvider.getInstance()
                .create(connection, tableDefinition, attributeDefinitions, isReadOnly);
        addAggregationCapabilities(supportedLanguages);
        addFilterCapabilities(supportedLanguages,
                hasIndexedGeometryColumn(connection, tableDefinition, attributeDefinitions));
        return Collections.unmodifiableMap(supportedLanguages);
    }

    /**
     * Builds a new aggregation entry from the existing one, with standard deviation cleared and
     * MBR set, so the map keeps at least one aggregation capability.
     */
    private static void addAggregationCapabilities(final Map<ILanguage, ILanguageCapabilities> supportedLanguages) {
        // to override the unsupported stdDev function acquired from the default(JDBC)
        // implementation, we need below so we have at least 1 capability (MBR).
        final AggregationLanguage aggregationKey = AggregationLanguage.getInstance();
        // Assumes the default provider stored an AggregationCapabilities under this key; the cast
        // fails for any other type.
        final AggregationCapabilities aggregationCapabilities = (AggregationCapabilities) supportedLanguages.
                get(aggregationKey);
        final AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder
                = new AggregationCapabilitiesBuilder(aggregationCapabilities);
        aggregationCapabilitiesBuilder.setStdDevAggregationCapability(null);
        aggregationCapabilitiesBuilder.setMbrAggregationCapability(MbrAggregationCapability.getInstance());
        // Overwrites the default entry under the same key rather than changing the old object.
        supportedLanguages.put(aggregationKey, aggregationCapabilitiesBuilder.build());
    }

    /**
     * We enable KeyFilterCapability (enables windowing on a table based on a primary key)
     * @param supportedLanguages map of ILanguage to ILanguageCapabilities
     * @param hasIndexedGeometryColumn true if datasource has indexed geometry column
     */
    private static void addFilterCapabilities(final Map<ILanguage, ILanguageCapabilities> supportedLanguages, final boolean hasIndexedGeometryColumn) {
        final FilterLanguage filterKey = FilterLanguage.getInstance();
        final FilterCapabilities filterCapabilities = (FilterCapabilities) supportedLanguages.get(filterKey);
        final FilterCapabilities.Builder filterCapabilitiesBuilder = new FilterCapabilities.Builder(
                filterCapabilities);
        // Key, limit and offset are set whether or not a spatial index exists; only the envelope
        // filter depends on the index check.
        filterCapabilitiesBuilder.setKeyFilterCapability(new KeyFilterCapability());
        filterCapabilitiesBuilder.setLimitFilterCapability(LimitFilterCapability.getInstance());
        filterCapabilitiesBuilder.setOffsetFilterCapability(OffsetFilterCapability.getInstance());
        if (hasIndexedGeometryColumn) {
            filterCapabilitiesBuilder.setEnvelopeFilterCapability(new EnvelopeFilterCapability());
        }
        // The filter entry is replaced like the aggregation entry, keyed by the same
        // FilterLanguage instance.
        supportedLanguages.put(filterKey, filterCapabilitiesBuilder.build());
    }

    private static boolean hasIndexedGeometryColumn(Connection connection,
                                                    IJDBCTableDefinition tableDefinition,
                                                    AttributeDefinitionCollection attributeDefinitions) {
        // Any missing input turns envelope filtering off instead of failing.
        if (connection == null || tableDefinition == null || attributeDefinitions == null) {
            return false;
        }
        // The definition must be a JDBCNamedTableDefinition; any other implementation makes this
        // cast fail.
        final JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;
        final String tableName = namedTableDefinition.getEntityDescription().getEntityName();
        final String geometryColumnName = FeatureUtilities.getDefaultGeometryName(attributeDefinitions);
        // A table with no default geometry column returns false before the R-tree lookup runs.
        return geometryColumnName != null
                && GeoPackageUtilities.hasRTreeIndex(connection, tableName, geometryColumnName);
    }
}
