package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.filter.AttributeFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that returns the language capabilities of a JDBC table.
 * Only returns search capability information.
 */
public final class QueryLanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider
{
   /**
    * Shared instance; a new map is built on every call.
    */
   private static final QueryLanguageCapabilitiesProvider instance = new QueryLanguageCapabilitiesProvider();

   /**
    * Get the singleton instance of this class
    *
    * @return the singleton provider
    */
   public static ILanguageCapabilitiesProvider getInstance()
   {
      return instance;
   }

   /**
    * Private so getInstance is the only way to obtain the provider.
    */
   private QueryLanguageCapabilitiesProvider()
   {
   }

   /**
    * Creates a map of the language capabilities supported for a table.
    *
    * @param connection The connection to the database.
    * @param tableDefinition The JDBCTableDefinition of the table.
    * @param attributeDefinitions The AttributeDefinitionCollection of the table.
    * @param isReadOnly true if the connection is readonly; false otherwise.
    * @return the capabilities keyed by language
    */
   @Override
   public Map<ILanguage,ILanguageCapabilities> create(Connection connection, IJDBCTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, boolean isReadOnly)
   {
      // isReadOnly is ignored; this provider offers search only, so no write languages are ever
      // added.
      final Map<ILanguage,ILanguageCapabilities> languageCapabilities = new HashMap<ILanguage,ILanguageCapabilities>();

      // build up the search capabilities.
      FilterCapabilities.Builder filterCapabilitiesBuilder = new FilterCapabilities.Builder();
      // Only attribute comparisons are enabled; between, in-list, null tests, like, logical
      // operators and ordering are not set.
      filterCapabilitiesBuilder.setAttributeFilterCapability(new AttributeFilterCapability(ComparisonOperator.ALL));
      languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilitiesBuilder.build());

      return languageCapabilities;
   }
}
