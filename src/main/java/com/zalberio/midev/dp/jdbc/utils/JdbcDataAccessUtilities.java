package com.zalberio.midev.dp.jdbc.utils;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.LegendMetadata;
import com.zalberio.midev.data.PageInfo;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCColumnSchema;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLAttributeTypeMap;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.language.filter.QueryAttribute;
import com.zalberio.midev.language.filter.SelectList;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.util.LegendMetadataKey;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.dbutils.DbUtils;

/**
 * This utility class is for <b>internal use</b> only. Contains utility functions used commonly across
 * JDBC implementations.
 */
public final class JdbcDataAccessUtilities {

	public static final String STYLE_COLUMN = "STYLE_COLUMN";
	public static final String GEOMETRY_TYPE_COLUMN = "GEOMETRY_TYPE_COLUMN";
	public static final String COUNT_COLUMN = "COUNT_COLUMN";
	public static final String MAXX = "maxx";
	public static final String MINX = "minx";
	public static final String MAXY = "maxy";
	public static final String MINY = "miny";

	private JdbcDataAccessUtilities() {
	}

	/**
	 * Asserts that the specified entity is a table.
	 * 
	 * @param entity
	 *            the entity to be checked for whether it is a table.
	 * @throws DataAccessException
	 *             if the specified entity is not a table.
	 */
	public static void assertTable(final DataSourceEntityDescription entity) {
		if (!"TABLE".equalsIgnoreCase(entity.getEntityType())) {
			throw new DataAccessException("Specified entity with name (" + entity.getEntityName() + ") and type ("
					+ entity.getEntityType() + ") is not a table.");
		}
	}

	/**
	 * Merges a list of column hints.
	 * 
	 * @param to
	 *            the list of column hints to merge to.
	 * @param from
	 *            the list of column hints to merge from.
	 */
	public static void merge(List<ColumnHint> to, List<ColumnHint> from) {
		if (from != null && !from.isEmpty()) {
			// Hints are updated in place in "to". Names match ignoring case, and every matching
			// "from" hint is merged in turn. Entries of "from" with no match in "to" are not
			// added.
			for (ColumnHint columnHint : to) {
				String name = columnHint.getName();
				// check if also defined in the given (from) list
				for (ColumnHint hintToMerge : from) {
					if (name.equalsIgnoreCase(hintToMerge.getName())) {
						columnHint.merge(hintToMerge);
					}
				}
			}
		}
	}

	/**
	 * Creates a list of column hints from a specified map catalog entity.
	 * 
	 * @param connection
	 *            the JDBC database connection.
	 * @param entityDescription
	 *            the map catalog entity to create a list of column hints from.
	 * @return the list of column hints created from the specified map catalog
	 *         entity.
	 */
	public static List<ColumnHint> createColumnHintsFromMapCatalog(final Connection connection,
			final DataSourceEntityDescription entityDescription) {
		// Returns an empty, immutable list when the table has no map catalog entry.
		final Entry entry = MapCatalog.getEntrySilently(entityDescription, connection);
		if (entry == null) {
			return Collections.emptyList();
		}
		List<ColumnHint> mapCatalogHints = new ArrayList<ColumnHint>(4);
		// Now map the renditionColumn (i.e. STYLE_COLUMNs attribute):
		String styleColumn = entry.getRenditionColumn();
		if (styleColumn != null) {
			final ColumnHint columnHint = new ColumnHint(styleColumn);
			columnHint.setAttributeType(AttributeType.STYLE);
			mapCatalogHints.add(columnHint);
		}
		// Now map spatial object
		String spatialColumn = entry.getSpatialColumn();
		if (spatialColumn != null) {
			final ColumnHint columnHint = new ColumnHint(spatialColumn);
			columnHint.setAttributeType(AttributeType.FEATURE_GEOMETRY);
			columnHint.setExtents(entry.getExtents());
			columnHint.setStyle(entry.getDefaultStyle());
			// The geometry hint refers to the style column by name. That name may be null when the
			// entry has no rendition column.
			columnHint.setStyleColumn(styleColumn);
			columnHint.setStyleType(entry.getRenditionType());
			columnHint.setSpatialInfo(entry.getSpatialInfo());
			columnHint.setDefaultView(entry.getDefaultView());
			mapCatalogHints.add(columnHint);
		}

		return mapCatalogHints;
	}

