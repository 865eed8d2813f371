package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCDataProviderRuntimeException;
import com.zalberio.midev.dp.jdbc.JDBCResultSetCursor;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.xy.XYTable;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.NullAttributeValue;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.feature.util.PrimaryKeyUtilities;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.SelectListUtilities;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.AttributeDefinitionUtilities;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class provides some utility functions for the JDBC data provider.
 * This utility functions are used in TableDefinition or TableMetadata part of the JDBC data provider.
 */
public final class JDBCUtilities
{
    /** Logger instance. */
    private static final Logger LOG = Logger.getInstance(JDBCUtilities.class);

    public static final String MD_COLUMNINDEX = "COLUMNINDEX";

    public static final String MD_TYPENAME = "TYPENAME";

    public static final String MD_SQLTYPE = "SQLTYPE";

    private static final String JDBC_FORMAT = "yyyy-MM-dd";

    /**
     * Default, private constructor.
     */
    private JDBCUtilities()
    {
    }

    /**
     * Returns true if the table exists in the database with exactly the given name.
     * @param connection A valid JDBC connection
     * @param entity The table to validate
     * @return True if the table definition represents a table currently present in the database
     */
    public static boolean tableExists(Connection connection, DataSourceEntityDescription entity)
    {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("entity", entity);

        assertTable(entity);

        DataSourceNamespace namespace = entity.getNamespace();
        String catalog = getCatalog(namespace,
                connection);
        String schema = getSchema(namespace,
                connection);

        try {
            // The table name is passed as a metadata pattern, so characters such as _ or % may
            // match other tables. Every returned row is checked, and one must equal the name
            // exactly, case included.
            try (ResultSet rs = connection.getMetaData().getTables(catalog, schema, entity.getEntityName(), null)) {
                while (rs.next()) {
                    String actualTableName = rs.getString("TABLE_NAME"); // $NON-NLS-1$
                    if (entity.getEntityName().equals(actualTableName)) {
                        return true;
                    }
                }

                return false;
            }

        } catch (SQLException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Validates that the specified entity is a table.
     * @param entity - the entity. Must not be <null>.
     */
    private static void assertTable(DataSourceEntityDescription entity) {
        // The entity type must be TABLE in any letter case; views and other types are rejected
        // before any metadata query.
        if (!"TABLE".equalsIgnoreCase(entity.getEntityType())) { // $NON-NLS-1$
            throw new MapInfoRuntimeException("Specified entity is not a table: " + entity.getEntityName() + "." + entity.getEntityType()); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
        }
    }

    /**
     * @param table
     * @param rs
     * @param isSQLLite
     * @return List<JDBCColumnSchema>
     */
    public static List<JDBCColumnSchema> getColumnSchema(ResultSet rs,
            DataSourceEntityDescription table, boolean isSQLLite) {

        List<JDBCColumnSchema> columnList = new ArrayList<>();

        try {
            // add columns
            while (rs.next()) {
                // The table name was passed as a metadata pattern, so rows of other tables it
                // matches, such as railXway for rail_way, are skipped.
                if (!table.getEntityName().equals(rs.getString(3))) {
                    continue;
                }

                // Columns are read by position as laid out by DatabaseMetaData.getColumns: 4 is
                // the column name, 5 the SQL type, 6 the type name, 7 the size, 9 the decimal
                // digits and 11 the nullable flag.
                String columnName = rs.getString(4);
                int sqlType = rs.getInt(5);
                String dataType = rs.getString(6);
                int width = rs.getInt(7);
                int decimals = rs.getInt(9);
                // Only the value columnNullable (1) counts as nullable; "unknown" nullability is
                // treated as not nullable.
                boolean nullable = rs.getInt(11) == 1;
                boolean readonly = false; // can't detect readonly with JDBC

                // SQLite reports declared DATETIME and DATE columns with types that do not fit
                // their use, so the type is overridden from the declared type name. Other names
                // keep the driver's SQL type.
                if (isSQLLite) {
                    if ("DATETIME".equalsIgnoreCase(dataType)) {
                        sqlType = Types.TIMESTAMP;
                    } else if ("DATE".equalsIgnoreCase(dataType)) {
                        sqlType = Types.DATE;
                    }
                }

                columnList.add(new JDBCColumnSchema(columnName,
                        sqlType,
                        dataType,
                        width,
                        decimals,
                        nullable,
                        readonly,
                        table));
            }

            // An empty table of columns is only logged, not treated as an error; callers get an
            // empty list.
            if(columnList.isEmpty()) {
                DataSourceNamespace namespace = table.getNamespace();
                LOG.warn("No column found for Catalog=" + namespace.getCatalog() + ", Schema=" + namespace.getSchema() + ", Table=" + table.getEntityName());
            }

        } catch (SQLException e) {
            throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
        }

        return columnList;
    }

    /**
     * Validates that the specified entity is a table and that it exists in the database.
     * @param connection
     * @param entity
     */
    private static void validateTable(Connection connection, DataSourceEntityDescription entity) {
        assertTable(entity);

        if (!tableExists(connection, entity)) {
            throw new JDBCDataProviderRuntimeException("JDBCDP_TableNotFound", // $NON-NLS-1$
                    entity.getEntityName(), entity.getNamespace().getCatalog(), entity.getNamespace().getSchema());
        }
    }

    /**
     * @param connection
     * @param entity
     * @returns the list of schemas for the table
     */
    public static List<JDBCColumnSchema> getTableColumns(Connection connection,
        DataSourceEntityDescription entity)
    {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("table", entity);

        assertTable(entity);
        // validateTable repeats the table-type check and also runs the existence query, so a
        // missing table fails here before any column lookup.
        validateTable(connection, entity);

        DataSourceNamespace namespace = entity.getNamespace();
        String catalog = getCatalog(namespace,
                connection);
        String schema = getSchema(namespace,
                connection);
        String tableName = entity.getEntityName();

        try (ResultSet rs = connection.getMetaData().getColumns(catalog, schema, tableName, null)) {
            return getColumnSchema(rs,
                    entity,
                    isSqlLite(connection));
        } catch (SQLException e) {
            throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * @param connection
     * @param entity
     * @return List<JDBCIndex>
     */
    public static List<JDBCIndex> getTableIndices(Connection connection, DataSourceEntityDescription entity)
    {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("table", entity);

        assertTable(entity);

        List<JDBCIndex> indexList = new ArrayList<>();

        Map<String, IndexInfo> indexInfoMap = new HashMap<>();

        DataSourceNamespace namespace = entity.getNamespace();
        String catalog = getCatalog(namespace, connection);
        String schema = getSchema(namespace, connection);

        // Primary keys (to account for primary indices).
        try (ResultSet rs = connection.getMetaData().getPrimaryKeys(catalog, schema, entity.getEntityName())) {
            List<ColumnInfo> columns = new ArrayList<>();
            // DEFAULT_PK names the primary key index when the driver reports no PK_NAME. All key
            // rows are collected into a single index, and the last non-null PK_NAME read wins.
            String sIndexName = "DEFAULT_PK";
            while (rs.next()) {
                // Primary Key name is optional, and likely null.
                String primaryKeyName = rs.getString("PK_NAME");
                if (primaryKeyName != null) {
                    sIndexName = primaryKeyName;
                }

                String columnName = rs.getString("COLUMN_NAME"); // $NON-NLS-1$
                short ordinal = rs.getShort("KEY_SEQ"); // $NON-NLS-1$
                columns.add(new ColumnInfo(columnName, ordinal));
            }

            if (!columns.isEmpty()) {
                IndexInfo indexInfo = new IndexInfo(sIndexName, true);
                indexInfo.getColumnInfoList().addAll(columns);
                indexInfoMap.put(sIndexName, indexInfo);
            }
        } catch (SQLFeatureNotSupportedException nse) {
            // Silent.
        } catch (SQLException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }

        // Load indices
        Set<String> primaryKeyNames = new HashSet<>(indexInfoMap.keySet());
        try (ResultSet rs = connection.getMetaData().getIndexInfo(catalog, schema, entity.getEntityName(), false, false)) {

            while (rs.next()) {
                // getIndexInfo columns are read by position: 4 is NON_UNIQUE, 6 the index name, 7
                // the type, 8 the ordinal position and 9 the column name.
                short indexType = rs.getShort(7);
                // ignore table statistics
                if (indexType != DatabaseMetaData.tableIndexStatistic) {
                    // NON_UNIQUE is inverted, so true means the index is unique.
                    boolean unique = !rs.getBoolean(4);
                    String indexName = rs.getString(6);
                    short ordinalPosition = rs.getShort(8);
                    String columnName = rs.getString(9);

                    // Rows with no column name, which some drivers report for certain index types,
                    // are skipped.
                    if (columnName != null) {
                        IndexInfo indexInfo = indexInfoMap.get(indexName);

                        // A name already in the map is left untouched, so an index with the same
                        // name as the primary key does not replace or extend it. Every column row
                        // of any other index is added to that index.
                        if (indexInfo == null) {
                            indexInfo = new IndexInfo(indexName, unique);
                            indexInfoMap.put(indexName, indexInfo);
                        }
                        if (!primaryKeyNames.contains(indexName)) {
                            indexInfo.getColumnInfoList().add(new ColumnInfo(columnName, ordinalPosition));
                        }
                    }
                }
            }
        } catch (SQLFeatureNotSupportedException nse) {
            // Silent.
        } catch (SQLException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }

        // convert to index list
        for (IndexInfo indexInfo : indexInfoMap.values()) {

            List<ColumnInfo> columnInfoList = indexInfo.getColumnInfoList();
            Collections.sort(columnInfoList, new Comparator<ColumnInfo>()
                    {
                @Override
                public int compare(ColumnInfo o1, ColumnInfo o2) {
                    // The comparator never returns 0, so ties in ordinal position have no defined
                    // order; positions are expected to be distinct within an index.
                    return o1.getOrdinalPosition() < o2.getOrdinalPosition() ? -1 : 1;
                }

                    });
            List<String> indexFields = new ArrayList<>(columnInfoList.size());
            for (ColumnInfo columnInfo : columnInfoList) {
                indexFields.add(columnInfo.getName());
            }

            indexList.add(new JDBCIndex(indexInfo.getName(), indexInfo.isUnique(), indexFields));
        }

        return indexList;
    }

    /**
     * @param columnHints
     * @return AttributeDefinitionCollection
     */
    public static AttributeDefinitionCollection createAttributeDefinitions(
            List<ColumnHint> columnHints)
    {
        List<IAttributeDefinition> attributeDefinitionList = new ArrayList<>(columnHints.size());

        for (ColumnHint columnHint : columnHints) {
            AttributeType attributeType = columnHint.getAttributeType();

            if (attributeType == null) {
                String type = "";
                // The column's database type name, when recorded under columnDataType, is added to
                // the message to show which type could not be mapped.
                Metadata columnType = columnHint.getMetadata().get("columnDataType");
                if (columnType != null) {
                    type = ": " + columnType.getValue();
                }
                throw new UnsupportedOperationException("Column " + columnHint.getName() + " is of an unsupported type" + type);
            }

            IAttributeDefinition attributeDefinition = null;
            // geometry columns get a Feature Geometry Attribute Definition
            if (attributeType == AttributeType.FEATURE_GEOMETRY) {
                attributeDefinition = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(columnHint.getName(),
                        columnHint.getSpatialInfo(),
                        columnHint.getNullable(),
                        columnHint.getReadOnly(),
                        columnHint.getStyle(),
                        columnHint.getStyleColumn(),
                        columnHint.getMetadata()
                        );
            }
            else {
                attributeDefinition = AttributeDefinitionFactory.createAttributeDefinition(columnHint.getName(),
                        attributeType,
                        columnHint.getNullable(),
                        columnHint.getUnique(),
                        columnHint.getWidth(),
                        columnHint.getDecimals(),
                        columnHint.getReadOnly(),
                        columnHint.getMetadata());
            }

            attributeDefinitionList.add(attributeDefinition);
        }

        return new AttributeDefinitionCollection(attributeDefinitionList);
    }

    /**
     * @param connection
     * @param query - string to execute.
     * @param prepare - indicates if the query should be executed via a Prepared statement. Use of this flag can prevent the
     *            driver from casting to a data type that it supports (such as CHAR). Ordinarily, the value should be
     *            false to ensure the fastest cursor performance.
     * @return ResultSet
     */
    public static ResultSet executeSelect(Connection connection, SQLFragment query, boolean prepare)
    {
        return executeSelect(connection, query.getSQL(), query.getParams(), prepare);
    }

    /**
     * @param connection
     * @param query
     * @param prepare - indicates if the query should be executed via a Prepared statement. Use of this flag can prevent the
     *            driver from casting to a data type that it supports (such as CHAR). Ordinarily, the value should be
     *            false to ensure the fastest cursor performance.
     * @return ResultSet
     */
    public static ResultSet executeSelect(Connection connection, String query, boolean prepare)
    {
        return executeSelect(connection, query, null, prepare);
    }

    /**
     * @param connection
     * @param query
     * @param parameters - parameters to bind; if any are given, a Prepared statement is always used.
     * @param prepare - indicates if the query should be executed via a Prepared statement. Use of this flag can prevent the
     *            driver from casting to a data type that it supports (such as CHAR). Ordinarily, the value should be
     *            false to ensure the fastest cursor performance.
     * @return ResultSet
     */
    public static ResultSet executeSelect(Connection connection, String query,
            List<JDBCBoundParameter> parameters,
            boolean prepare)
    {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("query", query);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SQL Query: " + query);
        }

        // Parameters force a prepared statement even when prepare is false, because a plain
        // Statement cannot bind them. A null or empty parameter list leaves the caller's choice as
        // it is.
        prepare = parameters == null || parameters.isEmpty() ? prepare : true;

        Statement statement = null;
        try {
            ResultSet resultSet;

            if (prepare) {
                statement = connection.prepareStatement(query);
                bindPreparedStatementParams((PreparedStatement) statement, parameters, connection);
                resultSet = ((PreparedStatement) statement).executeQuery();
            }
            else {
                statement = connection.createStatement();
                resultSet = statement.executeQuery(query);
            }

            // The wrapper closes the statement when the result set is closed, so the caller owns
            // the returned result set and must close it; otherwise the statement stays open. If
            // executeQuery throws, the statement is closed before the exception is passed on.
            return new StatementClosingResultSet(resultSet, statement);
        } catch (SQLException se) {
            DbUtils.closeQuietly(statement);
            // Newlines are stripped from the driver message so the exception text stays on one
            // line.
            throw new RuntimeException(replaceAndTrim(se.toString()), se);
        }
    }

    /**
     * @param connection
     * @param query
     * @param resultSetType
     * @param resultSetConcurrency
     * @return ResultSet
     */
    public static ResultSet executeSelect(Connection connection, String query, int resultSetType,
            int resultSetConcurrency) {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("query", query);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SQL Query: " + query);
        }

        try {
            Statement statement = connection.createStatement(resultSetType, resultSetConcurrency);
            ResultSet resultSet = statement.executeQuery(query);
            return new StatementClosingResultSet(resultSet, statement);
        } catch (SQLException se) {
            throw new RuntimeException(replaceAndTrim(se.toString()), se);
        }
    }

    /**
     * @param connection
     * @param query
     * @return int
     */
    public static int executeUpdate(Connection connection, String query) {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("query", query);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SQL Query: " + query);
        }

        try (Statement statement = connection.createStatement()) {
            return statement.executeUpdate(query);
        } catch (SQLException e) {
            LOG.debug("SQL Exception thrown while trying to update table", e);
            throw new RuntimeException(replaceAndTrim(e.toString()), e);
        }
    }

    /**
     * @param connection
     * @param query
     * @param pkMetadata
     * @return PreparedStatement
     */
    public static PreparedStatement createPreparedStatementForInsert(Connection connection, String query,
        PrimaryKeyMetadata pkMetadata) {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("query", query);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating Prepared Statement Query: " + query);
        }

        try {
            if (!connection.getMetaData().supportsGetGeneratedKeys()) {
                return connection.prepareStatement(query);
            }
            // Key column names are requested only for read-only keys, so the driver returns the
            // values the database generated after the insert. Other keys are supplied by the
            // caller and need no retrieval.
            if (PrimaryKeyUtilities.isKeyReadOnly(pkMetadata)) {
                String[] pkColumns = getKeyColumnNames(pkMetadata);

                return connection.prepareStatement(query, pkColumns);
            }

            return connection.prepareStatement(query);
        } catch (SQLException e) {
            LOG.debug("SQL Exception thrown while creating PreparedStatement", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * @param connection
     * @param query
     * @return PreparedStatement
     */
    public static PreparedStatement createPreparedStatement(Connection connection, String query) {
        ArgumentValidator.assertNotNullReference("connection", connection);
        ArgumentValidator.assertNotNullReference("query", query);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Creating Prepared Statement Query: " + query);
        }

        try {
            return connection.prepareStatement(query);
        } catch (SQLException e) {
            LOG.debug("SQL Exception thrown while creating PreparedStatement", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Bind values to a prepared statement
     * @param pstm
     * @param parameters
     * @param connection
     */
    public static void bindPreparedStatementParams(PreparedStatement pstm,
            List<JDBCBoundParameter> parameters, Connection connection) {
        if (parameters == null) {
            return;
        }

        int paramCount = parameters.size();
        boolean bHasParameters = (paramCount > 0);

        if (bHasParameters) {
            int paramIdx = 0;
            for (JDBCBoundParameter param : parameters) {
                // paramIdx never goes above paramCount inside this loop, so this early return is
                // never taken. Binding indexes are 1-based: paramIdx is incremented before use, so
                // the first parameter binds at 1.
                if (paramIdx > paramCount) {
                    return;
                }
                paramIdx++;
                IAttributeValueHandler handler = param.getHandler();
                // A parameter with a handler is bound only by that handler. The handler must
                // implement IJDBCCustomTypeHandler; any other handler type is rejected and no
                // built-in binding is tried.
                if (handler != null) {
                    if (handler instanceof IJDBCCustomTypeHandler) {
                        IJDBCCustomTypeHandler jdbcTypeHandler = (IJDBCCustomTypeHandler) handler;
                        jdbcTypeHandler.bind(param,
                                pstm,
                                paramIdx,
                                connection);
                    }
                    else {
                        throw new UnsupportedOperationException();
                    }
                }
                else {
                    AttributeType attrType = param.getDataType();
                    // The SQL type is looked up before the null check so that setNull gets a type
                    // code for the parameter's attribute type.
                    int sqlType = SQLAttributeTypeMap.getSQLType(attrType);

                    try {
                        if (param.isNull()) {
                            pstm.setNull(paramIdx, sqlType);
                        }
                        else {
                            switch (attrType) {
                                case BINARY:
                                    pstm.setBytes(paramIdx, param.getBinary());
                                    break;
                                case BOOLEAN:
                                    pstm.setBoolean(paramIdx, param.getBoolean());
                                    break;
                                case BYTE:
                                    pstm.setByte(paramIdx, param.getByte());
                                    break;
                                case CHAR:
                                    pstm.setString(paramIdx, String.valueOf(param.getChar()));
                                    break;
                                case DATE:
                                    MIDate miDate = param.getDate();
                                    // The date goes through its yyyy-MM-dd text form, the only
                                    // format java.sql.Date.valueOf accepts. For example, a date
                                    // printed as 2020-03-05 becomes that calendar day without a
                                    // time-zone shift.
                                    java.sql.Date sqlDate = java.sql.Date.valueOf(miDate.toString(JDBC_FORMAT));
                                    pstm.setDate(paramIdx, sqlDate);
                                    break;
                                case DATE_TIME:
                                    MIDateTime miDateTime = param.getDateTime();
                                    Timestamp timestamp = new Timestamp(miDateTime.getTimeInMilliSeconds());
                                    // Bind using a UTC calendar.
                                    pstm.setTimestamp(paramIdx, timestamp, Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                                    break;
                                case DBASE_DECIMAL:
                                // DBASE_DECIMAL is bound as a double, so decimal values go through
                                // binary floating point.
                                case DOUBLE:
                                    pstm.setDouble(paramIdx, param.getDouble());
                                    break;
                                case FLOAT:
                                    pstm.setFloat(paramIdx, param.getFloat());
                                    break;
                                case INTEGER:
                                    pstm.setInt(paramIdx, param.getInt());
                                    break;
                                case LONG_INTEGER:
                                    pstm.setLong(paramIdx, param.getLong());
                                    break;
                                case SHORT_INTEGER:
                                    pstm.setShort(paramIdx, param.getShort());
                                    break;
                                case STRING:
                                    pstm.setString(paramIdx, param.getString());
                                    break;
                                case TIME:
                                    // Provide a 'default' time zone, just as above.
                                    pstm.setTime(paramIdx, new Time(param.getTime().getTimeInMilliSeconds()), Calendar.getInstance(TimeZone.getTimeZone("UTC")));
                                    break;
                                default:
                                    throw new UnsupportedOperationException();
                            }
                        }
                    } catch (SQLException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    /**
     * getSchema
     * @param namespace
     * @param connection
     * @return String
     */
    public static String getSchema(DataSourceNamespace namespace, Connection connection)
    {
        String schema = null;

        try {
            if (namespace == null) {
                return connection.getSchema();
            }
            schema = namespace.getSchema();
            // A non-empty namespace schema is always used. An empty or null one is returned as it
            // is, except on Oracle, where the connection's current schema is used instead. On
            // other databases a null schema in metadata calls means the schema is not used to
            // narrow the search.
            if (!StringUtils.isEmpty(schema) || !isOracle(connection)) {
                return schema;
            }
            return connection.getSchema();
        } catch (SQLException e) {
            throw new JDBCDataProviderRuntimeException(schema, e);
        }
    }

    /**
     * @param namespace
     * @param connection
     * @return String
     */
    public static String getCatalog(DataSourceNamespace namespace, Connection connection)
    {
        try {
            if (namespace == null) {
                return connection.getCatalog();
            }

            String catalog = namespace.getCatalog();
            // Only a null catalog falls back to the connection's catalog; an empty string is kept
            // and passed on as given.
            return catalog == null ? connection.getCatalog() : catalog;

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Create a combined ColumnHint List for a group of tables
     */
    private static List<ColumnHint> createCombinedColumnHintList(TableSpecificationList tableSpecifications, List<ITable> tableList)
    {
        List<ColumnHint> newColumnHinList = new ArrayList<>();

        // Table list and specification list are walked in step by index, so both must be the same
        // size and in the same order.
        for (int i = 0; i < tableList.size(); i++) {
            IDataSourceTable baseTable = tableList.get(i).getBaseTable();
            IJDBCTableMetadata metadata = (IJDBCTableMetadata) baseTable.getMetadata();
            List<ColumnHint> columnHintList = metadata.getColumnHints();

            String alias = tableSpecifications.get(i).getAlias();
            for (ColumnHint column : columnHintList) {
                // Combined names are prefixed with the alias, or the table name if no alias is
                // given. For example, column NAME in a table aliased c becomes c.NAME, so columns
                // from different tables stay apart.
                ColumnHint newColumnHint = createColumnHint(alias == null ? tableSpecifications.get(i).getTable() : alias, column);
                newColumnHinList.add(newColumnHint);
            }
        }
        return newColumnHinList;

    }

    /**
     * Create a combined ColumnHint for a group of tables
     */
    private static ColumnHint createColumnHint(String alias, ColumnHint column)
    {
        //${table}.${column}
        ColumnHint newColumnHint = new ColumnHint(alias + "." + column.getName());

        newColumnHint.setAttributeType(column.getAttributeType());
        newColumnHint.setNullable(column.getNullable());
        newColumnHint.setUnique(column.getUnique());
        newColumnHint.setWidth(column.getWidth());
        newColumnHint.setDecimals(column.getDecimals());
        newColumnHint.setReadOnly(column.getReadOnly());
        newColumnHint.setDefaultView(column.getDefaultView());
        newColumnHint.setExtents(column.getExtents());
        newColumnHint.setSpatialInfo(column.getSpatialInfo());
        newColumnHint.setStyle(column.getStyle());
        newColumnHint.setStyleColumn(column.getStyleColumn());
        newColumnHint.setStyleType(column.getStyleType());

        return newColumnHint;
    }

    /**
     * Create a combined AttributeDefinitionCollection for a group of tables
     */
    public static List<IAttributeDefinition> createAttributeDefinitionCollection(
            TableSpecificationList tabList, List<ITable> tableList)
    {
        //TODO: Handle Duplicate elements with in tabList.
        List<IAttributeDefinition> combinedAttributeDefinitionList = new ArrayList<>();

        for (int i = 0; i < tableList.size(); i++) {

            String alias = tabList.get(i).getAlias();
            if (alias == null) {
                alias = tabList.get(i).getTable();
            }

            ITable tab = tableList.get(i);
            ITableMetadata metadata = tab.getMetadata();
            AttributeDefinitionCollection collection = metadata.getAttributeDefinitions();

            for (IAttributeDefinition attributeDefinition : collection) {
                IAttributeDefinition newAttributeDefinition = AttributeDefinitionFactory.createAttributeDefinition(attributeDefinition,
                        alias + "." + attributeDefinition.getName());
                combinedAttributeDefinitionList.add(newAttributeDefinition);
            }
        }
        return combinedAttributeDefinitionList;
    }

    /**
     * Check whether join search is supported on a table group.
     */
    public static boolean supportsJoinSearch(List<IDataSourceTable> tables)
    {
        for (IDataSourceTable table : tables) {
            if (table instanceof XYTable) {
                return false;
            }
        }

        return true;
    }

    /**
     * Execute the query on a table group; the search can be a FilterSearch or an AggregatingSearch.
     */
    public static ICursor executeSearch(ISearch search,
            TableSpecificationList tableSpecifications,
            Map<CursorProperties, Object> cursorProperties,
            List<ITable> tableList,
            IAggregationExecutor aggregatingExecutor,
            IFilterExecutor filterExecutor,
            Connection connection,
            IJDBCDataSource dataSource)
    {
        List<ColumnHint> columnHintList = createCombinedColumnHintList(tableSpecifications, tableList);
        List<IAttributeDefinition> combinedAttributeDefinitionList = createAttributeDefinitionCollection(tableSpecifications, tableList);
        AttributeDefinitionCollection attributeDefinitionCollection = new AttributeDefinitionCollection(combinedAttributeDefinitionList);
        Map<IJDBCTableDefinition, String> jdbcTabDefinitionMap = new HashMap<>();

        for (int i = 0; i < tableSpecifications.size(); i++) {
            TableSpecification tableSpecification = tableSpecifications.get(i);
            String alias = tableSpecification.getAlias();
            if (alias == null) {
                alias = tableSpecification.getTable();
            }
            // The map is keyed by table definition, so the same definition listed twice keeps only
            // the last alias.
            jdbcTabDefinitionMap.put((IJDBCTableDefinition) tableList.get(i).getDefinition(), alias);
        }

        IJDBCTableMetadata metadata = new JDBCTableMetadata(true, Collections.emptySet(),
                Collections.emptyList(), attributeDefinitionCollection,
                Collections.emptyMap(), null, Collections.emptyMap(), columnHintList, false, null);

        ResultSet rs;
        IFeatureMetadata fields;
        if (search instanceof AggregatingSearch) {
            AggregatingSearch aggregatingSearch = (AggregatingSearch) search;
            rs = aggregatingExecutor.execute(connection, jdbcTabDefinitionMap,
                    metadata, aggregatingSearch, cursorProperties);

            // Aggregate column hints are quoted with the first table's FilterToSQL; the table list
            // must not be empty.
            IJDBCTableDefinition tableDef = (IJDBCTableDefinition) tableList.get(0).getDefinition();

            // The aggregate hints are appended to the list already handed to the metadata, so they
            // become visible to it after the query has run.
            columnHintList.addAll(createColumnHints(aggregatingSearch, tableDef.getFilterToSQL()));
            fields = new FeatureMetadata(AttributeDefinitionUtilities.filterAttributes(attributeDefinitionCollection, aggregatingSearch));
        }
        else if (search instanceof FilterSearch) {
            FilterSearch filterSearch = (FilterSearch) search;
            // "*" is expanded to the tables' columns, so the query and the result definitions
            // name the same columns in the same order
            if (SelectListUtilities.hasWildcards(filterSearch.getSelectList())) {
                filterSearch = new FilterSearch(SelectListUtilities.expandWildcardAttributes(filterSearch.getSelectList(),
                        attributeDefinitionCollection), filterSearch.getFilter(), filterSearch.getOrderBy(),
                        filterSearch.getOrderByDirection(), filterSearch.getLimit(), filterSearch.getOffset());
            }
            rs = filterExecutor.execute(connection,
                    jdbcTabDefinitionMap,
                    metadata,
                    filterSearch,
                    cursorProperties);
            fields = new FeatureMetadata(AttributeDefinitionUtilities.filterAttributes(
                    attributeDefinitionCollection,
                    filterSearch,
                    null), null);
        }
        else {
            throw new IllegalStateException("Unsupported search: " + search);
        }

        Map<IAttributeDefinition, IAttributeValueHandler> handlers = buildHandlers(dataSource.getAttributeValueHandlerFactory(),
                fields.getAttributeDefinitions());

        return new JDBCResultSetCursor(connection, rs, dataSource, fields, handlers, null);
    }

    /** Get column from SQL result as Int, throwing a runtime exception on failure. */
    public static int getInt(ResultSet rs, int index)
    {
        try {
            return rs.getInt(index);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Get column from SQL result as Long, throwing a runtime exception on failure. */
    public static long getLong(ResultSet rs, int index)
    {
        try {
            return rs.getLong(index);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /** Get column from SQL result as String, throwing a runtime exception on failure. */
    public static String getString(ResultSet rs, int index)
    {
        try {
            return rs.getString(index);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the actual table name based on the namespace, the supplied tableName.
     *
     * @param namespace namespace may be null. If provided, it is used in look up of tables.
     * @param tableName must be specified if namespace is null and meta-data does NOT provide catalog/schema.
     * @param ignoreCase indicates if the tableName can be specified in a different case to the
     * actual name of the table.
     *
     * @returns table name
     */
    public static String getActualTableName(Connection connection, DataSourceNamespace namespace, String tableName,
        boolean ignoreCase)
    {
        String actualTableName = null;

        String catalog = getCatalog(namespace,
                connection);
        String schema = getSchema(namespace,
                connection);

        // Every table in the catalog and schema is listed rather than filtered by name, so a
        // case-insensitive match can be found. The first match in driver order wins.
        try (ResultSet rs = connection.getMetaData().getTables(catalog, schema, null, null)) {
            actualTableName = getStringValue(rs, "TABLE_NAME", tableName, ignoreCase);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }

        if (actualTableName == null) {
            LOG.debug(tableName + " not found");
            throw new JDBCDataProviderRuntimeException("JDBCDP_TableNotFound", tableName, catalog, schema); // $NON-NLS-1$
        }

        return actualTableName;
    }

    public static boolean isMySql(Connection conn) {
        try {
            return "MySQL".equals(conn.getMetaData().getDatabaseProductName());
        }
        catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static boolean isOracle(Connection conn) {
        try {
            return "Oracle".equals(conn.getMetaData().getDatabaseProductName());
        }
        catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * @param conn
     * @return true if the database product is SQLite
     * @throws SQLException
     */
    public static boolean isSqlLite(Connection conn) throws SQLException
    {
        return "SQLite".equalsIgnoreCase(conn.getMetaData().getDatabaseProductName());
    }

    /**
     * Returns the first value of the given column that matches the given value
     * (optionally ignoring case), or null if there is none.
     */
    public static String getStringValue(ResultSet rs,
                                   String columnName,
                                   String value,
                                   boolean ignoreCase)
        throws SQLException
    {
        String actualValue = null;

        while (rs.next()) {
            String schemaValue = rs.getString(columnName);
            // A null value in the column throws a NullPointerException here. An exact match stops
            // the scan even if an earlier row matched case-insensitively, but only when it comes
            // first; the first row that matches either way wins.
            if (schemaValue.equals(value)) {
                actualValue = schemaValue;
                break;
            } else if (ignoreCase == true
                    && schemaValue.equalsIgnoreCase(value)) {
                actualValue = schemaValue;
                break;
            }
        }

        return actualValue;
    }

    /**
     * @param conn
     * @return SubtringFunction (SUBSTRING or SUBSTR)
     */
    public static String getSubstringFunction(Connection conn)
    {

        String substrFunc = "SUBSTRING";
        try {
            DatabaseMetaData metadata = conn.getMetaData();
            // SQLite is detected from the URL and always gets SUBSTR without querying its string
            // function list.
            if (metadata.getURL().toLowerCase().startsWith("jdbc:sqlite")) {
                return "SUBSTR";
            }
            String stringFunctions = metadata.getStringFunctions().toUpperCase();
            List<String> stringFunctionList = Arrays.asList(stringFunctions.split(","));

            LOG.debug("Finding Substring function - " + stringFunctions);

            // Check SUBSTRING is available in support list
            if (!stringFunctionList.contains("SUBSTRING")
                    && stringFunctionList.contains("SUBSTR")) {
                substrFunc = "SUBSTR";
            }

        }
        catch (SQLException ex) {
            LOG.debug("Finding Substring function - " + ex.getMessage(), ex);
        }

        return substrFunc;
    }

    /**
     * Returns a list of column hints given a result set.
     * @param rs Result set to construct column hints with
     * @return List of column hints for the result set metadata
     */
    public static List<ColumnHint> createColumnHints(ResultSet rs)
    {
        List<ColumnHint> columnHints = new ArrayList<>();

        try {
            ResultSetMetaData metadata = rs.getMetaData();
            int columnCount = metadata.getColumnCount();

            for (int i = 1; i <= columnCount; i++) {
                String columnName = metadata.getColumnName(i);
                int columnType = metadata.getColumnType(i);
                String columnTypeName = metadata.getColumnTypeName(i);
                AttributeType type = SQLAttributeTypeMap.getAttributeType(columnType, columnTypeName);

                ColumnHint columnHint = new ColumnHint(columnName);
                columnHint.setNullable(metadata.isNullable(i) == ResultSetMetaData.columnNullable);
                columnHint.setReadOnly(true);
                columnHint.setUnique(false);
                // Width stays 0 unless the column maps to STRING, where the display size is used.
                columnHint.setWidth(0);
                // Decimals take the column scale, the number of digits after the decimal point.
                columnHint.setDecimals(metadata.getScale(i));
                columnHint.getMetadata().put("columnDataType", columnTypeName);

                if (type != null) {
                    columnHint.setAttributeType(type);
                    if (type == AttributeType.STRING) {
                        columnHint.setWidth(metadata.getColumnDisplaySize(i));
                    }
                }

                columnHints.add(columnHint);
            }

            return columnHints;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a list of column hints for an aggregating search
     */
    public static List<ColumnHint> createColumnHints(AggregatingSearch search, FilterToSQL filterToSQL)
    {
        List<ColumnHint> columnHints = new ArrayList<>();

        for (AggregatingQueryAttribute attribute : search.getSelectList()) {
            // Only COUNT_ALL and COUNT_DISTINCT produce hints; other aggregate operations add
            // none.
            switch (attribute.getAggregatingOperation()) {
                case COUNT_ALL:
                    String name = attribute.getAlias();
                    if (name == null) {
                        // Without an alias the hint name has to match the column label the
                        // database generates, for example COUNT("POP") when the quoted identifier
                        // is "POP"; a different label would not line up with the result columns.
                        name = "COUNT(" + filterToSQL.quoteIdentifier(attribute.getAttributeName()) + ")";
                    }

                    columnHints.add(createColumnHint(name));
                    break;
                case COUNT_DISTINCT:
                    name = attribute.getAlias();
                    if (name == null) {
                        name = "COUNT(DISTINCT(" + filterToSQL.quoteIdentifier(attribute.getAttributeName()) + "))";
                    }

                    columnHints.add(createColumnHint(name));
                    break;
            }
        }

        return columnHints;
    }

    /**
     * @param pkMetadata
     * @return the names of the primary key columns
     */
    private static String[] getKeyColumnNames(PrimaryKeyMetadata pkMetadata)
    {
        List<IAttributeDefinition> attdefs = pkMetadata.getAttributes();
        String[] primaryColumns = new String[attdefs.size()];

        for (int i = 0; i < primaryColumns.length; i++) {
            primaryColumns[i] = attdefs.get(i).getName();
        }

        return primaryColumns;
    }

    /**
     * For a given column create a column hint, this is used when a column is part of
     * select expressions within aggregate select.
     * @param name
     * @return
     */
    private static ColumnHint createColumnHint(String name)
    {
        ColumnHint columnHint = new ColumnHint(name);
        columnHint.setAttributeType(AttributeType.INTEGER);
        columnHint.setDecimals(0);
        columnHint.setNullable(true);
        columnHint.setReadOnly(false);
        // Width -1 marks the count column as having no fixed width.
        columnHint.setWidth(-1);
        columnHint.setUnique(false);

        return columnHint;
    }

    /**
     * @param feature - Feature to pull values from.
     * @param attributeValueHandlerFactory - Factory which creates handlers. These handlers Bind parameters to
     * specific database types. Handlers may be null but this factory may not.
     * @param isXY - indicates if the database table is an XY table. Used in logic which handles Feature Geometry.
     * @param mapCatalogDefaultStyle - A Style associated with a map.
     * @return A list of bound parameters.
     */
    public static List<JDBCBoundParameter> getJDBCBoundParameters(IFeature feature,
            IAttributeValueHandlerFactory attributeValueHandlerFactory,
            boolean isXY,
            IStyle mapCatalogDefaultStyle,
            IStyle featureDefaultStyle,
            ITableMetadata tableMetadata,
            boolean appendPrimaryKeyColumns)
    {
        List<JDBCBoundParameter> parameters = new ArrayList<>();

        FeatureAttributeValue fav = new FeatureAttributeValue();

        // attributeIndex follows the iteration order of the feature's attribute definitions.
        // Parameters are emitted in that same order, and a geometry on an XY table adds two of
        // them, so the SQL placeholders must be built from the same ordering.
        int attributeIndex = 0;

        //  Add bindings for every attribute of the feature.
        for (IAttributeDefinition def : feature.getMetadata().getAttributeDefinitions()) {
            fav.set(feature, attributeIndex);
            parameters.addAll(getJDBCBoundParameter(fav,
                    def,
                    attributeValueHandlerFactory,
                    isXY,
                    mapCatalogDefaultStyle,
                    featureDefaultStyle,
                    tableMetadata));

            attributeIndex++;
        }

        // Key parameters are appended after all attribute parameters. This fits statements such as
        // an UPDATE whose WHERE clause on the key comes after the SET list.
        if (appendPrimaryKeyColumns) {
            parameters.addAll(getJDBCBoundParametersForPrimaryKey(feature,
                    attributeValueHandlerFactory,
                    isXY,
                    mapCatalogDefaultStyle,
                    featureDefaultStyle,
                    tableMetadata));
        }

        return parameters;
    }

    /**
     * @param feature - Feature to pull values from.
     * @param attributeValueHandlerFactory - Factory which creates handlers. These handlers Bind parameters to
     * specific database types. Handlers may be null but this factory may not.
     * @param isXY - indicates if the database table is an XY table. Used in logic which handles Feature Geometry.
     * @param mapCatalogDefaultStyle - A Style associated with a map.
     * @return A list of bound parameters.
     */
    public static List<JDBCBoundParameter> getJDBCBoundParametersForPrimaryKey(IFeature feature,
            IAttributeValueHandlerFactory attributeValueHandlerFactory,
            boolean isXY,
            IStyle mapCatalogDefaultStyle,
            IStyle featureDefaultStyle,
            ITableMetadata tableMetadata)
    {
        return getJDBCBoundParametersForPrimaryKey(feature.getKey(),
                attributeValueHandlerFactory,
                isXY,
                mapCatalogDefaultStyle,
                featureDefaultStyle,
                tableMetadata);
    }

    /**
     * @param key - Key to pull values from.
     * @param attributeValueHandlerFactory - Factory which creates handlers. These handlers Bind parameters to
     * specific database types. Handlers may be null but this factory may not.
     * @param isXY - indicates if the database table is an XY table. Used in logic which handles Feature Geometry.
     * @param mapCatalogDefaultStyle - A Style associated with a map.
     * @return A list of bound parameters.
     */
    public static List<JDBCBoundParameter> getJDBCBoundParametersForPrimaryKey(IKey key,
            IAttributeValueHandlerFactory attributeValueHandlerFactory,
            boolean isXY,
            IStyle mapCatalogDefaultStyle,
            IStyle featureDefaultStyle,
            ITableMetadata tableMetadata)
    {
        // The key is normalised against the table's primary key metadata before being split into
        // values. The i-th value is then paired with the i-th primary key definition, so both
        // lists must have the same order and length.
        key = PrimaryKeyUtilities.fixKey(key,
                tableMetadata.getPrimaryKeyMetadata());
        List<IAttributeValue> keyValues = PrimaryKeyUtilities.toAttributeValues(key,
                tableMetadata.getPrimaryKeyMetadata().getAttributes());
        int index = 0;
        List<JDBCBoundParameter> parameters = new ArrayList<>();
        for (IAttributeValue val : keyValues) {
            IAttributeDefinition def = tableMetadata.getPrimaryKeyMetadata().getAttributes().get(index);
            parameters.addAll(getJDBCBoundParameter(val,
                    def,
                    attributeValueHandlerFactory,
                    isXY,
                    mapCatalogDefaultStyle,
                    featureDefaultStyle,
                    tableMetadata));
            index++;
        }
        return parameters;
    }

    /**
     * @param value - the value.
     * @param attributeDefinition - the type of value always from the feature otherwise cast exceptions can occur.
     * @param attributeValueHandlerFactory - Factory which creates handlers. These handlers Bind parameters to specific database types.
     * Handlers may be null but this factory may not.
     * @param isXY - indicates if the database table is an XY table. Used in logic which handles Feature Geometry.
     * @param mapCatalogDefaultStyle - A Style associated with a map.
     * @param featureDefaultStyle
     * @param tableMetadata
     * @return A list of bound parameters.
     */
    static List<JDBCBoundParameter> getJDBCBoundParameter(IAttributeValue value,
            IAttributeDefinition attributeDefinition,
            IAttributeValueHandlerFactory attributeValueHandlerFactory,
            boolean isXY,
            IStyle mapCatalogDefaultStyle,
            IStyle featureDefaultStyle,
            ITableMetadata tableMetadata)
    {
        // The table's definition is looked up by the feature attribute's name. It is used to pick
        // the handler and, for geometry, the target coordinate system, while the switch goes by
        // the feature's declared type.
        IAttributeDefinition tableAttDefinition = tableMetadata.getAttributeDefinitions().get(attributeDefinition.getName());
        switch (attributeDefinition.getDataType()) {
            case FEATURE_GEOMETRY:

                // An XY table stores a point as two DOUBLE columns, so one geometry attribute
                // expands to two bound parameters, X then Y. The statement must have two
                // placeholders at this position. A null geometry still yields two null parameters
                // so later parameter indexes stay aligned.
                if (isXY) {
                    if (value.isNull()) {
                        return Arrays.asList(
                            new JDBCBoundParameter(new NullAttributeValue(AttributeType.DOUBLE), null),
                            new JDBCBoundParameter(new NullAttributeValue(AttributeType.DOUBLE), null)
                        );
                    }
                    // The geometry is converted into the table column's coordinate system before X
                    // and Y are read. The values bound are therefore in table coordinates, not
                    // feature coordinates.
                    IFeatureGeometry geom = getFeatureGeometry(value, attributeDefinition, tableMetadata.getAttributeDefinitions());


                    // TODO.  Need to handle cases when this is not a point.
                    if(!(geom instanceof IPoint)) throw new JDBCDataProviderRuntimeException("Invalid GeometryType for XY Table: " + geom.getType());
                    return Arrays.asList(
                            new JDBCBoundParameter(new AllType(((IPoint)geom).getX()), null),
                            new JDBCBoundParameter(new AllType(((IPoint)geom).getY()), null)
                        );
                } else {
                    IAttributeValue geom;
                    if (value.isNull()) {
                        geom = new NullAttributeValue(attributeDefinition.getDataType());
                    } else {
                        geom = new AllType(getFeatureGeometry(value, attributeDefinition, tableMetadata.getAttributeDefinitions()));
                    }

                    return Collections.singletonList(new JDBCBoundParameter(geom,
                            attributeValueHandlerFactory.createHandler(tableAttDefinition)));
                }

            case STYLE:

                IAttributeValue styleValue;
                if (value.isNull()) {
                    // A missing feature style falls back to the feature default style. That
                    // default is still stored as NULL when it equals the map catalog default, so
                    // rows only hold styles that differ from the catalog default.
                    if (featureDefaultStyle != null) {

                        if (mapCatalogDefaultStyle != null && featureDefaultStyle.equals(mapCatalogDefaultStyle)) {
                            styleValue = new NullAttributeValue(AttributeType.STYLE);
                        }
                        else {
                            styleValue = new AllType(featureDefaultStyle);
                        }
                    }
                    else {
                        styleValue = new NullAttributeValue(AttributeType.STYLE);
                    }
                }
                else {
                    IStyle featStyle = value.getStyle();

                    // If the styles are the same then pass up a NULL.
                    if (mapCatalogDefaultStyle != null && featStyle.equals(mapCatalogDefaultStyle)) {
                        styleValue = new NullAttributeValue(AttributeType.STYLE);
                    }
                    else {
                        // Otherwise pass up the feature style
                        styleValue = new AllType(featStyle);
                    }
                }

                return Collections.singletonList(new JDBCBoundParameter(styleValue,
                        attributeValueHandlerFactory.createHandler(tableAttDefinition)));

            case FEATURE_COLLECTION:
            case MULTIFEATURE_COLLECTION:
            case RASTER:

                // Not supported
                throw new UnsupportedOperationException("Insert of type : " + attributeDefinition.getDataType());
            default:

                // Perform NULL Or AllType handling here (as opposed to within the parameter), so that the
                // attribute value handler gets as much information as possible.
                if (value.isNull()) {
                    value = new NullAttributeValue(attributeDefinition.getDataType());
                }
                else {
                    // A non-null value is copied before binding, so later changes to the feature
                    // do not reach the bound parameter.
                    value = value.getCopy();
                }

                return Collections.singletonList(new JDBCBoundParameter(value,
                        attributeValueHandlerFactory.createHandler(tableAttDefinition)));

        }
    }

    /**
     * Helper Method to extract a feature geometry from a value, converted to the coordinate system
     * of the matching table column.
     */
    private static IFeatureGeometry getFeatureGeometry(IAttributeValue value, IAttributeDefinition featureAttDef, AttributeDefinitionCollection tableAttDefCollection) {
        IGeometryAttributeDefinition tableAttDefinition = (IGeometryAttributeDefinition) tableAttDefCollection.get(featureAttDef.getName());
        return GeometryUtilities.convertIfNecessary(value.getFeatureGeometry(), tableAttDefinition.getSpatialInfo().getCoordSys());
    }

    public static boolean isAutoGeneratedKeysSupported(Connection conn,
            IDataSourceTable m_dataSourceTable) {
        boolean isGeneratedKeysSupported;
        try {
            isGeneratedKeysSupported = conn.getMetaData().supportsGetGeneratedKeys();
        } catch (SQLException ex) {
            throw new JDBCDataProviderRuntimeException(ex.getLocalizedMessage(), ex);
        }
        ITableMetadata dataSourceTableMetadata = m_dataSourceTable.getMetadata();
        PrimaryKeyMetadata pkMetadata = dataSourceTableMetadata.getPrimaryKeyMetadata();

        // The key counts as generated only if it is read-only in the table metadata and the driver
        // supports retrieving generated keys.
        return PrimaryKeyUtilities.isKeyReadOnly(pkMetadata) && isGeneratedKeysSupported;
    }

    /**
     * Build up an attribute value handler map List which can be reused where structure doesn't change
     */
    public static Map<IAttributeDefinition, IAttributeValueHandler> buildHandlers(IAttributeValueHandlerFactory attributeValueHandlerFactory,
            AttributeDefinitionCollection attributeDefinitions)
    {

        Map<IAttributeDefinition, IAttributeValueHandler> result = new HashMap<>();

        for (IAttributeDefinition definition : attributeDefinitions) {
            IAttributeValueHandler attributeValueHandler = attributeValueHandlerFactory.createHandler(definition);
            // Definitions with no handler are left out of the map; a lookup for them returns null.
            if (attributeValueHandler != null)
            {
                // Some column types don't warrant a handler, so only add them if they do
                result.put(definition, attributeValueHandler);
            }
        }

        return result;
    }

    /**
     * @param connection
     * @param update
     * @return the number of rows updated
     */
    public static int executeUpdate(Connection connection, SQLFragment<JDBCBoundParameter> update)
    {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SQL Query: " + update.getSQL());
        }

        try {
            try (PreparedStatement preparedStatement = createPreparedStatement(connection, update.getSQL())) {
                bindPreparedStatementParams(preparedStatement, update.getParams(), connection);
                return preparedStatement.executeUpdate();
            }
        } catch (SQLException e) {
            throw new JDBCDataProviderRuntimeException(replaceAndTrim(e.getLocalizedMessage()), e);
        }
    }

    /**
     * @param table
     * @return true if there are any spatial attributes
     */
    public static boolean hasSpatialColumn(IDataSourceTable table)
    {
        AttributeDefinitionCollection adc = table.getMetadata().getAttributeDefinitions();

        for (IAttributeDefinition ad : adc) {
            if (ad.getDataType() == AttributeType.FEATURE_GEOMETRY) {
                return true;
            }
        }

        return false;
    }

    /**
     * @param columnSchema
     * @return true if this is a numeric column.
     */
    public static boolean isNumericColumn(JDBCColumnSchema columnSchema) {
        boolean isNumericColumn = false;

        int sqlType = columnSchema.getSqlType();
        switch (sqlType) {
            case Types.BIGINT:
            case Types.REAL:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.NUMERIC:
            case Types.SMALLINT:
            case Types.TINYINT:
                isNumericColumn = true;
                break;
        }

        return isNumericColumn;
    }

    /**
     * @param columnSchema
     * @return true if this is a character column.
     */
    public static boolean isCharColumn(JDBCColumnSchema columnSchema) {
        boolean isCharColumn = false;

        int sqlType = columnSchema.getSqlType();
        switch (sqlType) {
            case Types.CHAR:
            case Types.LONGNVARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.VARCHAR:
                isCharColumn = true;
                break;
            // Code 1111 is Types.OTHER; it counts as character data only when the driver reports
            // the type name NVARCHAR2.
            case 1111: // nvarchar2
                if ("NVARCHAR2".equalsIgnoreCase(columnSchema.getColumnDataType())) {
                    isCharColumn = true;
                }
                break;
        }
        return isCharColumn;
    }

    /**
     * Executes a JDBC query and return a ResultSet with the results in it.<p>
     *
     * It is the caller's responsibility to close the ResultSet.
     *
     * @param connection The JDBC connection to execute on
     * @param query The query to execute
     * @return The ResultSet of the query
     */
    public static ResultSet executeSelect(Connection connection, String query)
    {
        // The empty parameter list with prepare false runs a plain Statement. The result set
        // closes its statement when it is closed.
        return executeSelect(connection, query, Collections.<JDBCBoundParameter> emptyList(), false);
    }

    /**
     * @param connection
     * @param sql - query to execute.
     * @return - same as JDBC's Statement.execute()
     */
    public static boolean execute(Connection connection, String sql)
    {
        try (Statement statement = connection.createStatement()) {
            return statement.execute(sql);
        } catch (SQLException e) {
            // The cause is not attached, so only the flattened message of the SQL error survives.
            throw new RuntimeException(replaceAndTrim(e.toString()));
        }
    }

    private static String replaceAndTrim(String errorMessage)
    {
        String result = errorMessage.replace("\n", "").trim(); // $NON-NLS-1$ $NON-NLS-2$
        return result;
    }
}
