/*
 * Plain holder of a table's name, schema and column hints, with value equality for use as a key or
 * in comparisons. equals calls equals on this object's name and schema, so both must be set before
 * comparing; hints are compared ignoring order. hashCode uses only the hints, so definitions that
 * differ only in name or schema share a hash.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.common.ColumnHint;

import java.util.HashSet;
import java.util.List;

public class JDBCTableDefinition implements ITableDefinition {
	
	private String m_tableName;
	private String m_Schema;
	private List<ColumnHint> m_colHints;
	
	@Override
	public IDataProvider getDataProvider() {
		// Always returns null.
		return null;
	}

	public String getName() {
		return m_tableName;
	}
	
	public void setName(final String tableName)
	{
		m_tableName = tableName;
		
	}

	public List<ColumnHint> getColHints() {
		return m_colHints;
	}

	public void setColHints(final List<ColumnHint> colHints) {
		m_colHints = colHints;
	}

	public String getSchema()
	{
		return m_Schema;
	}
	
	public void setSchema(final String tableSchema)
	{
		m_Schema = tableSchema;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		JDBCTableDefinition that = (JDBCTableDefinition) o;
	
		if(!m_tableName.equals(that.m_tableName))
		{
			return false;
		}
		
		if(!m_Schema.equals(that.m_Schema))
		{
			return false;
		}
	
		// If either side has null hints the two are equal only when both sides are null.
		if(m_colHints == null || that.m_colHints == null){
			return m_colHints == that.m_colHints;
		}
		// Equal sizes plus mutual containment ignores order but not exact counts: [a, a, b] and
		// [a, b, b] both have size 3 and contain each other, so they compare equal.
		return ( m_colHints.size() == that.m_colHints.size()
			&&(m_colHints.containsAll(that.m_colHints))
			&&(that.m_colHints.containsAll(m_colHints)));

	}

	@Override
	public int hashCode()
	{
		// Built from the hints as a set, which agrees with equals because equal hint lists hold
		// the same distinct elements; with null hints the hash is 0.
		return m_colHints == null ? 0 : new HashSet<ColumnHint>(m_colHints).hashCode();
	}
}
