package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.data.DataSourceColumnDescription;
import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.IDataSourceColumnDescription;

/**
 * This class represents JDBC column schema.
 * 
 * The schema information of a particular column is retrieved by a query. The
 * object of this class is used to simplify the typing of a particular column.
 */
public class JDBCColumnSchema implements IDataSourceColumnDescription
{
    /**
     * Name, SQL type name and owning entity are held in a DataSourceColumnDescription and the
     * getters delegate to it.
     */
    private final DataSourceColumnDescription m_dataSourceColumnDescription;
    
    /**
     * A java.sql.Types constant as reported by the driver, mapped to attribute types by
     * SQLAttributeTypeMap.
     */
    private final int m_sqlType;
    
    /**
     * Width and decimals are stored as given and are not checked for range or sign.
     */
    private final int m_width;
    
    private final int m_decimals;
    
    private final boolean m_bNullable;
    
    private final boolean m_bReadOnly;
    
    /**
     * Creates an instance of the class.
     * 
     * @param columnName specifies the column name for this schema.
     * @param sqlType specifies the SQL type for the column.
     * @param typeName specifies the type name of the column.
     * @param width specifies the width of the column.
     * @param decimals specifies the number of decimals.
     * @param bNullable specifies the column is nullable.
     * @param bReadOnly specifies the column is read only.
     * @param entity specifies the entity the column belongs to.
     */
    public JDBCColumnSchema(
            final String columnName
            ,final int sqlType
            ,final String typeName
            ,final int width
            ,final int decimals
            ,final boolean bNullable
            ,final boolean bReadOnly
            ,final DataSourceEntityDescription entity)
    {
        // The description is built once here; the entity, column name and type name are passed on
        // without checks in this class.
        m_dataSourceColumnDescription = new DataSourceColumnDescription(entity, columnName, typeName);
        m_sqlType = sqlType;
        m_width = width;
        m_decimals = decimals;
        m_bNullable = bNullable;
        m_bReadOnly = bReadOnly;
    }

    public String getColumnName()
    {
        return m_dataSourceColumnDescription.getColumnName();
    }

    public String getColumnDataType()
    {
        return m_dataSourceColumnDescription.getColumnDataType();
    }

    public DataSourceEntityDescription getEntity()
    {
        return m_dataSourceColumnDescription.getEntity();
    }

    /**
     * Gets the SQL type.
     * 
     * @return An integer representing the SQL type of the column.
     * @see java.sql.Types
     */
    public int getSqlType()
    {
        return m_sqlType;
    }
    
    /**
     * Gets the width of the column.
     * 
     * @return An integer representing the width of the column.
     */
    public int getWidth()
    {
        return m_width;
    }
    
    /**
     * Gets the number of decimals.
     * 
     * <p>This is defined only for columns which are of decimal type.</p>
     * 
     * @return An integer representing the number of decimals.
     */
    public int getDecimals()
    {
        // For non-decimal columns this holds whatever the caller passed, so it is only meaningful
        // for decimal types.
        return m_decimals;
    }
    
    /**
     * Is this column type nullable.
     * 
     * @return true if this column accepts null values, false otherwise.
     */
    public boolean isNullable()
    {
        return m_bNullable;
    }
    
    public boolean isReadOnly()
    {
        // Read-only status comes from the constructor and is not derived from the SQL type.
        return m_bReadOnly;
    }
}
