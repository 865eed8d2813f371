/*
 * Holds the SQL query text and optional column hints that define a table by a query rather than by
 * name; equality and hashing depend on just those two fields.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * A query-based table definition.
 */
public final class JDBCQueryTableDefinition implements ITableDefinition {

  /**
   * May stay null until set; getColumnHints substitutes an empty list.
   */
  private List<ColumnHint> m_columnHints;
  private String m_query;

  @Override
  public IDataProvider getDataProvider() {
    // No data provider is attached to this definition.
    return null;
  }

  public String getName() {
    return "";
  }

  /**
   * @return The optional list of column hints. Never {@code null}.
   */
  public List<ColumnHint> getColumnHints() {
    // A list that has been set is returned as is, so changes made through it reach this
    // definition.
    return m_columnHints == null ? Collections.emptyList() : m_columnHints;
  }

  public void setColumnHints(List<ColumnHint> columnHints) {
    m_columnHints = columnHints;
  }

  public String getQuery() {
    return m_query;
  }

  public void setQuery(String query) {
    m_query = query;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JDBCQueryTableDefinition that = (JDBCQueryTableDefinition) o;
    return Objects.equals(m_columnHints, that.m_columnHints) && Objects.equals(m_query, that.m_query);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal definitions share a hash.
    return Objects.hash(m_columnHints, m_query);
  }

}
