/*
 * Connection and table helpers shared by JDBC data sources. The static methods pick a connection
 * provider class from the runtime type of a connection definition and read connection properties
 * through one short-lived connection. They also build cache keys for named table and named query
 * definitions. An instance ties a data source definition to the provider and properties derived
 * from it. It hands out connections switched to the right catalog, disposes the provider on close,
 * and wraps named tables as XY tables when XYUtil finds XY information for them.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dbms.jdbc.DataSourceConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.DataSourceConnectionProvider;
import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionProvider;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionProvider;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionPropertiesFactory;
import com.zalberio.midev.dbms.jdbc.NamedConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.NamedConnectionProvider;
import com.zalberio.midev.dbms.jdbc.PoolingDriverManagerConnectionDefinition;
import com.zalberio.midev.dbms.jdbc.PoolingDriverManagerConnectionProvider;
import com.zalberio.midev.dp.DataSourceSupport;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.xy.XYInfo;
import com.zalberio.midev.dp.jdbc.xy.XYUtil;

import java.sql.Connection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;

public final class JDBCDataSourceSupport {
    private final JDBCDataSourceDefinition m_dataSourceDefinition;
    private final JDBCConnectionProperties m_connectionProperties;
    private final IJDBCConnectionProvider m_connectionProvider;

    public JDBCDataSourceSupport(JDBCDataSourceDefinition dataSourceDefinition,
                                 JDBCConnectionProperties connectionProperties,
                                 IJDBCConnectionProvider connectionProvider) {
        m_dataSourceDefinition = dataSourceDefinition;
        m_connectionProperties = connectionProperties;
        m_connectionProvider = connectionProvider;
    }

    /**
     * If setting the catalog throws, the connection is closed quietly and the failure rethrown
     * inside a RuntimeException. The caller therefore gets either a connection with its catalog
     * set or an exception, never a connection it would have to close itself.
     */
    public Connection obtainConnection() {
        final Connection connection = m_connectionProvider.obtainConnection();
        try {
            // The catalog is set only when the properties report that the database uses catalogs.
            // A null or empty definition catalog falls back to the properties' catalog. For
            // example, a definition catalog "sales" is used as is, while the default empty catalog
            // makes the connection use the catalog recorded in the properties.
            if (m_connectionProperties.usesCatalogs()) {
                String catalogName = m_dataSourceDefinition.getCatalog();
                if ((catalogName == null) || (catalogName.length() == 0)) {
                    catalogName = m_connectionProperties.getCatalog();
                }
                connection.setCatalog(catalogName);
            }
            return connection;
        } catch (final Exception e) {
            DbUtils.closeQuietly(connection);
            throw new RuntimeException(e);
        }

    }

    /**
     * Disposes the provider only; connections returned by obtainConnection are not tracked by this
     * class.
     */
    public void close() {
        m_connectionProvider.dispose();
    }

    public IDataSourceTable createXYTable(IJDBCTable table) {
        // Only named table definitions are checked for XY information; a null XYInfo, or any other
        // definition type, returns the table itself.
        if (table.getDefinition() instanceof JDBCNamedTableDefinition) {
            XYInfo xyInfo = XYUtil.createXYInfo(table);
            if (xyInfo == null) {
                return table;
            }
            return XYUtil.createXYTable(table, xyInfo);
        } else {
            return table;
        }
    }

    public JDBCConnectionProperties getConnectionProperties() {
        return m_connectionProperties;
    }

    /**
     * A named table key combines entity description, column hints as an unordered set, and the
     * read-only and volatile flags. A named query key combines query text, the column hint list in
     * its given order, and the volatile flag. Any other definition type gets null. For example,
     * hints [a, b] and [b, a] give equal keys for two named definitions of the same entity, but
     * different keys for two query definitions with the same query.
     */
    public static DataSourceSupport.IKey createKey(IJDBCTableDefinition tableDefinition) {
        if (tableDefinition instanceof JDBCNamedTableDefinition) {
            final JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) tableDefinition;
            final DataSourceEntityDescription entityDesc = namedTableDefinition.getEntityDescription();
            List<ColumnHint> columnHints = namedTableDefinition.getColumnHints();
            return new DataSourceEntityDescriptionKey(entityDesc, columnHints, namedTableDefinition.isReadOnly(),
                                                      namedTableDefinition.isVolatile());
        } else if (tableDefinition instanceof JDBCNamedQueryTableDefinition) {
            final JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition) tableDefinition;

            final String query = queryTableDefinition.getQuery();
            final List<ColumnHint> columnHint = queryTableDefinition.getColumnHints();
            return new DataSourceJDBCQueryDescriptionKey(query, columnHint, queryTableDefinition.isVolatile());
        }
        return null;
    }

    public static JDBCConnectionProperties getConnectionProperties(IJDBCConnectionProvider connectionProvider) {
        // Borrows one connection only to read its properties, and closes it in the finally block
        // whether or not the factory throws.
        final Connection connection = connectionProvider.obtainConnection();
        try {
            return JDBCConnectionPropertiesFactory.create(connection);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }

    public static IJDBCConnectionProvider getConnectionProvider(IJDBCConnectionDefinition connectionDefinition) {
        // The instanceof checks run in this order, so a definition that matches more than one
        // branch gets the first matching provider. Any other type, including null, reaches the
        // RuntimeException.
        if (connectionDefinition instanceof DriverManagerConnectionDefinition) {
            return new DriverManagerConnectionProvider((DriverManagerConnectionDefinition) connectionDefinition);
        } else if (connectionDefinition instanceof NamedConnectionDefinition) {
            return new NamedConnectionProvider((NamedConnectionDefinition) connectionDefinition);
        } else if (connectionDefinition instanceof PoolingDriverManagerConnectionDefinition) {
            return new PoolingDriverManagerConnectionProvider((PoolingDriverManagerConnectionDefinition) connectionDefinition);
        } else if (connectionDefinition instanceof DataSourceConnectionDefinition) {
            return new DataSourceConnectionProvider((DataSourceConnectionDefinition) connectionDefinition);
        } else {
            throw new RuntimeException("Unknown IJDBCConnectionDefinition: " + connectionDefinition);
        }
    }

    /**
     * Cache key for named table definitions; tables opened with different hints or flags for the
     * same entity get separate keys.
     */
    private static final class DataSourceEntityDescriptionKey implements DataSourceSupport.IKey {
        private final DataSourceEntityDescription m_entity;
        private final Set<ColumnHint> m_columnHints;
        private final boolean m_readOnly;
        private final boolean m_isVolatile;

        private DataSourceEntityDescriptionKey(DataSourceEntityDescription entity, List<ColumnHint> columnHints, boolean readOnly,
                                               boolean isVolatile) {
            m_entity = entity;
            // Hints are copied into a HashSet, so neither their order nor their duplicates affect
            // equality; null hints stay null and match only other null hints.
            if (columnHints != null) {
                m_columnHints = new HashSet<ColumnHint>(columnHints);
            } else {
                m_columnHints = null;
            }
            m_readOnly = readOnly;
            m_isVolatile = isVolatile;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DataSourceEntityDescriptionKey that = (DataSourceEntityDescriptionKey) o;

            if (m_isVolatile != that.m_isVolatile) {
                return false;
            }
            if (m_readOnly != that.m_readOnly) {
                return false;
            }
            if (m_columnHints != null ? !m_columnHints.equals(that.m_columnHints) : that.m_columnHints != null) {
                return false;
            }
            // The entity is compared last and may be null; two keys with null entities and
            // otherwise equal fields are equal.
            return m_entity != null ? m_entity.equals(that.m_entity) : that.m_entity == null;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, so equal keys hash alike; a null
            // entity or null hint set contributes 0.
            int result = m_entity != null ? m_entity.hashCode() : 0;
            result = 31 * result + (m_columnHints != null ? m_columnHints.hashCode() : 0);
            result = 31 * result + (m_readOnly ? 1 : 0);
            result = 31 * result + (m_isVolatile ? 1 : 0);
            return result;
        }
    }

    /**
     * Cache key for named query definitions; it keeps the column hint list as it was passed, so
     * hint order matters to equality.
     */
    static final class DataSourceJDBCQueryDescriptionKey implements DataSourceSupport.IKey {
        private final List<ColumnHint> m_columnHints;
        private final String m_query;
        private final boolean m_isVolatile;

        private DataSourceJDBCQueryDescriptionKey(String query, List<ColumnHint> columnHints, boolean isVolatile) {
            m_query = query;
            m_columnHints = columnHints;
            m_isVolatile = isVolatile;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final DataSourceJDBCQueryDescriptionKey that = (DataSourceJDBCQueryDescriptionKey) o;
            // The volatile flag is compared first, then hints and query text through
            // Objects.equals, which treats two nulls as equal.
            return m_isVolatile == that.m_isVolatile &&
                   Objects.equals(m_columnHints, that.m_columnHints) &&
                   Objects.equals(m_query, that.m_query);

        }

        @Override
        public int hashCode() {
            // Objects.hash over the same three fields that equals compares.
            return Objects.hash(m_columnHints, m_query, m_isVolatile);
        }
    }
}
