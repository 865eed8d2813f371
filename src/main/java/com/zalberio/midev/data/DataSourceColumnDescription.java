/*
 * Describes one column by name and data type and links back to the entity that owns it; all three
 * values are fixed at construction.
 */
package com.zalberio.midev.data;

/**
 * A column of a data source entity, by name and data type.
 */
public final class DataSourceColumnDescription implements IDataSourceColumnDescription
{
    /**
     * Back-reference to the owning table or view, so a column description can be traced to its
     * entity on its own.
     */
    private final DataSourceEntityDescription m_entity;

    private final String m_columnName;

    private final String m_columnDataType;

    /**
     * None of the arguments is checked, so any of them may be null.
     */
    public DataSourceColumnDescription(DataSourceEntityDescription entity, String columnName, String columnDataType)
    {
        m_entity = entity;
        m_columnName = columnName;
        m_columnDataType = columnDataType;
    }

    @Override
    public DataSourceEntityDescription getEntity()
    {
        return m_entity;
    }

    @Override
    public String getColumnName()
    {
        return m_columnName;
    }

    @Override
    public String getColumnDataType()
    {
        return m_columnDataType;
    }
}
