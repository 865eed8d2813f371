/*
 * Generates INSERT, UPDATE and DELETE statements for a JDBC table. The statements are either
 * strings with ? placeholders that the caller binds afterwards, or SQLFragment objects that carry
 * their bound parameters. Column names pass through FilterToSQL.quoteIdentifier and are taken from
 * the table metadata's definitions. When x and y columns are given, a geometry attribute is
 * written as two columns holding a point's coordinates. The string-based UPDATE and DELETE limit
 * rows by the primary key columns, after JDBCPrimaryKeyHandler checks the key metadata, while the
 * fragment-based forms take their WHERE clause from an IFilter.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.NullAttributeValue;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.filter.IFilter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JDBCQueryBuilder implements IJDBCQueryBuilder
  {

   
    @Override
    public String buildInsertQuery(ITableMetadata tableMetadata, IFeature feature, String tableName, FilterToSQL filterToSQL)
      {
        // Null x and y columns keep every geometry attribute in its own single column.
        return buildInsertQuery(tableMetadata, feature, tableName,
                                null, null, filterToSQL);
      }

    @Override
    public String buildInsertQuery(ITableMetadata tableMetadata,
                                   IFeature feature, String tableName,
                                   String xColumn, String yColumn, FilterToSQL filterToSQL)
      {
        // Column names and placeholders are built side by side so the n-th ? lines up with the
        // n-th column. For attributes id, name and geom with x and y columns X and Y, the result
        // is INSERT INTO t(id,name,X,Y ) VALUES (?,?,?,?), with names as quoteIdentifier returns
        // them.
        StringBuilder queryBuilder = new StringBuilder();

        queryBuilder.append("INSERT INTO ").append(tableName).append('(');
        // Columns follow the feature's attribute order, not the table's, so the caller binds
        // values in that order.
        AttributeDefinitionCollection adc = feature.getMetadata().getAttributeDefinitions();

        StringBuilder valueBuilder = new StringBuilder();

        //first field
        appendAttributeForInsert(tableMetadata, queryBuilder, valueBuilder, adc.get(0), xColumn, yColumn, filterToSQL);
        //other fields separated by a comma
        for (int i = 1; i < adc.size(); i++)
          {
            queryBuilder.append(',');
            valueBuilder.append(',');
            appendAttributeForInsert(tableMetadata, queryBuilder, valueBuilder, adc.get(i), xColumn, yColumn, filterToSQL);
          }

        queryBuilder.append(" ) VALUES (").append(valueBuilder).append(')');

        return queryBuilder.toString();
      }

   

    @Override
    public String buildUpdateQuery(ITableMetadata tableMetadata, IFeature feature, String tableName,
                                   FilterToSQL filterToSQL)
      {
        // Delegates with no x and y columns.
        return buildUpdateQuery(tableMetadata, feature, tableName, null, null, filterToSQL);
      }

    /**
     * Builds an UPDATE SQL command for the supplied IFeature object.
     */
    @Override
    public String buildUpdateQuery(ITableMetadata tableMetadata, IFeature feature,
                                   String tableName, String xColumn, String yColumn, FilterToSQL filterToSQL)
      {
        // SET entries follow the feature's attribute order and come before the key placeholders of
        // the WHERE clause. With attributes id and name and key id, the text is UPDATE t SET
        // id=?,name=? WHERE id=?, so attribute values are bound before key values.
        StringBuilder result = new StringBuilder();
        result.append("UPDATE ").append(tableName).append(" SET ");
        for (IAttributeDefinition def : feature.getMetadata().getAttributeDefinitions())
          {
            appendAttribute(tableMetadata, result, def, xColumn, yColumn, filterToSQL);
            result.append(',');
          }
        //remove the last ","
        result.setLength(result.length() - 1);
        // Checks the key metadata before appendWhereClause builds the WHERE clause from its
        // columns.
        JDBCPrimaryKeyHandler.assertPrimaryKeyForBulkUpdate(tableMetadata.getPrimaryKeyMetadata());
        appendWhereClause(result, tableMetadata, xColumn, yColumn, filterToSQL);
        return result.toString();
      }

    @Override
    public SQLFragment<JDBCBoundParameter> buildUpdateQuery(ITableMetadata metadata,
                                                            String tableName,
                                                            String geometryColumnName,
                                                            String xColumn,
                                                            String yColumn,
                                                            Map<String, IAttributeValue> updateMap,
                                                            final IFilter filter,
                                                            FilterToSQL filterToSQL,
                                                            IAttributeValueHandlerFactory attributeValueHandlerFactory)
      {
        // The SET list is built by buildSetClause as a separate fragment and appended whole.
        SQLFragment.Builder<JDBCBoundParameter> sql = new SQLFragment.Builder<>();
        sql.append("UPDATE ").append(tableName).append(" SET ").append(buildSetClause(metadata, updateMap, filterToSQL, geometryColumnName, xColumn, yColumn, attributeValueHandlerFactory));
        // Without a filter no WHERE clause is emitted, so the statement applies to every row of
        // the table.
        if (filter != null)
          {
            sql.append(" WHERE ").append(filterToSQL.toSQL(filter, metadata));
          }
        return sql.toSQLFragment();
      }

    @Override
    public String buildDeleteQuery(ITableMetadata tableMetadata, String tableName,
                                   String xColumn, String yColumn, FilterToSQL filterToSQL)
      {
        StringBuilder result = new StringBuilder();
        // Only the key columns limit the delete: each becomes col=?, joined by AND, and the caller
        // binds the key values.
        result.append("DELETE ").append(" FROM ").append(tableName);
        JDBCPrimaryKeyHandler.assertPrimaryKeyForPrimaryKeyDelete(tableMetadata.getPrimaryKeyMetadata());
        appendWhereClause(result, tableMetadata, xColumn, yColumn, filterToSQL);
        return result.toString();
      }

    @Override
    public SQLFragment<JDBCBoundParameter> buildDeleteQuery(ITableMetadata metadata, String tableName, IFilter filter,
                                                            FilterToSQL filterToSQL)
      {
        final SQLFragment.Builder<JDBCBoundParameter> sql = new SQLFragment.Builder<>();
        sql.append("DELETE ").append(" FROM ").append(tableName);
        // As with the filtered update, a null filter leaves the DELETE unrestricted.
        if (filter != null)
          {
            sql.append(" WHERE ").append(filterToSQL.toSQL(filter, metadata));
          }
        return sql.toSQLFragment();
      }

    /**
     * Builds the comma-separated col=param list from the update map in its iteration order,
     * binding each value as a JDBCBoundParameter. Each map key is looked up in the table's
     * attribute definitions to find its column.
     */
    private SQLFragment<JDBCBoundParameter> buildSetClause(ITableMetadata metadata,
                                                           Map<String, IAttributeValue> updateMap,
                                                           FilterToSQL filterToSQL,
                                                           String geometryColumnName,
                                                           String xColumn, String yColumn,
                                                           IAttributeValueHandlerFactory attributeValueHandlerFactory)
      {

        AttributeDefinitionCollection attributeDefinitions = metadata.getAttributeDefinitions();
        SQLFragment.Builder<JDBCBoundParameter> sql = new SQLFragment.Builder<>();

        Iterator<Map.Entry<String, IAttributeValue>> itr = updateMap.entrySet().iterator();
        while (itr.hasNext())
          {
            Map.Entry<String, IAttributeValue> entry = itr.next();
            IAttributeValue value = entry.getValue();
            IAttributeDefinition attributeDefinition = attributeDefinitions.get(entry.getKey());
            // The x/y path is taken only for a geometry value, only when an x column is set, and
            // only when the entry's column matches the named geometry column, compared ignoring
            // case.
            if (value.getDataType() == AttributeType.FEATURE_GEOMETRY && xColumn != null &&
                    geometryColumnName.equalsIgnoreCase(attributeDefinition.getName()))
              {
                // A null geometry clears both coordinate columns with typed DOUBLE nulls.
                if (value.isNull())
                  {
                    sql.append(filterToSQL.quoteIdentifier(xColumn)).append('=').append(new JDBCBoundParameter(new NullAttributeValue(AttributeType.DOUBLE)));
                    sql.append(',');
                    sql.append(filterToSQL.quoteIdentifier(yColumn)).append('=').append(new JDBCBoundParameter(new NullAttributeValue(AttributeType.DOUBLE)));
                  }
                else
                  {
                    IGeometryAttributeDefinition tableAttDefinition = (IGeometryAttributeDefinition) attributeDefinition;
                    // The geometry is first converted to the column's coordinate system, so the
                    // stored x and y are in that system. Only a point fits two columns; any other
                    // type throws.
                    IFeatureGeometry geom = GeometryUtilities.convertIfNecessary(value.getFeatureGeometry(),
                                                                                 tableAttDefinition.getSpatialInfo().getCoordSys());
                    if (!(geom instanceof IPoint))
                      {
                        throw new JDBCDataProviderRuntimeException("Invalid GeometryType for XY Table: " + geom.getType());
                      }

                    sql.append(filterToSQL.quoteIdentifier(xColumn)).append('=').append(new JDBCBoundParameter(new AllType(((IPoint) geom).getX())));
                    sql.append(',');
                    sql.append(filterToSQL.quoteIdentifier(yColumn)).append('=').append(new JDBCBoundParameter(new AllType(((IPoint) geom).getY())));
                  }
              }
            else
              {
                // A null factory leaves the handler null; otherwise the handler is created from
                // the column's definition.
                IAttributeValueHandler handler = attributeValueHandlerFactory == null ? null : attributeValueHandlerFactory.createHandler(attributeDefinition);
                if (value.isNull())
                  {
                    // A null value is bound with the column's own data type rather than the
                    // value's.
                    appendAttribute(metadata, sql, attributeDefinition, filterToSQL, new JDBCBoundParameter(new NullAttributeValue(attributeDefinition.getDataType()), handler));
                  }
                else
                  {
                    if (value.getDataType() == AttributeType.FEATURE_GEOMETRY)
                      {
                        IGeometryAttributeDefinition tableAttDefinition = (IGeometryAttributeDefinition) attributeDefinition;
                        IFeatureGeometry geom = GeometryUtilities.convertIfNecessary(value.getFeatureGeometry(),
                                                                                     tableAttDefinition.getSpatialInfo().getCoordSys());
                        // The converted geometry is stored back into the map's value object before
                        // binding, so this call changes the caller's value.
                        value.setFeatureGeometry(geom);
                      }
                    appendAttribute(metadata, sql, attributeDefinition, filterToSQL, new JDBCBoundParameter(value, handler));
                  }
              }
            // Commas go only between entries, so an empty map yields an empty SET list.
            if (itr.hasNext())
              {
                sql.append(',');
              }
          }

        return sql.toSQLFragment();

      }

    /**
     * Appends the column name(s) and value placeholder(s) of an attribute as part of an INSERT statement.
     */
    protected void appendAttributeForInsert(ITableMetadata tableMetadata, StringBuilder queryBuilder, StringBuilder valueBuilder,
                                            IAttributeDefinition ad, String xColumn, String yColumn, FilterToSQL filterToSQL)
      {

        // With an x column set, any geometry attribute becomes the x and y columns with two
        // placeholders; without one, it is written as a single column.
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY && xColumn != null)
          {
            queryBuilder.append(filterToSQL.quoteIdentifier(xColumn)).append(',').append(filterToSQL.quoteIdentifier(yColumn));
            valueBuilder.append("?,?");
          }
        else
          {
            appendAttributeForInsert(tableMetadata, queryBuilder, valueBuilder, ad, filterToSQL);
          }
      }

    protected void appendAttributeForInsert(ITableMetadata tableMetadata, StringBuilder queryBuilder, StringBuilder valueBuilder,
                                            IAttributeDefinition ad, FilterToSQL filterToSQL)
      {
        // The definition is replaced by the table's definition found under the same name, so the
        // column name written is the table's.
        ad = tableMetadata.getAttributeDefinitions().get(ad.getName());
        queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName()));
        valueBuilder.append('?');
      }

    /**
     * Appends a column update as part of an UPDATE statement
     */
    protected void appendAttribute(ITableMetadata tableMetadata, StringBuilder queryBuilder, IAttributeDefinition ad, String xColumn, String yColumn,
                                   FilterToSQL filterToSQL)
      {
        if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY && xColumn != null)
          {
            // Two assignments, X=? and Y=?, take the place of one geometry column, so two values
            // are bound at this spot.
            queryBuilder.append(filterToSQL.quoteIdentifier(xColumn)).append('=').append("?").append(',');
            queryBuilder.append(filterToSQL.quoteIdentifier(yColumn)).append('=').append("?");
          }
        else
          {
            appendAttribute(tableMetadata, queryBuilder, ad, filterToSQL);
          }
      }

    protected void appendAttribute(ITableMetadata tableMetadata, StringBuilder queryBuilder, IAttributeDefinition ad, FilterToSQL filterToSQL)
      {
        // As in the insert case, the column name comes from the table's definition.
        ad = tableMetadata.getAttributeDefinitions().get(ad.getName());
        queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName())).append('=').append("?");
      }

    /**
     * Appends a column update as part of an UPDATE statement
     */
    protected void appendAttribute(ITableMetadata tableMetadata,
                                   SQLFragment.Builder<JDBCBoundParameter> queryBuilder,
                                   IAttributeDefinition ad,
                                   FilterToSQL filterToSQL,
                                   JDBCBoundParameter param)
      {
        // The parameter object is appended instead of a bare ?, so the value travels with the SQL
        // text.
        ad = tableMetadata.getAttributeDefinitions().get(ad.getName());
        queryBuilder.append(filterToSQL.quoteIdentifier(ad.getName())).append('=').append(param);
      }

    /**
     * Produces " WHERE a=? AND b=?" for key columns a and b: each column is followed by " AND ",
     * and the last one is cut off by its length.
     */
    private void appendWhereClause(StringBuilder result, ITableMetadata tableMetadata, String xColumn, String yColumn, final FilterToSQL filterToSQL)
      {
        // An empty key list yields " WHERE " cut back to a bad fragment; buildUpdateQuery and
        // buildDeleteQuery assert a key first.
        List<IAttributeDefinition> keyColumns = tableMetadata.getPrimaryKeyMetadata().getAttributes();
        result.append(" WHERE ");
        for (IAttributeDefinition def : keyColumns)
          {
            appendAttribute(tableMetadata, result, def, xColumn, yColumn, filterToSQL);
            result.append(" AND ");
          }
        result.setLength(result.length() - " AND ".length());
      }
  }
