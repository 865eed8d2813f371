/*
 * Connects to a generic JDBC database and probes it once at construction to choose MySQL-specific
 * or default SQL syntax and to read the substring function name. From these it builds one filter
 * translator, one filter executor and one aggregation executor. Every named table definition it
 * creates shares those helpers plus a static metadata builder. Tables are built from definitions
 * over a short-lived connection. Joined searches are run through JDBCUtilities, and query-backed
 * table definitions are refused.
 */
package com.zalberio.midev.dp.jdbc.generic;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceSearchable;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.AggregationExecutor;
import com.zalberio.midev.dp.jdbc.CursorCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.FilterExecutor;
import com.zalberio.midev.dp.jdbc.FilterToSQL;
import com.zalberio.midev.dp.jdbc.IAggregationExecutor;
import com.zalberio.midev.dp.jdbc.IFilterExecutor;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IndicesProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedQueryTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCTableFactory;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadataBuilder;
import com.zalberio.midev.dp.jdbc.LanguageCapabilitiesProvider;
import com.zalberio.midev.dp.jdbc.core.ISyntaxSupport;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.MySQLSyntaxSupport;
import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.AttributeJoinFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbutils.DbUtils;

/**
 * JDBCDataSource implementation which targets generic JDBC-compliant data sources.
 *
 * <p> This class will have limited capability, serving as a fall-back when no more specific data source
 * emulations are available.
 *
 * <p> Use JDBCTableFactory to create  a table belonging to this data source.
 *
 * @see JDBCTableFactory
 */
public final class GenericJDBCDataSource extends JDBCDataSource implements IDataSourceSearchable {

    /**
     * One metadata builder is shared by every instance and by every named table definition they
     * produce; it wires in the singleton language, cursor and indices capability providers.
     */
    private static final IJDBCMetadataBuilder METADATA_BUILDER =
            new JDBCTableMetadataBuilder()
                    .setLanguageCapabilitiesProvider(LanguageCapabilitiesProvider.getInstance())
                    .setCursorCapabilitiesProvider(CursorCapabilitiesProvider.getInstance())
                    .setIndicesProvider(IndicesProvider.getInstance());

    /**
     * These fields are set once in the constructor from a single probe connection and then reused
     * by every table definition and search.
     */
    private final IFilterExecutor m_filterExecutor;
    private final IAggregationExecutor m_aggregationExecutor;
    private final FilterToSQL m_filterToSQL;
    /**
     * This flag also decides whether schema names are passed as catalogs in
     * createNamedTableDefinition.
     */
    private final boolean m_isMySQL;

    public GenericJDBCDataSource(JDBCDataSourceDefinition dataSourceDefinition) {
        super(dataSourceDefinition);

        try (Connection connection = obtainConnection()) {
            final ISyntaxSupport syntaxSupport;
            // The assignment inside the condition stores the probe result in the final field and
            // branches on it at once. MySQL gets its own syntax support, built from the connection
            // properties and the definition's syntax settings; any other database uses the
            // inherited default.
            if (m_isMySQL = JDBCUtilities.isMySql(connection)) {
                syntaxSupport = new MySQLSyntaxSupport(getConnectionProperties(),
                        getDefinition().getSyntaxDefinition());
            } else {
                syntaxSupport = getSyntaxSupport();
            }
            // The same FilterToSQL instance feeds the filter executor, the aggregation query
            // builder and the aggregation syntax, so filters render the same way in plain and
            // aggregating queries.
            m_filterToSQL = new FilterToSQL(syntaxSupport);
            m_filterExecutor = new FilterExecutor(m_filterToSQL);
            // The substring function name is read from this database's connection here, so
            // GenericFunctionToSQL emits the name this database reports.
            String substring_fun_name = JDBCUtilities.getSubstringFunction(connection);

            m_aggregationExecutor = new AggregationExecutor(new GenericAggregationQueryBuilder(m_filterToSQL,
                    new GenericAggregationSyntax(m_filterToSQL), new GenericFunctionToSQL(substring_fun_name)
            ));

        } catch (SQLException ex) {
            // A SQLException from connecting or probing aborts construction as an unchecked
            // exception, so no partly built instance is returned.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public IDataSourceTable openTable(String schema, String table) {
        // Uses the default hints and flags of the two-argument overload below.
        JDBCNamedTableDefinition tableDef = createNamedTableDefinition(schema, table);
        return openTable(tableDef);
    }

    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(String schema, String tableName) {
        // Defaults are no column hints, not read-only (isReadOnly false) and volatile (isVolatile
        // true).
        return createNamedTableDefinition(schema, tableName,
                Collections.<ColumnHint>emptyList(), false, true);
    }

    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(String schema, String tableName,
                                                               List<ColumnHint> hints) {
        return createNamedTableDefinition(schema, tableName, hints, false, true);
    }

    @Override
    public JDBCNamedTableDefinition createNamedTableDefinition(String schema, String tableName,
                                                               List<ColumnHint> hints, boolean isReadOnly,
                                                               boolean isVolatile) {
        // A null table name fails here, while a null schema is accepted and passed into the
        // namespace.
        ArgumentValidator.assertNotNullReference("table", tableName);

        String catalog = null;
        // For MySQL the schema name doubles as the catalog, so schema "sales" yields catalog
        // "sales" and schema "sales"; other databases get a null catalog.
        if (m_isMySQL) {
            catalog = schema;
        }

        DataSourceNamespace namespace = new DataSourceNamespace(catalog, schema);

        final DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace, tableName, "TABLE");

        return new JDBCNamedTableDefinition(GenericJDBCDataProvider.getInstance(), entity,
                METADATA_BUILDER,
                m_filterToSQL,
                m_filterExecutor,
                m_aggregationExecutor,
                hints, isReadOnly, isVolatile);
    }

