/*
 * Builds, for a JDBC table, a map from each query language to the capabilities that language
 * supports. The create method always adds filter and aggregation capabilities, and only when the
 * table is writable does it add the bulk update, filter update, primary-key delete and filter
 * delete entries. The connection, table definition and attribute definitions passed to create are
 * not read, so every table gets the same map apart from the read-only flag. The private static
 * helpers each fill one builder, and create calls build on it and stores the result under that
 * language's shared instance.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.AvgAggregationCapability;
import com.zalberio.midev.language.aggregation.CountAllAggregationCapability;
import com.zalberio.midev.language.aggregation.CountDistinctAggregationCapability;
import com.zalberio.midev.language.aggregation.GroupByAggregationCapability;
import com.zalberio.midev.language.aggregation.MaxAggregationCapability;
import com.zalberio.midev.language.aggregation.MinAggregationCapability;
import com.zalberio.midev.language.aggregation.OrderByAggregationCapability;
import com.zalberio.midev.language.aggregation.StdDevAggregationCapability;
import com.zalberio.midev.language.aggregation.SumAggregationCapability;
import com.zalberio.midev.language.delete.FilterDeleteCapabilities;
import com.zalberio.midev.language.delete.FilterDeleteLanguage;
import com.zalberio.midev.language.delete.PrimaryKeyDeleteCapabilities;
import com.zalberio.midev.language.delete.PrimaryKeyDeleteLanguage;
import com.zalberio.midev.language.filter.AttributeFilterCapability;
import com.zalberio.midev.language.filter.AttributeJoinFilterCapability;
import com.zalberio.midev.language.filter.BetweenFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.InListFilterCapability;
import com.zalberio.midev.language.filter.IsNullFilterCapability;
import com.zalberio.midev.language.filter.LikeFilterCapability;
import com.zalberio.midev.language.filter.LogicalFilterCapability;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.language.filter.OrderByFilterCapability;
import com.zalberio.midev.language.update.BulkUpdateCapabilities;
import com.zalberio.midev.language.update.BulkUpdateLanguage;
import com.zalberio.midev.language.update.FilterUpdateCapabilities;
import com.zalberio.midev.language.update.FilterUpdateLanguage;
import com.zalberio.midev.util.OrderByDirection;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that returns the language capabilities of a JDBC table.
 */
public final class LanguageCapabilitiesProvider implements ILanguageCapabilitiesProvider
{
   /**
    * Created eagerly when the class loads; the provider keeps no fields, so one instance serves
    * all callers.
    */
   private static final LanguageCapabilitiesProvider instance = new LanguageCapabilitiesProvider();
   /**
    * Get the singleton instance of this class
    *
    * @return the singleton provider
    */
   public static ILanguageCapabilitiesProvider getInstance()
   {
      // Every call returns the same object, typed as the interface so callers cannot depend on
      // this class.
      return instance;
   }

   /**
    * Private so that the singleton above is the only instance.
    */
   private LanguageCapabilitiesProvider()
   {
   }

   /**
    * Creates a map of the language capabilities supported for a table.
    *
    * @param connection The connection to the database.
    * @param tableDefinition The JDBCTableDefinition of the table.
    * @param attributeDefinitions The AttributeDefinitionCollection of the table.
    * @param isReadOnly true if the datasource connection is readonly; false otherwise.
    * @return the capabilities keyed by language
    */
   @Override
   public Map<ILanguage,ILanguageCapabilities> create(Connection connection, IJDBCTableDefinition tableDefinition, AttributeDefinitionCollection attributeDefinitions, boolean isReadOnly)
   {
      // A fresh map on each call, so a caller that changes its map does not affect the maps given
      // to other tables.
      final Map<ILanguage,ILanguageCapabilities> languageCapabilities = new HashMap<ILanguage,ILanguageCapabilities>();

      // build up the search capabilities.
      FilterCapabilities.Builder filterCapabilitiesBuilder = new FilterCapabilities.Builder();
      // The helper must fill the builder before build is called, or the built filter capabilities
      // would lack those entries.
      createQueryCapabilities(filterCapabilitiesBuilder);
      languageCapabilities.put(FilterLanguage.getInstance(), filterCapabilitiesBuilder.build());

      // create the aggregate capability object
      final AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder = new AggregationCapabilitiesBuilder();
      // Sets all nine aggregation capabilities from their shared instances.
      setAggregationCapabilities(aggregationCapabilitiesBuilder);
      languageCapabilities.put(AggregationLanguage.getInstance(), aggregationCapabilitiesBuilder.build());

      // For a read-only table the map ends with two entries, filter and aggregation; otherwise
      // four more are added, six in all.
      if (!isReadOnly)
      {
         // Bulk update capabilities are constructed directly, with no builder or configuration.
         languageCapabilities.put(BulkUpdateLanguage.getInstance(), new BulkUpdateCapabilities());

         // create the update capabilities
         FilterUpdateCapabilities.Builder filterUpdateCapabilitiesBuilder = new FilterUpdateCapabilities.Builder();
         // Update filters get the query filter set minus the attribute join and order-by
         // capabilities.
         createUpdateCapabilities(filterUpdateCapabilitiesBuilder);
         languageCapabilities.put(FilterUpdateLanguage.getInstance(), filterUpdateCapabilitiesBuilder.build());

         // this should occur regardless of whether the table has a primary key
         languageCapabilities.put(PrimaryKeyDeleteLanguage.getInstance(), PrimaryKeyDeleteCapabilities.getInstance());

         // create the delete capabilities
         FilterDeleteCapabilities.Builder filterDeleteCapabilitiesBuilder = new FilterDeleteCapabilities.Builder();
         // Delete filters get the same capability set as update filters.
         createDeleteCapabilities(filterDeleteCapabilitiesBuilder);
         languageCapabilities.put(FilterDeleteLanguage.getInstance(), filterDeleteCapabilitiesBuilder.build());
      }
      return languageCapabilities;
   }

