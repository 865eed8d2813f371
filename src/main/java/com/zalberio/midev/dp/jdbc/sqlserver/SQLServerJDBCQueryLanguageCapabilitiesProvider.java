/*
 * Works out the language capabilities for a SQL Server named query by copying the generic query
 * provider's map into a new HashMap. When the default geometry attribute is not a geography
 * column, it replaces the filter-language entry with one that also supports envelope filters. The
 * single shared instance keeps no state, so every call builds a fresh map.
 */
package com.zalberio.midev.dp.jdbc.sqlserver;

import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.QueryLanguageCapabilitiesProvider;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * The SQL Server implementation of {@link ILanguageCapabilitiesProvider} for a named query.
 *
 */
final class SQLServerJDBCQueryLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {
	private final static SQLServerJDBCQueryLanguageCapabilitiesProvider INSTANCE = new SQLServerJDBCQueryLanguageCapabilitiesProvider();

	private SQLServerJDBCQueryLanguageCapabilitiesProvider() {
		// Singleton.
	}

	public static SQLServerJDBCQueryLanguageCapabilitiesProvider getInstance() {
		return INSTANCE;
	}

	@Override
	public Map<ILanguage, ILanguageCapabilities> create(final Connection connection,
			final IJDBCTableDefinition tableDefinition, 
			final AttributeDefinitionCollection attributeDefinitions,
			final boolean isReadOnly) {
		// Provider for a query container
		final ILanguageCapabilitiesProvider capabilitiesProvider = QueryLanguageCapabilitiesProvider.getInstance();
		// Obtain language capabilities using a JDBC query provider
		final Map<ILanguage, ILanguageCapabilities> languageCapabilities =
				new HashMap<ILanguage, ILanguageCapabilities>(capabilitiesProvider.create(connection, tableDefinition, attributeDefinitions, isReadOnly));
		// Obtain default geometry attribute definition for language capabilities creation support
		final IGeometryAttributeDefinition attributeDef = FeatureUtilities.getDefaultGeometryAttributeDefinition(attributeDefinitions);
		// Geography columns keep the base filter capabilities unchanged; only other column types
		// gain the envelope filter.
		final boolean isGeography = SQLServerDataProviderUtilities.isGeographyColumnType(attributeDef);
		if (!isGeography) {
			// Allow envelope filter for non-geography column.
			final FilterCapabilities filterCapabilities = (FilterCapabilities) languageCapabilities.get(FilterLanguage.getInstance());
			// Seeding the builder with the existing capabilities keeps everything the base
			// provider allowed, and the cast expects the base map's filter entry to be a
			// FilterCapabilities.
			final FilterCapabilities.Builder filterCapabilitiesBuilder = new FilterCapabilities.Builder(filterCapabilities);
			filterCapabilitiesBuilder.setEnvelopeFilterCapability(new EnvelopeFilterCapability());
			// Putting under the same FilterLanguage key overwrites the base entry in the copied
			// map and leaves the base provider's map untouched.
			languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilitiesBuilder.build());
		}
		// The returned map is the mutable copy, not an unmodifiable view.
		return languageCapabilities;
	}
}
