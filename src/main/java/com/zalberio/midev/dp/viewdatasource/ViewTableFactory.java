package com.zalberio.midev.dp.viewdatasource;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.engine.MISqlUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.language.misql.ColumnSpecification;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FeatureKeyExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.tabledepot.QueryResolver;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * ViewTableFactory creates a ViewTable from a ViewTableDefinition.
 */
public final class ViewTableFactory
{
   /**
    * Private constructor to prevent the programmer from constructing object
    * instances of this factory.
    */
   private ViewTableFactory()
   {
      // Does nothing. Used to prevent the creation of this object.
   }

   /**
    * Open the specified ITable using the specified ViewDataSource and TableDepot.
    *
    * @param datasource ViewDataSource being opened. Must not be null.
    * @param viewDef ViewTableDefinition definition. Must not be null.
    *
    * @return ViewTable instance.
    */
   public static ViewTable openTable(final ViewDataSource datasource,
                                     final ViewTableDefinition viewDef)
   {
      ArgumentValidator.assertNotNullReference("datasource", datasource);
      ArgumentValidator.assertNotNullReference("viewDef", viewDef);

      final TableDepot tableDepot = viewDef.getTableDepot();

      // The SQL is parsed only to derive the metadata here; ViewTable.search parses it again on
      // each query.
      final String sql = viewDef.getSql();
      // Create a MISql Parser to parse the SQL.
      final MISqlParser parser = MISqlParser.parseQuery(sql);

      // Create the query resolver for use on tables in the TableDepot
      final QueryResolver queryResolver = new QueryResolver(tableDepot.createTableMetadatas());

      // Run the searchExpression into the query resolver to get a MISqlSearch for the view.
      // The from clause from the view sql parser is passed into the query resolver.
      final MISqlSearch search = queryResolver.resolve(parser.getSearch(),
                                                       parser.getFromClause(),
                                                       Collections.emptyList());

      final ViewTableMetadata viewTableMetadata =
         createViewTableMetadata(search.getSelectList(), parser.getFromClause(), tableDepot);
      // The ViewTable constructor registers listeners on the depot tables, so a failure earlier in
      // this method leaves nothing registered.
      return new ViewTable(datasource, viewDef, viewTableMetadata);
   }

   /**
    * Create a ViewTableMetadata from the columns of the view table.
    *
    * @param selectList the select list fields.
    * @param tables the tables, the view was created from.
    * @param tableDepot the table depot.
    * @return a ViewTableMetadata metadata for the ViewTable.
    */
   private static ViewTableMetadata createViewTableMetadata(final List<ColumnSpecification> selectList,
                                                            final TableSpecificationList tables,
                                                            final TableDepot tableDepot)
   {
      final AttributeDefinitionCollection attributeDefinitions =
         MISqlUtilities.toAttributeDefinitionCollection(selectList);

      final Map<String, Envelope> envelopes =
         ViewTableFactory.getEnvelopes(selectList, tables, tableDepot);

      final PrimaryKeyMetadata primaryKey =
         createPrimaryKeyMetadata(attributeDefinitions, selectList, tables, tableDepot);
      return new ViewTableMetadata(attributeDefinitions,
                                   ViewDataProvider.getInstance().getLanguages(),
                                   primaryKey,
                                   ViewTableFactory.createCursorPropeties(),
                                   envelopes);
   }

