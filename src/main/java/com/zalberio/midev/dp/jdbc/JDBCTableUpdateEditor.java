/*
 * Applies updates to one JDBC table and keeps the map catalog and the cached table extents in
 * step. An update is either a bulk update of keyed features or a single SQL UPDATE selected by a
 * filter. Both paths take a connection from the table's data source and switch off auto-commit.
 * When the table metadata reports CRUD synchronization, they hold the shared lock while the
 * statement runs, the map catalog is updated and the transaction commits. New extents reach the
 * table editor only after the lock is released. On failure the transaction is rolled back, and the
 * original auto-commit setting is restored before the connection is closed.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.FeatureUpdateException;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.dp.mapcatalog.PredominantFeatureType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.BatchingFeatureIterator;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.IUpdate;
import com.zalberio.midev.language.update.BulkUpdate;
import com.zalberio.midev.language.update.FilterUpdate;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.style.IStyle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import org.apache.commons.dbutils.DbUtils;

final class JDBCTableUpdateEditor {
    private static final Logger LOG = Logger.getInstance(JDBCTableUpdateEditor.class);

    private final IDataSourceTable m_dataSourceTable;
    private final IJDBCTable m_jdbcTable;
    /**
     * Whether this is non-null is passed to the bound-parameter builder on the bulk path; the X
     * and Y names also go to both query builders.
     */
    private final String m_xColumn;
    private final String m_yColumn;
    private final String m_geometryColumnName;
    private final IStyle m_defaultMapCatalogStyle;
    /**
     * When null, neither path computes extents; the filter path then skips the map catalog, and
     * the bulk path passes null extents along.
     */
    private final Envelope m_tableExtents;
    private final String m_tableName;
    /**
     * Locked only when the table metadata says CRUD is synchronized; any other holder of the same
     * Lock is serialized against these updates.
     */
    private final Lock m_lock;
    private final JDBCTableEditor m_tableEditor;

    JDBCTableUpdateEditor(final IDataSourceTable dataSourceTable,
                            final IJDBCTable jdbcTable,
                            final String tableName,
                            final IStyle defaultStyle,
                            final String geometryColumnName,
                            final Envelope tableExtents,
                            final String xColumn,
                            final String yColumn,
                            final Lock lock,
                            final JDBCTableEditor tableEditor) {
        m_dataSourceTable = dataSourceTable;
        m_xColumn = xColumn;
        m_yColumn = yColumn;
        m_jdbcTable = jdbcTable;
        m_tableName = tableName;
        m_defaultMapCatalogStyle = defaultStyle;
        m_geometryColumnName = geometryColumnName;
        m_tableExtents = tableExtents;
        m_lock = lock;
        m_tableEditor = tableEditor;
    }

    /**
     * A failure to read the setting reports true, so the later restore switches auto-commit on.
     */
    private boolean getAutoCommitValue(final Connection connection) {
        try {
            return connection.getAutoCommit();
        }
        catch (final SQLException e) {
            return true;
        }
    }

    public int update(final IUpdate update) {
        if (update instanceof BulkUpdate) {
            final BulkUpdate bulkUpdate = (BulkUpdate)update;
            IFeatureCollection fc = bulkUpdate.getFeatureCollection();
            // A null commit interval gives 50 for the batching iterator; each batch it yields runs
            // in its own transaction.
            int commitInterval = bulkUpdate.getCommitInterval() != null ? bulkUpdate.getCommitInterval() : 50;
            return update(fc, commitInterval);
        }
        if (update instanceof FilterUpdate) {
            return update((FilterUpdate)update);
        }
        // Any other update type is rejected; a null update also fails here, with a
        // NullPointerException from getClass.
        throw new UnsupportedOperationException("Update \"" + update.getClass() + "\" is not supported");
    }

    private int update(final FilterUpdate update) {
        final ITableMetadata metadata = m_dataSourceTable.getMetadata();
        // Checked before any SQL is built or any connection is taken.
        JDBCTableEditorUtility.assertModifiability(metadata);

        final IJDBCTableDefinition jdbcTableDefinition = m_jdbcTable.getDefinition();
        final IJDBCQueryBuilder updateQueryBuilder = jdbcTableDefinition.getQueryBuilder();
        final FilterToSQL filterToSQL = m_jdbcTable.getDefinition().getFilterToSQL();
        final IAttributeValueHandlerFactory attributeValueHandlerFactory = m_jdbcTable.getDataSource().getAttributeValueHandlerFactory();

        //add ghid if necessary
        final Map<String, IAttributeValue> updateMap = JDBCTableEditorUtility.updateWithGeoHashKey(m_geometryColumnName, update.getUpdateMap(), metadata);

        // The query is built from the map that may include the geohash column, while the extents
        // step below reads the caller's original map.
        final SQLFragment<JDBCBoundParameter> query = updateQueryBuilder.buildUpdateQuery(metadata,
                                                                                          m_tableName,
                                                                                          m_geometryColumnName,
                                                                                          m_xColumn,
                                                                                          m_yColumn,
                                                                                          updateMap,
                                                                                          update.getFilter(),
                                                                                          filterToSQL,
                                                                                          attributeValueHandlerFactory);

        // A new Envelope with the table extents' spatial info collects the new geometry's bounds;
        // with no table extents, the map catalog and extents steps are skipped.
        Envelope extents = null;
        if (m_tableExtents != null) {
            extents = new Envelope(m_tableExtents.getSpatialInfo());
        }

        final Connection connection = m_jdbcTable.getDataSource().obtainConnection();
        try {
            final boolean originalAutoCommitValue = getAutoCommitValue(connection);
            try {
                // With auto-commit off, the UPDATE and the map catalog change are committed
                // together at the commit below or rolled back together.
                connection.setAutoCommit(false);

                int result;
                PredominantFeatureType predominantFeatureType = null;

                // The lock covers the update, the map catalog change and the commit, but not
                // updateTableExtents, which runs after it is released.
                final boolean isSynchronized = m_jdbcTable.getMetadata().isCRUDSynchronized();
                if (isSynchronized) {
                    m_lock.lock();
                }
                try {
                    result = JDBCUtilities.executeUpdate(connection, query);

                    if (extents != null) {
                        // Null when the update map sets no non-null geometry; then neither the map
                        // catalog nor the table extents are touched.
                        predominantFeatureType = updateExtents(extents, update.getUpdateMap());
                        if (predominantFeatureType != null) {
                            m_tableEditor.updateMapCatalog(connection, predominantFeatureType, extents, 0);
                        }
                    }
                    connection.commit();
                }
                finally {
                    if (isSynchronized) {
                        m_lock.unlock();
                    }
                }
                if (predominantFeatureType != null) {
                    m_tableEditor.updateTableExtents(extents);
                }
                return result;
            }
            catch (final SQLException e) {
                LOG.error(e);
                try {
                    connection.rollback();
                }
                catch (final SQLException e1) {
                    // Ignore.
                }
                throw new JDBCDataProviderRuntimeException(e.getLocalizedMessage(), e);
            }
            catch (final RuntimeException e) {
                // The update and map catalog helpers fail with runtime exceptions too; the work
                // is rolled back before auto-commit is restored, which would commit it.
                DbUtils.rollbackQuietly(connection);
                throw e;
            }
            finally {
                // Runs on the success path too, leaving the connection with the auto-commit
                // setting read at the start.
                try {
                    connection.setAutoCommit(originalAutoCommitValue);
                }
                catch (final SQLException e) {
                    // Ignore.
                }
            }
        }
        finally {
            // The outer finally closes the connection on success and on every exception.
            DbUtils.closeQuietly(connection);
        }
    }

    /**
     * Scans the map for a key equal to the geometry column name, ignoring case; for example, key
     * GEOM matches column geom. The first such entry with a non-null value extends the envelope,
     * and its geometry type is converted to the map catalog type that is returned. Null geometry
     * values are skipped, and null is returned when no entry qualifies.
     */
    private PredominantFeatureType updateExtents(Envelope extents, Map<String, IAttributeValue> updateMap) {
        for (Map.Entry<String, IAttributeValue> entry : updateMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(m_geometryColumnName)) {
                IAttributeValue value = entry.getValue();
                if (!value.isNull()) {
                    IFeatureGeometry geometry = value.getFeatureGeometry();
                    extents.extend(geometry.getEnvelope());
                    return MapCatalogUtilities.convert(geometry.getType());
                }
            }
        }
        return null;
    }

    /**
     * Validation of XY geometry names, modifiability and extra columns runs before any connection
     * is opened. The count accumulates across batches. When a batch fails, FeatureUpdateException
     * carries the rows from earlier, already committed batches: two batches of 50 updated rows and
     * then a failure report 100.
     */
    private int update(IFeatureCollection featureCollection, int commitInterval) {
        m_tableEditor.verifyXYGeometryName(featureCollection.getMetadata().getAttributeDefinitions());
        final ITableMetadata metadata = m_dataSourceTable.getMetadata();
        JDBCTableEditorUtility.assertModifiability(metadata);

        IFeatureCollectionMetadata featureCollectionMetadata = featureCollection.getMetadata();
        JDBCTableEditorUtility.assertNoExtraColumns(metadata, featureCollectionMetadata);
        // add geohash if necessary
        featureCollection = JDBCTableEditorUtility.updateWithGeoHashKey(metadata, m_geometryColumnName, featureCollection);

        int result = 0;
        BatchingFeatureIterator batchingItr = new BatchingFeatureIterator(featureCollection.iterator(), commitInterval);
        try {
            while (batchingItr.hasNext()) {
                try {
                    result += update(batchingItr.next());
                } catch (Exception e) {
                    LOG.error(e);
                    throw new FeatureUpdateException(e, result);
                }
            }
        } finally {
            // Disposes the batching iterator whether the loop finishes or throws.
            batchingItr.dispose();
        }
        return result;
    }

    /**
     * Updates every feature the cursor yields inside one transaction on one connection.
     */
    private int update(final IFeatureIterator cursor) {
        Envelope extents = null;
        if (m_tableExtents != null) {
            extents = new Envelope(m_tableExtents.getSpatialInfo());
        }

        final ITableMetadata tableMetadata = m_dataSourceTable.getMetadata();
        final IAttributeValueHandlerFactory attributeValueHandlerFactory = m_jdbcTable.getDataSource().getAttributeValueHandlerFactory();

        final IJDBCTableDefinition jdbcTableDefinition = m_jdbcTable.getDefinition();
        final IJDBCQueryBuilder updateQueryBuilder = jdbcTableDefinition.getQueryBuilder();

        int result = 0;
        // Initialised because the finally block reads it; true matches the fallback of
        // getAutoCommitValue.
        boolean originalAutoCommitValue = true;
        final Connection connection = m_jdbcTable.getDataSource().obtainConnection();
        try {
            originalAutoCommitValue = getAutoCommitValue(connection);
            connection.setAutoCommit(false);
            PreparedStatement preparedStatement = null;

            final boolean isSynchronized = m_jdbcTable.getMetadata().isCRUDSynchronized();
            if (isSynchronized) {
                m_lock.lock();
            }
            try {
                PredominantFeatureType predominantFeatureType = null;

                while (cursor.hasNext()) {
                    final IFeature feature = cursor.next();
                    // A feature without a key cannot be matched to a row; the exception rolls back
                    // the whole batch, including rows already updated in it.
                    if (feature.getKey() == null) {
                        throw new JDBCDataProviderRuntimeException("JDBCDP_FeatureMissingKeyForUpdate");

                    }

                    // The SQL text is built once, from the first feature, and the prepared
                    // statement is reused for the rest of the cursor, so later features are bound
                    // against the first one's column layout.
                    if (preparedStatement == null) {
                        final String query = updateQueryBuilder.buildUpdateQuery(tableMetadata,
                                                                                 feature,
                                                                                 m_tableName,
                                                                                 m_xColumn,
                                                                                 m_yColumn,
                                                                                 m_jdbcTable.getDefinition().getFilterToSQL());

                        preparedStatement = JDBCUtilities.createPreparedStatement(connection, query);

                    }
                    // Parameters are rebuilt for each feature, with a flag for whether an X column
                    // is configured and with the default map catalog style.
                    final List<JDBCBoundParameter> params = JDBCUtilities.getJDBCBoundParameters(feature,
                                                                                                 attributeValueHandlerFactory,
                                                                                                 (m_xColumn != null),
                                                                                                 m_defaultMapCatalogStyle,
                                                                                                 null,
                                                                                                 tableMetadata,
                                                                                                 true);
                    JDBCUtilities.bindPreparedStatementParams(preparedStatement, params, connection);

                    // Zero affected rows means no row has this feature's key; this counts as an
                    // error and rolls back the batch instead of adding to the count.
                    final int successful = preparedStatement.executeUpdate();
                    if (successful == 0) {
                        throw new JDBCDataProviderRuntimeException("JDBCDP_TableMissingKeyForUpdate", feature.getKey());
                    }

                    result += successful;
                    if (extents != null) {
                        // Grows the extents per feature and carries forward the predominant
                        // feature type found so far.
                        predominantFeatureType = JDBCTableEditorUtility.updateBounds(feature, m_geometryColumnName, extents, predominantFeatureType);
                    }
                }

                //update mapcatalog
                m_tableEditor.updateMapCatalog(connection, predominantFeatureType, extents, 0);

                // One commit per cursor, after the map catalog update, so a batch and its catalog
                // change land together.
                connection.commit();
            }
            finally {
                // The statement is closed and the lock released even when a feature fails, before
                // the catch below rolls back.
                DbUtils.closeQuietly(preparedStatement);
                if (isSynchronized) {
                    m_lock.unlock();
                }
            }
            m_tableEditor.updateTableExtents(extents);
            return result;
        }
        catch (final Exception e) {
            LOG.error(e);
            try {
                DbUtils.rollback(connection);
            }
            catch (final SQLException e1) {
                // Ignore.
            }
            throw new JDBCDataProviderRuntimeException(e.getLocalizedMessage(), e);
        }
        finally {
            // Auto-commit is restored after commit or rollback, then the connection is closed.
            try {
                if (connection != null) {
                    connection.setAutoCommit(originalAutoCommitValue);
                }
            }
            catch (final SQLException e) {
                // Ignore.
            }
            DbUtils.closeQuietly(connection);
        }
    }
}