    @Override
    public JDBCNamedQueryTableDefinition createNamedQueryTableDefinition(String query, List<ColumnHint> hints,
                                                                         boolean isReadOnly) {
        // Query-backed tables are not offered by this data source, so every call fails.
        throw new UnsupportedOperationException();
    }

    @Override
    protected IJDBCTable createIJDBCTable(IJDBCDataProvider dataProvider,
                                          JDBCDataSource dataSource,
                                          IJDBCTableDefinition tableDefinition) {

        // A connection is opened only for table creation and is closed by try-with-resources once
        // the factory returns.
        try (Connection connection = obtainConnection()) {
            // Only named definitions carry a read-only flag; any other definition type yields a
            // table that is not read-only.
            final boolean readOnly = tableDefinition instanceof JDBCNamedTableDefinition
                    && ((JDBCNamedTableDefinition) tableDefinition).isReadOnly();
            return JDBCTableFactory.create(connection, tableDefinition, readOnly, this);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean supportsSearch(List<IDataSourceTable> tables) {
        // Join search is allowed exactly when JDBCUtilities reports that the given tables support
        // it.
        return JDBCUtilities.supportsJoinSearch(tables);
    }

    @Override
    public ICursor search(ISearch search,
                          TableSpecificationList tableSpecifications,
                          List<BoundParameter> parameters,
                          Map<CursorProperties, Object> cursorProperties,
                          List<ITable> tableList, Map<String, IDataSourceTable> tableMap) {

        // Unlike the other methods, this one does not use try-with-resources. After a successful
        // search the connection is left open. It is closed here only when executeSearch throws,
        // and the exception is then rethrown unchanged.
        Connection connection = obtainConnection();

        try {
            return JDBCUtilities.executeSearch(search, tableSpecifications, cursorProperties, tableList,
                    m_aggregationExecutor, m_filterExecutor, connection, this);
        } catch (Exception e) {
            DbUtils.closeQuietly(connection);
            throw e;
        }
    }

    @Override
    public FilterCapabilities modifyFilterCapabilities(FilterCapabilities filterCapabilities) {
        // Starts from a builder copied from the incoming capabilities, so all other capabilities
        // are kept. It then replaces only the attribute-join capability with one that allows every
        // ComparisonOperator value.
        final FilterCapabilities.Builder builder = new FilterCapabilities.Builder(filterCapabilities);
        AttributeJoinFilterCapability attributeJoinFilterCapability =
                AttributeJoinFilterCapability.build(ComparisonOperator.values());
        builder.setAttributeJoinFilterCapability(attributeJoinFilterCapability);
        return builder.build();
    }
}