	/**
	 * Creates a list of column hints from the specifed database table. Any
	 * feature_geometry columndefinition in the schema is also included in the
	 * list.
	 * 
	 * @param connection
	 *            the JDBC database connection.
	 * @param entityDescription
	 *            the database table to create a list of column hints from.
	 * @return the list of column hints created from the specified database
	 *         table.
	 */
	public static List<ColumnHint> createColumnHintsFromTable(final Connection connection,
			final DataSourceEntityDescription entityDescription) {
		final List<JDBCColumnSchema> tableColumns = JDBCUtilities.getTableColumns(connection, entityDescription);
		final List<ColumnHint> columnHints = new ArrayList<ColumnHint>(tableColumns.size());
		for (JDBCColumnSchema tableColumn : tableColumns) {
			final ColumnHint columnHint = new ColumnHint(tableColumn.getColumnName());
			columnHint.setAttributeType(SQLAttributeTypeMap.getAttributeType(tableColumn.getSqlType(),
					tableColumn.getColumnDataType()));
			columnHint.setDecimals(tableColumn.getDecimals());
			columnHint.setNullable(tableColumn.isNullable());
			columnHint.setReadOnly(tableColumn.isReadOnly());
			columnHint.setWidth(tableColumn.getWidth());
			// Table columns are always marked non-unique. Uniqueness is not read from the database
			// here.
			columnHint.setUnique(false);
			// Keeps the database-specific type name, because the attribute type above is a mapped,
			// coarser type.
			columnHint.getMetadata().put("columnDataType", tableColumn.getColumnDataType());
			columnHints.add(columnHint);
		}
		return columnHints;
	}

	/**
	 * Returns the namespace of the specified data source entity.
	 * 
	 * @param entity
	 *            the data source entity.
	 * @param defaultNameSpace
	 *            the default namespace to return if the specified data source
	 *            entity has no associated namespace.
	 * @return the namespace of the specified data source entity.
	 */
	public static DataSourceNamespace getNamespace(final DataSourceEntityDescription entity,
			final DataSourceNamespace defaultNameSpace) {
		// A null entity or a null namespace both fall back to the default.
		if (entity == null) {
			return defaultNameSpace;
		}
		final DataSourceNamespace namespace = entity.getNamespace();
		return namespace == null ? defaultNameSpace : namespace;
	}

	/**
	 * Returns the schema name from a namespace instance checking for default values.
	 * <p>To retrieve the database default schema use {@link #getSchema(Connection, JDBCNamedTableDefinition, String)}
	 * 
	 * @param namespace the supplied schema/namespace
	 * @param defaultNameSpace the default schema/namespace
	 * @return the actual schema name to use
	 */
	public static String getSchema(final DataSourceNamespace namespace, 
			final DataSourceNamespace defaultNameSpace) {
		// defaultNameSpace must be non-null whenever namespace or its schema is null.
		if (namespace == null) {
			return defaultNameSpace.getSchema();
		}
		final String schema = namespace.getSchema();
		return schema == null ? defaultNameSpace.getSchema() : schema;
	}
	
	/**
	 * Creates a list of JDBCIndex instances from a map of index information.
	 * 
	 * @param indexInfoMap
	 *            the map to create a list of JDBCIndex instances from.
	 * @return the list of JDBCIndex instances.
	 */
	public static List<JDBCIndex> createJDBCIndexList(final Map<String, IndexInfo> indexInfoMap) {
		final List<JDBCIndex> indexList = new ArrayList<JDBCIndex>();
		// One JDBCIndex is created per map entry. Field order follows the sort order of each
		// index's column set.
		for (IndexInfo indexInfo : indexInfoMap.values()) {
			final SortedSet<ColumnInfo> columnInfoList = indexInfo.getColumnInfoList();
			final List<String> indexFields = new ArrayList<String>(columnInfoList.size());
			for (ColumnInfo columnInfo : columnInfoList) {
				indexFields.add(columnInfo.getName());
			}
			indexList.add(new JDBCIndex(indexInfo.getName(), indexInfo.isUnique(), indexFields));
		}
		return indexList;
	}

