package com.zalberio.midev.dp.jdbc;

/**
 * Indicates an insert is failing because a column is marked as read-only.
 */
public class ReadonlyColumnInInsertException extends JDBCDataProviderRuntimeException
{
   private final String m_columnName;

   public ReadonlyColumnInInsertException(String columnName)
   {
      // The column name fills the message template for this key and is also kept for
      // getColumnName.
      super("JDBCDP_ReadonlyColumnInInsert", columnName);
      m_columnName = columnName;
   }

   public String getColumnName()
   {
      return m_columnName;
   }
}
