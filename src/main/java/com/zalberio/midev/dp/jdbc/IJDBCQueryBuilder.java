package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.language.filter.IFilter;

import java.util.Map;

/**
 * Builds INSERT, UPDATE and DELETE statements for JDBC tables. Methods that return String carry no
 * bound parameters. Methods that return SQLFragment may carry parameters from the filter, such as
 * string and date values, and those must be bound before the statement is executed. The overloads
 * that take schema and table names address the table explicitly. spatialName names the geometry
 * attribute of the feature. rowIdentifier selects the single row to update or delete. The
 * filterToSQL argument supplies the identifier quoting and operator spelling that match the target
 * database.
 */
public interface IJDBCQueryBuilder {
	/**
	 * Create a query string for an INSERT statement to add a new feature into the table.
	 * @param tableMetadata metadata describing the table
	 * @param feature feature which is the subject of the insert
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	String buildInsertQuery(ITableMetadata tableMetadata, IFeature feature, String spatialName, FilterToSQL filterToSQL);

	/**
	 * Create a query string for an INSERT statement to add a new feature into the table.
	 * @param tableMetadata metadata describing the table
	 * @param feature feature which is the subject of the insert
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	String buildInsertQuery(ITableMetadata tableMetadata, IFeature feature, String spatialName, String schemaName, String tableName, FilterToSQL filterToSQL);
	
	/**
	 * Create a query string for an UPDATE statement to update an existing feature in the table.
	 * @param tableMetadata metadata describing the table
	 * @param aFeature feature to be updated
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	String buildUpdateQuery(ITableMetadata tableMetadata, IFeature aFeature, String rowIdentifier, FilterToSQL filterToSQL);

	/**
	 * Create a query string for an UPDATE statement to update an existing feature in the table.
	 * @param tableMetadata metadata describing the table
	 * @param aFeature feature to be updated
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	String buildUpdateQuery(ITableMetadata tableMetadata, IFeature aFeature, String rowIdentifier, String schema, String tableName, FilterToSQL filterToSQL);
	
	/**
	 * Creates a query for updating the raw values of a set of features in the table, much in the
	 * manner of the SQL UPDATE statement.
	 *
	 * @param tableMetadata metadata describing the table which contains the features
	 * @param attributesToUpdate raw values for the attributes to be updated for all features satisfying filter
	 * @param filter description of the condition to be met by features for the update operation
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	SQLFragment<JDBCBoundParameter> buildUpdateQuery(ITableMetadata tableMetadata, String rowIdentifier,
			String schema, String tableName, String geomAttributeName,
			Map<String, IAttributeValue> attributesToUpdate, IFilter filter,
			FilterToSQL filterToSQL,
			IAttributeValueHandlerFactory attributeValueHandlerFactory);
	
	/**
	 * Creates a query string for deleting a feature in the table, much in the
	 * manner of the SQL DELETE statement.
	 * @param tableMetadata metadata describing the table
	 * @param rowIdentifier identifier of the row to be deleted
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	String buildDeleteQuery(ITableMetadata tableMetadata, String rowIdentifier,
			String schema, String tableName, FilterToSQL filterToSQL);

	/**
	 * Creates a query for deleting all features matching a filter in the table, much in the
	 * manner of the SQL DELETE statement.
	 * @param tableMetadata metadata describing the table which holds the features
	 * @param filter filter describing the condition for selecting features to be deleted
	 * @param filterToSQL converter used for SQL syntax
	 * @return the query to be executed
	 */
	SQLFragment<JDBCBoundParameter> buildDeleteQuery(ITableMetadata tableMetadata, String tableName, IFilter filter, FilterToSQL filterToSQL);
}