	/**
	 * Determines whether the specified map entry contains the specified key.
	 * 
	 * @param key
	 *            the key.
	 * @param legendData
	 *            the map entry.
	 * @return <code>true</code> if the specified map entry contains the
	 *         specified key, <code>false</code> otherwise.
	 */
	public static boolean contains(final LegendMetadataKey key,
			final Map.Entry<LegendMetadataKey, LegendMetadata> legendData) {
		// Compares the entry's key only. A null entry is false. An entry with a null key throws.
		return legendData != null && legendData.getKey().equals(key);
	}

	/**
	 * Returns the timestamp of the database.
	 * 
	 * @param connection
	 *            the JDBC database connection.
	 * @param sql
	 *            the basic SQL statement for returning the timestamp.
	 * @return the timestamp of the database.
	 */
	public static String getDBTimestamp(final Connection connection, final String sql) {
		String timestamp = null;
		final ResultSet rs = JDBCUtilities.executeSelect(connection, sql, null, false);
		try {
			// Only the first column of the first row is read. An empty result returns null.
			if (rs.next()) {
				timestamp = rs.getString(1);
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage());
		} finally {
			DbUtils.closeQuietly(rs);
		}
		return timestamp;
	}

	public static DataSourceEntityDescription getDataSourceEntityDescription(final IJDBCTableDefinition jdbcTableDefinition) {
		// Throws ClassCastException for any definition that is not a JDBCNamedTableDefinition.
		JDBCNamedTableDefinition tableDefinition = (JDBCNamedTableDefinition) jdbcTableDefinition;
		return tableDefinition.getEntityDescription();
	}

	/**
	 * Retrieves the schema name from the database if not explicitly set in the
	 * named table definition.
	 * 
	 * @param connection
	 *            the JDBC database connection
	 * @param namedTableDefinition
	 *            the supplied table definition
	 * @param query
	 *            the basic SQL statement for returning the default database
	 *            schema
	 * @return the schema name defined in the named table definition
	 *         if present otherwise the database schema name
	 */
	public static String getSchema(final Connection connection, 
			final JDBCNamedTableDefinition namedTableDefinition, final String query) {
		// The entity's namespace must be non-null. The query runs only when no schema is set, and
		// it can still return null if it yields no rows.
		String schema = namedTableDefinition.getEntityDescription().getNamespace().getSchema();
		if (schema == null) {
			try {
				final ResultSet resultSet = JDBCUtilities.executeSelect(connection, query, null, false);
				try {
					if (resultSet.next()) {
						schema = resultSet.getString(1);
					}
				} finally {
					DbUtils.closeQuietly(resultSet);
				}
			} catch (SQLException e) {
				throw new DataAccessException(e.getMessage());
			}
		}
		return schema;
	}

	/**
	 * This method strips off the column name from a comma delimited list and returns the list of aliases
	 * @param selectClause A comma delimited select clause
	 * @return the select clause with the column prefixes stripped off.
	 */
	public static String stripTableNameAndUseAlias(String selectClause) {
		String delimiter = "[,]";
		// The select clause is split on every comma, including commas inside function calls.
		String[] selectClauseArray = selectClause.split(delimiter);
		// Lose the table prefix and keep the aliases in the string
		StringBuilder strippedSelectClauseBuilder = new StringBuilder();
		for (String selectClauseColumn : selectClauseArray) {
			// First try to find the aliased column name and strip off the column name and the "AS"
			int index;
			// The index must be greater than 0, so a piece that starts with " AS " is not treated
			// as aliased. The match ignores case, but substring is applied to the original text.
			if ((index = selectClauseColumn.toUpperCase().indexOf(" AS ")) > 0) {
				selectClauseColumn = selectClauseColumn.substring(index + " AS ".length());
			} else if ((index = selectClauseColumn.indexOf('.')) > 0) {
				// Strip off the table name prefix
				selectClauseColumn = selectClauseColumn.substring(index + 1);
			}
			strippedSelectClauseBuilder.append(selectClauseColumn)
			.append(", ");
		}
		// Lose the last comma
		strippedSelectClauseBuilder.deleteCharAt(strippedSelectClauseBuilder.length() - 2);
		return strippedSelectClauseBuilder.toString();
	}