   /**
    * Determine the Primary Key for ViewTable by using the first table encountered in the view's
    * From clause. If this table has a PK, and PK attributes are selected by the ViewTable, then
    * the primary key is preserved. If the from clause contains more than one table, or if the table
    * or the ViewTable does not contain a PK, no primary key is created.
    *
    * @param attributeDefinitions the ViewTable's attribute defintions
    * @param selectList the ViewTable;'s select clause
    * @param tables the ViewTable;s from clause.
    * @param tableDepot the table depot.
    * @return a PrimaryKeyMetadata or PrimaryKeyMetadata.NONE if the view is based upon a non-PK database tables
    *         or is multi-table based view.
    */
   private static PrimaryKeyMetadata createPrimaryKeyMetadata(final AttributeDefinitionCollection attributeDefinitions,
                                                              final List<ColumnSpecification> selectList,
                                                              final TableSpecificationList tables,
                                                              final TableDepot tableDepot)
   {
      // if we have more than one table in the from of the view then we don't
      // have a PK so return NONE
      if (tables.size() > 1)
      {
         return PrimaryKeyMetadata.NONE;
      }

      // Get the base tables primary key (if any).
      final TableSpecification tableSpecification = tables.get(0);
      final String tableName = tableSpecification.getTable();
      // The table is assumed to be present in the depot; a missing name would throw a
      // NullPointerException at getMetadata().
      final ITable table = tableDepot.get(tableName);
      final ITableMetadata tableMetadata = table.getMetadata();
      final PrimaryKeyMetadata primaryKeyMetadata = tableMetadata.getPrimaryKeyMetadata();
      if (primaryKeyMetadata == null || primaryKeyMetadata == PrimaryKeyMetadata.NONE)
      {
         return PrimaryKeyMetadata.NONE;
      }

      final List<IAttributeDefinition> pkAttrDefinitions = new ArrayList<IAttributeDefinition>(primaryKeyMetadata.getAttributes().size());
      IExpression expr;
      for (ColumnSpecification colSpec : selectList)
      {
         // pull out specific PK references into the PK
         expr = colSpec.getExpression();
         // Both key references and plain attribute references are checked against the base table's
         // key attributes by name.
         if (expr instanceof FeatureKeyExpression)
         {
            ViewTableFactory.addPrimaryKeyAttribute(attributeDefinitions,
                                                    primaryKeyMetadata,
                                                    pkAttrDefinitions,
                                                    colSpec, ((FeatureKeyExpression) expr).getName());
         }
         else if (expr instanceof FeatureAttributeExpression)
         {
            ViewTableFactory.addPrimaryKeyAttribute(attributeDefinitions,
                                                    primaryKeyMetadata,
                                                    pkAttrDefinitions,
                                                    colSpec,
                                                    ((FeatureAttributeExpression) expr).getName());
         }
      }

      // at least one PK attribute has to be present to create a new primary key
      if (!pkAttrDefinitions.isEmpty())
      {
         return PrimaryKeyMetadata.create(primaryKeyMetadata.getKeyType(), pkAttrDefinitions);
      }
      else
      {
         return PrimaryKeyMetadata.NONE;
      }
   }

   /**
    * Add the view table's attribute definition to the list of PK attribute definitions if the
    * specified attribute name is part of the primary key.
    *
    * @param attributeDefinitions the view table's attribute definitions.
    * @param primaryKeyMetadata the underlying table's primary key.
    * @param pkAttrDefinitions A list of PK attribute definitions found in the view table.
    *                          An attribute is added to this list if it is a member of the PK.
    * @param colSpec a ColumnSpecification.
    * @param name the attribute name.
    */
   private static void addPrimaryKeyAttribute(final AttributeDefinitionCollection attributeDefinitions,
                                              final PrimaryKeyMetadata primaryKeyMetadata,
                                              final List<IAttributeDefinition> pkAttrDefinitions,
                                              final ColumnSpecification colSpec, String name)
   {
      for (IAttributeDefinition attributeDefinition : primaryKeyMetadata.getAttributes())
      {
         // The match ignores case; when there is an alias, the view attribute is looked up by the
         // alias instead, since that is its name in the view.
         if (name.equalsIgnoreCase(attributeDefinition.getName()))
         {
            if (colSpec.getAlias() != null)
            {
               name = colSpec.getAlias();
            }
            pkAttrDefinitions.add(attributeDefinitions.get(name));
         }
      }
   }

