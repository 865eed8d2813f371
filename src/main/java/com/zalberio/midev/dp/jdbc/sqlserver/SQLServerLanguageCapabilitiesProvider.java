/*
 * Builds the language capabilities for a SQL Server table by taking the generic provider's map and
 * rewriting two of its entries. The aggregation entry loses standard deviation and always gains
 * scale. It gains MBR and centroid only for a non-geography column that is not flagged as SQL
 * Server 2008. The filter entry always gains key, limit and offset filters, adds envelope,
 * geometry, distance and mixed spatial filters for non-geography columns, and adds nearest only
 * when that column's coordinate system is projected. Aggregation is rewritten before filtering,
 * and the result is returned as an unmodifiable map.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.LanguageCapabilitiesProvider;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.CentroidAggregationCapability;
import com.zalberio.midev.language.aggregation.MbrAggregationCapability;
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
import java.util.Collections;
import java.util.Map;

/**
 * Builds language capabilities for SQLServer.
 *
 */
final class SQLServerLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {
	/**
	 * The instance holds no fields, so one shared object serves every caller.
	 */
	private final static SQLServerLanguageCapabilitiesProvider INSTANCE = new SQLServerLanguageCapabilitiesProvider();

	private SQLServerLanguageCapabilitiesProvider() {
		// Singleton.
	}

	public static SQLServerLanguageCapabilitiesProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * The map returned by LanguageCapabilitiesProvider is changed in place with put, so this
	 * method depends on that map accepting updates.
	 */
	@Override
	public Map<ILanguage, ILanguageCapabilities> create(final Connection connection,
			final IJDBCTableDefinition tableDefinition,
			final AttributeDefinitionCollection attributeDefinitions,
            final boolean isReadOnly) {
		// Get the supported language capabilities
		final Map<ILanguage, ILanguageCapabilities> supportedLanguages = LanguageCapabilitiesProvider.getInstance().
				create(connection, tableDefinition, attributeDefinitions, isReadOnly);
		// Update the aggregation capabilities
		final AggregationCapabilities aggregationCapabilities = 
				(AggregationCapabilities) supportedLanguages.get(AggregationLanguage.getInstance());
		// Copying the base aggregation capabilities into the builder keeps every capability that
		// is not explicitly changed below.
		final AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder = 
				new AggregationCapabilitiesBuilder(aggregationCapabilities);
		// Remove the standard deviation aggregation capability
		aggregationCapabilitiesBuilder.setStdDevAggregationCapability(null);
		final IGeometryAttributeDefinition geomAttributeDef = FeatureUtilities.getDefaultGeometryAttributeDefinition(attributeDefinitions);
		// The same geography flag drives both the aggregation choice here and the spatial filters
		// in createFilterCapability.
		final boolean isGeography = SQLServerDataProviderUtilities.isGeographyColumnType(geomAttributeDef);
		// Both tests must pass. A geometry column not flagged as SQL Server 2008 gets MBR and
		// centroid, while a geography column, or one flagged 2008, gets neither.
		if (!isGeography && !SQLServerDataProviderUtilities.isSQLServer2008(geomAttributeDef)) {
			aggregationCapabilitiesBuilder.setMbrAggregationCapability(MbrAggregationCapability.getInstance());
			aggregationCapabilitiesBuilder.setCentroidAggregationCapability(CentroidAggregationCapability.getInstance());
		}
		// Scale aggregation is offered for every column type, outside the geography check.
		aggregationCapabilitiesBuilder.setScaleAggregationCapability(ScaleAggregationCapability.getInstance());

		// Putting under AggregationLanguage's key replaces the base entry rather than adding a
		// second one.
		supportedLanguages.put(AggregationLanguage.getInstance(), aggregationCapabilitiesBuilder.build());

		// The filter builder reads the base filter entry from the same map, which the aggregation
		// put above left unchanged.
		final FilterCapabilities sqlServerFilterCapabilities = createFilterCapability(supportedLanguages,
				geomAttributeDef,
				isGeography);

		supportedLanguages.put(FilterLanguage.getInstance(), sqlServerFilterCapabilities);

		// Callers get a read-only view, so any attempt to put into it fails with
		// UnsupportedOperationException.
		return Collections.unmodifiableMap(supportedLanguages);
	}

	/**
	 * Create the filter capabilities for SQL Server.
	 *
	 * @param supportedLanguages Map of the supported languages.
	 * @param geomAttDef The default geometry attribute definition.
	 * @param isGeography <code>true</code> if the geometry attribute definition refers to a geography column type.
	 * @return The filter capabilities for SQL Server.
	 */
	private FilterCapabilities createFilterCapability(
			final Map<ILanguage, ILanguageCapabilities> supportedLanguages,
			final IGeometryAttributeDefinition geomAttDef,
			final boolean isGeography) {
		// Filter capabilities over a table container.
		final FilterCapabilities.Builder filterCapabilitiesBuilder =
				new FilterCapabilities.Builder((FilterCapabilities) supportedLanguages.get(FilterLanguage.getInstance()))
					.setKeyFilterCapability(new KeyFilterCapability())
					.setLimitFilterCapability(LimitFilterCapability.getInstance())
					.setOffsetFilterCapability(OffsetFilterCapability.getInstance());
		// Spatial capabilities for non-geography columns
		if (!isGeography) {
			// All spatial filter capabilities are granted together and only for non-geography
			// columns; a geography column ends up with just the key, limit and offset additions.
			filterCapabilitiesBuilder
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
				.setMixedSpatialAndNonSpatialFilterCapability(new MixedSpatialAndNonSpatialFilterCapability());

			// Add in nearest capability when the geometry attribute definition has a projected coordinate system
			if (geomAttDef != null && CoordSysUtilities.isProjected(geomAttDef.getSpatialInfo().getCoordSys())) {
				// The null check keeps getSpatialInfo from being called when geomAttDef is null,
				// and a non-projected coordinate system gets no nearest filter.
				filterCapabilitiesBuilder.setNearestFilterCapability(new NearestFilterCapability());
			}
		}
		return filterCapabilitiesBuilder.build();
	}
}