   /**
    * Sets each aggregation capability with its own call rather than chaining, unlike the filter
    * helpers below.
    */
   private void setAggregationCapabilities(AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder)
   {
      aggregationCapabilitiesBuilder.setAvgAggregationCapability(AvgAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setCountAllAggregationCapability(CountAllAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setCountDistinctAggregationCapability(CountDistinctAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setGroupByAggregationCapability(GroupByAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setMaxAggregationCapability(MaxAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setMinAggregationCapability(MinAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setStdDevAggregationCapability(StdDevAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setSumAggregationCapability(SumAggregationCapability.getInstance());
      aggregationCapabilitiesBuilder.setOrderByAggregationCapability(OrderByAggregationCapability.getInstance());
   }

   /**
    * Fills the builder with the supported query (filter) capabilities.
    */
   private static void createQueryCapabilities(FilterCapabilities.Builder builder)
   {
      // Each setter returns the builder, which lets the calls chain. Attribute comparisons and
      // attribute joins accept every comparison operator, logical filters accept every logical
      // operator, and order-by receives DESCENDING as its first argument and an array holding only
      // ASCENDING.
      builder.setAttributeFilterCapability(new AttributeFilterCapability(ComparisonOperator.ALL))
         .setBetweenFilterCapability(new BetweenFilterCapability())
         .setInListFilterCapability(new InListFilterCapability())
         .setIsNullFilterCapability(new IsNullFilterCapability())
         .setAttributeJoinFilterCapability(new AttributeJoinFilterCapability(ComparisonOperator.ALL))
         .setLikeFilterCapability(new LikeFilterCapability())
         .setLogicalFilterCapability(new LogicalFilterCapability(LogicalOperator.ALL))
         .setOrderByFilterCapability(new OrderByFilterCapability(OrderByDirection.DESCENDING, new OrderByDirection[]{OrderByDirection.ASCENDING}));
   }

   /**
    * Fills an update-filter builder; the caller calls build afterwards.
    */
   private static void createUpdateCapabilities(FilterUpdateCapabilities.Builder builder)
   {
      builder.setAttributeFilterCapability(new AttributeFilterCapability(ComparisonOperator.ALL))
         .setBetweenFilterCapability(new BetweenFilterCapability())
         .setInListFilterCapability(new InListFilterCapability())
         .setIsNullFilterCapability(new IsNullFilterCapability())
         .setLikeFilterCapability(new LikeFilterCapability())
         .setLogicalFilterCapability(new LogicalFilterCapability(LogicalOperator.ALL));
   }

   /**
    * Fills a delete-filter builder with the same capabilities that createUpdateCapabilities uses;
    * a change to one list does not carry over to the other.
    */
   private static void createDeleteCapabilities(FilterDeleteCapabilities.Builder builder)
   {
      builder.setAttributeFilterCapability(new AttributeFilterCapability(ComparisonOperator.ALL))
         .setBetweenFilterCapability(new BetweenFilterCapability())
         .setInListFilterCapability(new InListFilterCapability())
         .setIsNullFilterCapability(new IsNullFilterCapability())
         .setLikeFilterCapability(new LikeFilterCapability())
         .setLogicalFilterCapability(new LogicalFilterCapability(LogicalOperator.ALL));
   }

}