	/**
	 * Takes a raw aggregating search and returns a search with aliased columns.
	 * @param search the search to alias
	 * @return the aliased aggregating search
	 */
	public static AggregatingSearch createAggregatingSearchWithAliases(AggregatingSearch search) {
		AggregatingSelectList selectListWithAliases = new AggregatingSelectList();
		
		// bulid full list of used names   
		Set<String> usedNames = retrieveUsedNames(search.getSelectList());
		
		// insert aliases only on aggregating attributes that don't yet have them
		for (AggregatingQueryAttribute attr : search.getSelectList()) {
			selectListWithAliases.add(convertAttribute(attr, usedNames));
		}
		// rebuild the search with all of the original data intact
		return new AggregatingSearch(
				selectListWithAliases,
				search.getFilter(),
				search.getOrderByAttributeName(),
				search.getOrderByDirection(),
				search.getLimit(),
				search.getOffset(),
				search.getScale());
	}
    
	private static Set<String> retrieveUsedNames(AggregatingSelectList selectList) {
		Set<String> names = new HashSet<String>();
		for(AggregatingQueryAttribute attr : selectList) {
			// An attribute with an alias is recorded under its alias rather than its attribute
			// name.
			if(attr.getAlias() != null) {
				names.add(attr.getAlias());
			} else {
				names.add(attr.getAttributeName());
			}
		}
		return names;
	}
	
	private static AggregatingQueryAttribute convertAttribute(AggregatingQueryAttribute attr,
			Set<String> usedNames) {
		
		// Group-by and plain columns keep their name. Only aggregated attributes without an alias
		// get a generated one.
		if(attr.getAggregatingOperation() == AggregatingOperation.GROUP_BY
				|| attr.getAggregatingOperation() == AggregatingOperation.NONE) {
			return attr;
		}
		
		if(attr.getAlias() != null) {
			return attr;
		}
		
		// Tries alias0, alias1, and so on until a name is found that is not already an alias or
		// attribute name in the select list.
		int idx = 0;
		String alias;
		do {
			alias = "alias" + idx++;
		} while(usedNames.contains(alias));
		
		// Records the new alias so that later attributes in the same search never get the same
		// one.
		usedNames.add(alias);
        return new AggregatingQueryAttribute(attr.getAttributeName(), alias, attr.getAggregatingOperation());
	}
	
	/**
	 * Converts defined table, catalog and schema names of JDBCNamedTableDefinition objects to uppercase.
	 * The Iterator is unordered.
	 * @param tableDefinitions the Map to operate on
	 * @return A Map containing upper case tables names and their associated meta-data
	 */
	public static Map<IJDBCTableDefinition, String> toUpper(final Map<IJDBCTableDefinition, String> tableDefinitions) {
		Map<IJDBCTableDefinition, String> newTableDefinitions = new HashMap<IJDBCTableDefinition, String>(tableDefinitions.size());
		
		for (Map.Entry<IJDBCTableDefinition, String> entry : tableDefinitions.entrySet()) {
			IJDBCTableDefinition jdbcTableDefinition = entry.getKey();
			
			// Only named definitions are rebuilt with upper-case names. Others are kept as the
			// same key.
			if (jdbcTableDefinition instanceof JDBCNamedTableDefinition) {
				JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) jdbcTableDefinition;				
				namedTableDefinition = toUpper(namedTableDefinition);
				newTableDefinitions.put(namedTableDefinition, entry.getValue());
			} else {
				newTableDefinitions.put(jdbcTableDefinition, entry.getValue());
			}
		}
		
