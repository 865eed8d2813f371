/*
 * Pairs a SQL type name with its java.sql.Types code and an entity class; only the name is
 * checked, and no field is reassigned after construction.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.util.ArgumentValidator;

public class JDBCNamedDataType
{
    private JDBCEntityClass m_typeClass;
    
    private int m_sqlType;
    
    private String m_sqlTypeName;

    public JDBCNamedDataType(final String typeName, final int sqlType, final JDBCEntityClass entityClass)
    {
        ArgumentValidator.assertNotEmptyString("typeName", typeName);
        
        m_sqlTypeName = typeName;
        m_sqlType = sqlType;
        // The entity class may be null; it is stored without a check.
        m_typeClass = entityClass;
    }
    
    public String getTypeName()
    {
        return m_sqlTypeName;
    }
    
    public int getSQLType()
    {
        return m_sqlType;
    }
    
    public JDBCEntityClass getTypeClass()
    {
        return m_typeClass;
    }
}
