/*
 * Runs deletes on one JDBC table, either by a list of primary keys or by a filter. delete checks
 * that the table can be modified, then dispatches on the delete type. A key delete builds one
 * parameterized statement, runs it for each key, and commits once per batch. A filter delete runs
 * a single statement in one transaction. Both paths switch off auto-commit on a fresh connection
 * and hold the shared lock while working when the metadata marks CRUD as synchronized. Afterwards
 * they restore auto-commit and close the connection.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.FeatureDeleteException;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCBoundParameter;
import com.zalberio.midev.dp.jdbc.core.JDBCUtilities;
import com.zalberio.midev.dp.jdbc.core.SQLFragment;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.util.BatchingIterator;
import com.zalberio.midev.language.IDelete;
import com.zalberio.midev.language.delete.FilterDelete;
import com.zalberio.midev.language.delete.PrimaryKeyDelete;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.style.IStyle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.apache.commons.dbutils.DbUtils;

final class JDBCTableDeleteEditor {
	
	private static final Logger LOG = Logger.getInstance(JDBCTableDeleteEditor.class);

	private final IDataSourceTable m_dataSourceTable;
	private final IJDBCTable m_jdbcTable;
	private final String m_xColumn;
	private final String m_yColumn;
	private final IStyle m_defaultStyle;
	private final String m_tableName;
	/**
	 * Shared with whoever built this editor; it is only taken when isCRUDSynchronized is set.
	 */
	private final Lock m_lock;

	JDBCTableDeleteEditor(final IDataSourceTable dataSourceTable, final IJDBCTable jdbcTable, final String tableName, final IStyle defaultStyle,
			final String xColumn, final String yColumn, final Lock lock)
	{
		m_dataSourceTable = dataSourceTable;
		m_jdbcTable = jdbcTable;
		
		m_tableName = tableName;
		m_defaultStyle = defaultStyle;

		m_xColumn = xColumn;
		m_yColumn = yColumn;
		m_lock = lock;
	}
	
	/**
	 * If the current value can't be read, true is assumed, so the finally blocks later switch
	 * auto-commit back on.
	 */
	private boolean getAutoCommitValue(final Connection connection)
	{
		try {
			return connection.getAutoCommit();
		} catch (SQLException e) {
			return true;
		}
	}

	public int delete(IDelete delete) {
		final ITableMetadata metadata = m_dataSourceTable.getMetadata();
		// The filter path repeats this check on its own.
		JDBCTableEditorUtility.assertModifiability(metadata);
		if(delete instanceof PrimaryKeyDelete)
		{
			return this.delete((PrimaryKeyDelete) delete);
		}
		else if(delete instanceof FilterDelete)
		{
			return this.delete((FilterDelete) delete);
		}
		else
		{
			throw new UnsupportedOperationException("Delete \"" + delete.getClass() + "\" is not supported");
		}
	}

	private int delete(PrimaryKeyDelete pkDelete) {

		final ITableMetadata tableMetadata = m_dataSourceTable.getMetadata();
		JDBCPrimaryKeyHandler.assertPrimaryKeyForPrimaryKeyDelete(tableMetadata.getPrimaryKeyMetadata());
		
		// A null interval becomes 50.
		int commitInterval = (pkDelete.getCommitInterval() != null) ? pkDelete.getCommitInterval() : 50;

		final List<IKey> primaryKeys = pkDelete.getPrimaryKeys();

		final IJDBCTableDefinition jdbcTableDefinition = m_jdbcTable.getDefinition();
		final IJDBCQueryBuilder queryBuilder = jdbcTableDefinition.getQueryBuilder();
		final FilterToSQL filterToSQL = jdbcTableDefinition.getFilterToSQL();

		// Built once and reused for every key through the same prepared statement.
		final String query = queryBuilder.buildDeleteQuery(tableMetadata, m_tableName, m_xColumn, m_yColumn, filterToSQL);

		int result = 0;
		boolean originalAutoCommitValue = true;


		Connection connection = null;
		boolean isSynchronized = m_jdbcTable.getMetadata().isCRUDSynchronized();
		connection = m_jdbcTable.getDataSource().obtainConnection();
		try
		{
			originalAutoCommitValue = getAutoCommitValue(connection);
			connection.setAutoCommit(false);
			if(isSynchronized)
				m_lock.lock();
			try (final PreparedStatement preparedStatement = JDBCUtilities.createPreparedStatement(connection, query))
			{
				// Each group from BatchingIterator is deleted and committed as one unit. Groups
				// already committed stay deleted when a later group fails.
				final BatchingIterator<IKey> batchingItr = new BatchingIterator<IKey>(primaryKeys.iterator(), commitInterval);
				while(batchingItr.hasNext())
				{
					try
					{
						// result grows only after a group commits, so the count passed to
						// FeatureDeleteException covers only rows from committed groups.
						result += delete(batchingItr.next(), preparedStatement, connection);
					}
					catch(Exception e)
					{
						LOG.error(e);
						throw new FeatureDeleteException(e, result);
					}
				}
			}
		}
		catch(final SQLException sqe)
		{
			// Covers failures while switching auto-commit or preparing the statement, before any
			// group has run.
			throw new JDBCDataProviderRuntimeException(sqe.getMessage(), sqe);
		} finally {
			try {
				// Failures while restoring auto-commit are ignored, so the connection is still
				// closed and the lock released.
				connection.setAutoCommit(originalAutoCommitValue);
			} catch (SQLException e) {
			}
			DbUtils.closeQuietly(connection);
			if(isSynchronized){
				m_lock.unlock();
			}
		}

		return result;
	}

	private int delete(FilterDelete filterDelete) {

		final ITableMetadata metadata = m_dataSourceTable.getMetadata();
		JDBCTableEditorUtility.assertModifiability(metadata);

		final IJDBCTableDefinition jdbcTableDefinition = m_jdbcTable.getDefinition();
		final IJDBCQueryBuilder queryBuilder = jdbcTableDefinition.getQueryBuilder();
		final FilterToSQL filterToSQL = jdbcTableDefinition.getFilterToSQL();

		final SQLFragment<JDBCBoundParameter> query = queryBuilder.buildDeleteQuery(metadata, this.m_tableName,
				filterDelete.getFilter(), filterToSQL);

		int result = 0;
		boolean originalAutoCommitValue = true;

		Connection connection = null;
		boolean isSynchronized = m_jdbcTable.getMetadata().isCRUDSynchronized();
		// Set only once the lock is actually held, so the finally block never unlocks a lock it
		// did not acquire.
		boolean locked = false;
		connection = m_jdbcTable.getDataSource().obtainConnection();
		
		try
		{
			originalAutoCommitValue = getAutoCommitValue(connection);
			connection.setAutoCommit(false);
			if(isSynchronized) {
				m_lock.lock();
				locked = true;
			}
			// The whole filter delete runs as a single transaction: it is committed once, or
			// rolled back when it fails.
			result = JDBCUtilities.executeUpdate(connection, query);
			connection.commit();
		}
		catch(SQLException e)
		{
			// The transaction is rolled back before auto-commit is restored in the finally block;
			// a failure of the rollback itself is swallowed so the original error is the one
			// thrown.
			LOG.error(e);
			try {
				DbUtils.rollback(connection);
			} catch (SQLException e1) {}
			throw new JDBCDataProviderRuntimeException(e.getLocalizedMessage(), e);
		}
		catch(RuntimeException e)
		{
			// Rolled back before auto-commit is restored, which would commit it.
			DbUtils.rollbackQuietly(connection);
			throw e;
		}
		finally
		{
			try {
				connection.setAutoCommit(originalAutoCommitValue);
			} catch (SQLException e) {
			}
			DbUtils.closeQuietly(connection);
			if(locked)
				m_lock.unlock();
		}

		return result;
	}


	/**
	 * Binds each key's parameters and runs the statement once per key, then commits the whole
	 * group once. Parameters are cleared so the statement is fresh for the next group. The flag
	 * passed for binding is whether an x column is configured.
	 */
	private int delete(Iterator<IKey> keysIterator, PreparedStatement preparedStatement, Connection connection)
	{
		final ITableMetadata tableMetadata = m_dataSourceTable.getMetadata();
		final IAttributeValueHandlerFactory attributeValueHandlerFactory = m_jdbcTable.getDataSource().getAttributeValueHandlerFactory();

		try
		{
			int result = 0;
			while(keysIterator.hasNext())
			{
				IKey key = keysIterator.next();
				final List<JDBCBoundParameter> params = JDBCUtilities.getJDBCBoundParametersForPrimaryKey(key, attributeValueHandlerFactory, m_xColumn!=null, m_defaultStyle, null, tableMetadata);
				JDBCUtilities.bindPreparedStatementParams(preparedStatement, params, connection);
				// Adds each key's update count, so a key matching no row adds 0.
				result += preparedStatement.executeUpdate();
			}
			connection.commit();
			preparedStatement.clearParameters();

			return result;
		}
		catch(Exception e)
		{
			LOG.error(e);
			try {
				// Any failure rolls back the uncommitted part of the current group before the
				// error is wrapped.
				DbUtils.rollback(connection);
			} catch (SQLException e1) {}
			throw new JDBCDataProviderRuntimeException(e.getMessage(), e);
		}
	}
}