		return newTableDefinitions;
	}
	
	private static JDBCNamedTableDefinition toUpper(JDBCNamedTableDefinition namedTableDefinition) {
		DataSourceEntityDescription entityDescription = namedTableDefinition.getEntityDescription();
		entityDescription = toUpper(entityDescription);
		// Rebuilds the definition instead of changing it, so the input map's keys are left
		// untouched.
		return new JDBCNamedTableDefinition(namedTableDefinition.getDataProvider(), entityDescription, namedTableDefinition.getTableMetadataBuilder(),
				namedTableDefinition.getFilterToSQL(), namedTableDefinition.getFilterExecutor(), namedTableDefinition.getAggregationExecutor(),
				namedTableDefinition.getColumnHints(), namedTableDefinition.isReadOnly(), namedTableDefinition.isVolatile());
	}
	
	private static DataSourceEntityDescription toUpper(DataSourceEntityDescription entityDescription) {
		DataSourceNamespace namespace = entityDescription.getNamespace();
		namespace = toUpper(namespace);
		String entityName = entityDescription.getEntityName().toUpperCase();
		return new DataSourceEntityDescription(namespace, entityName, entityDescription.getEntityType());
	}
	
	private static DataSourceNamespace toUpper(DataSourceNamespace namespace) {
		String catalog = namespace.getCatalog();
		// Null catalog and schema stay null rather than being replaced.
		if (catalog != null) {
			catalog = catalog.toUpperCase();
		}
		String schema = namespace.getSchema();
		if (schema != null) {
			schema = schema.toUpperCase();
		}
		return new DataSourceNamespace(catalog, schema);
	}
	
	/**
	 * Finds a CoordSys objects that matches the passed SRID
	 * @param srid the EPSG code to match
	 * @return a matching CoordSys object if available
	 */
	public static CoordSys findSRS(int srid) {
		CoordSysFactory csFactory = CoordSysFactory.getDefaultCoordSysFactory();
		// The SRID is looked up as a code in the "epsg" authority.
		return csFactory.getCoordSys("epsg", Integer.toString(srid));
	}
	
	/**
	 * Gets the Product's version
	 * @param connection to the underlying database
	 * @return the major version of the server
	 */
	public static int getProductVersion(Connection connection) {
		try {
			DatabaseMetaData meta = connection.getMetaData();
			return meta.getDatabaseMajorVersion();
		} catch (SQLException ex) {
			throw new DataAccessException(ex.getMessage());
		}
	}
	
	/**
	 * Expands any wildcard in the select list as well as handles wrapping a geometry attribute
	 * with a WKB function.
	 * @param selectList the select list
	 * @param tablemetadata the metadata for the dataset
	 * @param filterToSql the SQL adapter
	 * @return the fully expand list and geometry conversion
	 */
	public static SelectList expandSelectList(SelectList selectList, ITableMetadata tablemetadata,
			FilterToSQL filterToSql) {
		SelectList result = new SelectList();

		// if there is no wildcard then expand the select list ensuring that spatial columns are wrapped
		// in the WKB function
		if (SelectListUtilities.hasWildcards(selectList)) {
			result.addAll(expandWildCardSelectList(selectList, tablemetadata, filterToSql));
		} else {
			AttributeDefinitionCollection attriCollection = tablemetadata.getAttributeDefinitions();
			for (QueryAttribute queryAttribute : selectList) {
				String attrName = queryAttribute.getAttributeName();
				String alias = queryAttribute.getAlias();

				// make sure the wrapping function is wrapping the geometry attributes
				IAttributeDefinition attrDef = attriCollection.get(attrName);
				// Geometry columns are selected through the WKB function. Other columns and names
				// missing from the metadata pass through unchanged.
				if (attrDef != null && attrDef.getDataType().equals(AttributeType.FEATURE_GEOMETRY)) {
					// If NULL aliases are sent into the SQL it is not accepted
					if (alias == null) {
						alias = attrName;
					}
					attrName = filterToSql.toWKBFunction(attrName);
				}
				result.add(new QueryAttribute(attrName, alias));
			}
		}

		return result;
	}

	/*
	 * Checks if the table associated to the sql is a view
	 */
	public static boolean isView(Connection connection, String sql) {
		ResultSet resultSet = JDBCUtilities.executeSelect(connection, sql, null, false);
		try {
			// Any returned row means true. The query's content decides what a view is.
			return resultSet.next();
		} catch (SQLException ex) {
			throw new DataAccessException(ex.getMessage());
		} finally {
			DbUtils.closeQuietly(resultSet);
		}
	}

	/*
	 * Takes the wildcard in the select list and expands it into the full list of attributes,
	 * wrapping geometry attributes in the WKB function.
	 */
	private static List<QueryAttribute> expandWildCardSelectList(SelectList selectList,
			ITableMetadata tablemetadata, FilterToSQL filterToSql) {
		AttributeDefinitionCollection attrDefs = tablemetadata.getAttributeDefinitions();

		List<QueryAttribute> expandedList = new ArrayList<QueryAttribute>();

		for (QueryAttribute attribute : selectList) {
			// Only an entry that is exactly "*" is expanded. Other entries pass through without
			// WKB wrapping.
			if (attribute.getAttributeName().equals("*")) {
				for (IAttributeDefinition attributeDefinition : attrDefs) {
					String name = attributeDefinition.getName();
					// Every attribute expanded from a wildcard shares the wildcard's alias. Only
					// geometry attributes fall back to their own name when that alias is null.
					String alias = attribute.getAlias();
					if (attributeDefinition.getDataType().equals(AttributeType.FEATURE_GEOMETRY)) {
						// If NULL aliases are sent into the SQL it is not accepted
						if (alias == null) {
							alias = name;
						}
						name = filterToSql.toWKBFunction(name);
					}
					expandedList.add(new QueryAttribute(name, alias));
				}
			} else {
				expandedList.add(attribute);
			}
		}

		return expandedList;
	}

	/**
	 * Handles the limit and offset cursor properties. If both cursor properties limit &amp; offset and the SearchExpression limit &amp; offset
	 * are set then the results from the SearchExpression limit &amp; offset are returned between the
	 * cursor properties limit &amp; offset.
	 *
	 * @param cursorProperties the cursor properties holding the paging information
	 * @param limit
	 * @param offset
	 * @param query the target query buffer
	 * @param maxLimit if not {@code null} then used as the LIMIT value when no other limit is given
	 */
	public static void handleLimitOffsetPagination(Map<CursorProperties, Object> cursorProperties, Integer limit, Integer offset,
			SQLFragment.Builder query, Long maxLimit) {
		PageInfo pageInfo = PageInfo.getPageInfo(cursorProperties);
		Integer coalescedLimit = determineLimit(limit, pageInfo);
		Integer coalescedOffset = determineOffset(offset, pageInfo);

		Long finalLimit = coalescedLimit != null ? Long.valueOf(coalescedLimit.longValue()) : null;
		// maxLimit only applies when neither the search nor the paging gave a limit. It never
		// shrinks a limit that was given.
		if (finalLimit == null && maxLimit != null) {
			// only apply the max when there is no original value
			finalLimit = maxLimit;
		}

		if (finalLimit != null) {
			query.append(" LIMIT ").append(finalLimit.longValue());
		}

		// Without this offset the query would always return the first page, whatever the page
		// start.
		if (coalescedOffset != null) {
			query.append(" OFFSET ").append(coalescedOffset.intValue());
		}
	}

	/*
	 * Determines the limit of records to return taking paging information into account
	 */
	private static Integer determineLimit(Integer limit, PageInfo pageInfo) {
		if (pageInfo == null) {
			return limit;
		}
		if (limit == null) {
			 // With paging but no search limit, one full page of records is returned.
			 return pageInfo.getRecordsPerPage();
		}
		// Clips the search limit to the page's end and then makes it relative to the page start. A
		// negative result becomes 0. Example: limit 50, page end 40, start 20 gives min(50,40)-20
		// = 20 rows.
		return Math.max(0, Math.min(limit, pageInfo.getEndIndex()) - pageInfo.getStartIndex());
	}

	/*
	 * Determines the offset of records to return taking paging information into account
	 */
	private static Integer determineOffset(Integer offset, PageInfo pageInfo) {
		if (pageInfo == null) {
			return offset;
		}
		if (offset == null) {
			// With paging but no search offset, the query starts at the first record of the page.
			return pageInfo.getStartIndex();
		}
		// The search offset counts from the start of the page, so the two are added. Example: page
		// start 20 and offset 5 give OFFSET 25.
		return pageInfo.getStartIndex() + offset;
	}
	
	/**
	 * Determines whether the AggregatingSearch only has a MBR aggregation.
	 * 
	 * @param search The AggregatingSearch to introspect.
	 * @return <code>true</code> if the aggregating selectlist has only one element with operation MBR, <code>false</code> otherwise.
	 */
	public static boolean hasOnlyMBR(AggregatingSearch search) {
		// True only for a select list of exactly one entry, and that entry is an MBR.
		return hasMBR(search) && search.getSelectList().size() == 1;
	}
	
	/**
	 * Determines whether the AggregatingSearch has an MBR aggregation.
	 * 
	 * @param search The AggregatingSearch to introspect.
	 * @return <code>true</code> if the AggregatingSearch has an MBR aggregation, <code>false</code> otherwise.
	 */	
	public static boolean hasMBR(AggregatingSearch search) {
		AggregatingSelectList aggregatingSelectList = search.getSelectList();
		for (AggregatingQueryAttribute aggregatingQueryAttribute : aggregatingSelectList) {
			if (aggregatingQueryAttribute.getAggregatingOperation() == AggregatingOperation.MBR) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines whether the AggregatingSearch has an MBR or Centroid aggregation.
	 * 
	 * @param search The AggregatingSearch to introspect.
	 * @return <code>true</code> if the AggregatingSearch has an MBR or Centroid aggregation, <code>false</code> otherwise.
	 */	
	public static boolean hasMBROrCentroid(AggregatingSearch search) {
		AggregatingSelectList aggregatingSelectList = search.getSelectList();
		for (AggregatingQueryAttribute aggregatingQueryAttribute : aggregatingSelectList) {
			if (aggregatingQueryAttribute.getAggregatingOperation() == AggregatingOperation.MBR ||
					aggregatingQueryAttribute.getAggregatingOperation() == AggregatingOperation.MBR_CENTROID) {
				return true;
			}
		}
		return false;
	}	
	
	public static boolean isVolatile(IJDBCTableDefinition tableDefinition) {
		if (tableDefinition instanceof IHasVolatility) {
			return ((IHasVolatility)tableDefinition).isVolatile();
		} else {
			// Definitions that cannot report volatility are treated as volatile.
			return true;
		}		
	}
	
	/**
	 * Adds null ordering to the orderby clause guaranteeing a mapinfo compatible ordering behaviour
	 * @param selectClause
	 * @param orderBy
	 * @return the adjusted order by phrase, or {@code null} if orderBy is {@code null}
	 */
	public static String adjustNulls(String selectClause, String orderBy) {
		if (orderBy == null) {
			return null;
		}
		// Splits on whitespace. The first token is taken as the column and the last as the
		// direction, so "name DESC" gives column "name" and direction "DESC".
		String[] orderByElements = orderBy.trim().split("\\s+");
		String orderByColumnName = orderByElements[0];
		String orderByDirection = orderByElements[orderByElements.length - 1];
		// In a multi-column order by such as "a,b desc", only the first column gets the null
		// ordering.
		orderByColumnName = orderByColumnName.split(",")[0];
		orderByColumnName = removeAliasAndUseColumnName(orderByColumnName, selectClause);
		String orderByPhrase;
		// Descending order puts nulls first (key 0). Any other direction puts nulls last (key 1).
		// The CASE key is placed ahead of the original order by so it sorts first.
		if (orderByDirection.toLowerCase().contains("desc")) {
			orderByPhrase = " case when " + orderByColumnName + " is null then 0 else 1 end, " + orderBy;
		} else { // default direction will be ordered ascending
			orderByPhrase = " case when " + orderByColumnName + " is null then 1 else 0 end, " + orderBy;
		}
		return orderByPhrase;
	}
	
	private static String removeAliasAndUseColumnName(String orderByColumn, String selectClause) {
		String[] selectColumns = selectClause.split(",");
		String alias = null;
		for (String selectColumn : selectColumns) {
			// Only an upper-case " AS " with single spaces counts as an alias separator here. The
			// text on either side is kept as it is, spaces included.
			String[] columnNameAndAlias = selectColumn.split(" AS ");
			if (columnNameAndAlias.length > 1) {
				// alias keeps its last value across columns that have no " AS ". Such a column can
				// therefore match the previous alias and be returned in its place.
				alias = columnNameAndAlias[1];
			} 
			if (orderByColumn.equals(alias)) {
				orderByColumn = columnNameAndAlias[0];
				break;
			}
		}
		return orderByColumn;
	}	
	
	/**
	 * This is to workout if ColumnHint suggests that the index should be hashed or not
	 * There is assumption that ColumnHint list contains only one precision
	 * @param hints
	 * @return the first ColumnHint with a precision, or {@code null} if there is none
	 */
	public static ColumnHint getGeohashIndexColumnHint(List<ColumnHint> hints) {
		if (hints == null || hints.isEmpty()) {
			return null;
		}
		for (ColumnHint columnHint : hints) {
			// Returns the first hint that has a precision. Any later ones are ignored.
			if (columnHint.getPrecision() != null) {
				return columnHint;
			}
		}
		return null;
	}
}
