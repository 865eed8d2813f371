/*
 * Produces Oracle's query language capabilities by taking the generic provider's map and replacing
 * its filter-language entry with a copy that also supports envelope filters. A single shared
 * instance, reached through getInstance, holds no state, so repeated calls build a fresh map each
 * time.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.ILanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.QueryLanguageCapabilitiesProvider;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides data source capabilities of oracle database.
 */
@SuppressWarnings("nls")
final class OracleQueryLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider {
    /**
     * Created once when the class loads; the private constructor keeps this the only instance.
     */
    private final static OracleQueryLanguageCapabilitiesProvider instance = new OracleQueryLanguageCapabilitiesProvider();
    
    static ILanguageCapabilitiesProvider getInstance() {
        return instance;
    }

    private OracleQueryLanguageCapabilitiesProvider() {
        // Non-instantiable.
    }

    @Override
    public Map<ILanguage, ILanguageCapabilities> create(Connection connection, IJDBCTableDefinition tableDefinition,
            AttributeDefinitionCollection attributeDefinitions, boolean isReadOnly) {
        ILanguageCapabilitiesProvider capabilitiesProvider = QueryLanguageCapabilitiesProvider.getInstance();
        // The generic result is copied into a new HashMap, so the put below changes only this
        // copy.
        Map<ILanguage, ILanguageCapabilities> languageCapabilities = new HashMap<ILanguage, ILanguageCapabilities>(
                capabilitiesProvider.create(connection, tableDefinition, attributeDefinitions, isReadOnly));

        // Oracle also supports the envelope filter predicate, so add that too.
        FilterCapabilities filterCapabilities = (FilterCapabilities) languageCapabilities.get(FilterLanguage
                .getInstance());
        // Seeding the builder with the existing filter capabilities keeps all other filter
        // settings and adds only the envelope capability.
        FilterCapabilities.Builder filterCapabilitiesBuilder = new FilterCapabilities.Builder(filterCapabilities);
        filterCapabilitiesBuilder.setEnvelopeFilterCapability(new EnvelopeFilterCapability());
        // Replaces the generic filter entry under the same key.
        languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilitiesBuilder.build());
        
        return languageCapabilities;
    }
}
