package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.IHasVolatility;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.util.ArgumentValidator;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

/**
 * A table definition for a query.
 */
public final class JDBCNamedQueryTableDefinition implements IJDBCTableDefinition, IHasVolatility
{
  /**
   * default table metadata builder.
   */
  private static final IJDBCMetadataBuilder DEFAULT_TABLE_METADATA_BUILDER = new JDBCQueryTableMetadataBuilder();

  /**
   * query.
   */
  private final String m_query;

  /**
   * Column Hints.
   */
  private final List<ColumnHint> m_hints;

  /**
   * data provider.
   */
  private final IJDBCDataProvider m_dataProvider;

  /**
   * filter executor.
   */
  private final IFilterExecutor m_filterExecutor;

  /**
   * filter to sql transformer.
   */
  private final FilterToSQL m_filterToSQL;

  /**
   * volatility.
   */
  private final boolean m_isVolatile;

  /**
   * Preferred IJDBCMetadataBuilder.
   */
  private IJDBCMetadataBuilder m_metadataBuilder;

  /**
   * Constructor.
   *
   * @param query the query.
   * @param columnHints the column hints, nullable.
   * @param dataProvider the data provider.
   * @param filterToSql transforms filters to sql.
   * @param filterExecutor executes filters.
   * @param isVolatile whether the query is volatile.
   */
  public JDBCNamedQueryTableDefinition(final String query, final List<ColumnHint> columnHints,
                                       final IJDBCDataProvider dataProvider, final FilterToSQL filterToSql,
                                       final IFilterExecutor filterExecutor, final boolean isVolatile) {
    ArgumentValidator.assertNotNullReference("query", query);
    ArgumentValidator.assertNotNullReference("dataProvider", dataProvider);
    ArgumentValidator.assertNotNullReference("filterToSql", filterToSql);
    ArgumentValidator.assertNotNullReference("filterExecutor", filterExecutor);
    m_query = query;
    // A null hint list becomes an empty list, so getColumnHints never returns null.
    m_hints = ObjectUtils.defaultIfNull(columnHints, Collections.<ColumnHint>emptyList());
    m_dataProvider = dataProvider;
    m_filterToSQL = filterToSql;
    m_filterExecutor = filterExecutor;
    m_isVolatile = isVolatile;
  }

  /**
   * Sets the preferred IJDBCMetadataBuilder to use for this table.
   *
   * @param tableMetadataBuilder the preferred IJDBCMetadataBuilder to use for this table or null if the default
   *                             should be used.
   * @return this.
   */
  public JDBCNamedQueryTableDefinition setTableMetadataBuilder(final IJDBCMetadataBuilder tableMetadataBuilder) {
    // Not final and not synchronized; passing null falls back to the shared default builder in
    // getTableMetadataBuilder.
    m_metadataBuilder = tableMetadataBuilder;
    return this;
  }

  @Override
  public IFilterExecutor getFilterExecutor() {
    return m_filterExecutor;
  }

  @Override
  public IAggregationExecutor getAggregationExecutor() {
    // A query table has no aggregation executor; callers must handle null.
    return null;
  }

  @Override
  public IJDBCMetadataBuilder getTableMetadataBuilder() {
    // The default builder is one static instance shared by every query table definition.
    return m_metadataBuilder == null ? DEFAULT_TABLE_METADATA_BUILDER : m_metadataBuilder;
  }

  @Override
  public List<ColumnHint> getColumnHints() {
    return m_hints;
  }

  /**
   * Gets the query.
   *
   * @return the query.
   */
  public String getQuery() {
    return m_query;
  }

  @Override
  public FilterToSQL getFilterToSQL() {
    return m_filterToSQL;
  }

  @Override
  public IJDBCQueryBuilder getQueryBuilder() {
    // No query builder is supplied for a query table; callers must handle null.
    return null;
  }

  @Override
  public IDataProvider getDataProvider() {
    return m_dataProvider;
  }

  public String getName() {
    // A query table has no entity name, so this always returns null.
    return null;
  }

  @Override
  public boolean isVolatile() {
    return m_isVolatile;
  }
}