   private static Map<String, Envelope> getEnvelopes(final List<ColumnSpecification> projectionList,
                                                     final TableSpecificationList tableSpecifications,
                                                     final TableDepot tableDepot)
   {
      // The map ignores case, so lookups by geometry column name match regardless of case.
      final Map<String, Envelope> envelopes = new CaseInsensitiveMap<String, Envelope>();

      // loop through the projection list and find all the GEOMETRY columns.
      // For each of these, find the Envelope for this
      // column add it to the envelopes map. The key to the map will be the
      // name of the GEOMETRY column; as specified in the ViewTable's projection
      // list or select clause.
      for (final ColumnSpecification columnSpecification : projectionList)
      {
         final IExpression expression = columnSpecification.getExpression();

         if (expression.getValueType() == AttributeType.FEATURE_GEOMETRY)
         {

            if (expression instanceof FeatureAttributeExpression)
            {
               final FeatureAttributeExpression fae = (FeatureAttributeExpression) expression;
               final IAttributeDefinition viewAttributeDefinition = fae.getAttributeDefinition();
               String viewAttributeName = viewAttributeDefinition.getName();

               // The geometry attribute may be qualified with a table name.

               String tableName;
               String attributeName;

               final int periodIndex = viewAttributeName.lastIndexOf('.');
               // With no prefix, e.g. "obj" in SELECT obj FROM usa, rivers, the first table, usa,
               // is assumed.
               if (periodIndex == -1)
               {
                  // The geometry attribute is not qualified. We have no choice
                  // but to assume that the geometry is the left most table in
                  // the from clause. e.g. SELECT usa, rivers FROM usa, rivers
                  tableName = tableSpecifications.get(0).getTable();
                  attributeName = viewAttributeName;
               }
               else
               {
                  // extract the table name prefix.
                  String alias = viewAttributeName.substring(0, periodIndex);
                  // A prefix is resolved as a FROM-clause alias first and otherwise taken as a
                  // table name; "r.obj" with "rivers r" gives table rivers and attribute obj.
                  tableName = tableSpecifications.getTableName(alias);
                  if (tableName == null)
                  {
                     tableName = alias;
                  }
                  attributeName = viewAttributeName.substring(periodIndex + 1);
               }

               ITable table = tableDepot.get(tableName);
               // If the table cannot be found, each FROM table is searched for the full attribute
               // name; if none has it, table ends as the last one searched.
               if (table == null)
               {
                  for (TableSpecification tableSpecification : tableSpecifications)
                  {
                     tableName = tableSpecification.getTable();
                     table = tableDepot.get(tableName);
                     IAttributeDefinition ad =
                        table.getMetadata().getAttributeDefinitions().get(viewAttributeName);
                     if (ad != null)
                     {
                        attributeName = viewAttributeName;
                        break;
                     }
                  }
               }

               final Envelope envelope = table.getMetadata().getEnvelope(attributeName);
               String aliasName = columnSpecification.getAlias();
               if (aliasName != null)
               {
                  // The envelope is stored under the column's alias when it has one, matching the
                  // view's attribute name.
                  viewAttributeName = aliasName;
               }

               envelopes.put(viewAttributeName,envelope);
            }
         }
      }
      return envelopes;
   }

   /**
    * Set up the cursor properties for this Table Depot.
    *
    * @return a Map of cursor properties (Pageable, Scrollable and Rewindable).
    */
   private static Map<CursorProperties, Object> createCursorPropeties()
   {
      // All three cursor capabilities are advertised for every view table.
      final Map<CursorProperties, Object>  map = new HashMap<CursorProperties, Object>(3);
      map.put(CursorProperties.PAGEABLE, Boolean.TRUE);
      map.put(CursorProperties.SCROLLABLE, Boolean.TRUE);
      map.put(CursorProperties.REWINDABLE, Boolean.TRUE);
      return map;
   }
}
