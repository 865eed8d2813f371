package com.zalberio.midev.dp.jdbc;

import java.sql.Connection;
import java.util.Collections;
import java.util.Set;

/**
 * A singleton that grants no modify privileges to any table.
 */
public final class ModifyPrivilegesProvider implements IModifyPrivilegesProvider
{
    // Private constructor for singleton pattern.
    private ModifyPrivilegesProvider()
   {
    }

/**
 * Created when the class loads; the provider holds no state.
 */
private static final ModifyPrivilegesProvider instance = new com.zalberio.midev.dp.jdbc.ModifyPrivilegesProvider();

    // Singleton accessor
    public static ModifyPrivilegesProvider getInstance()
    {
        return instance;
    }

     /**
     * Returns the set of privileges provided; this implementation always grants none.
     * @param connection the connection to the database.
     * @param tableDefinition the table definition for which the privileges are requested
     * @return the set of privileges provided by this object.
     */
   @Override
   public Set<JDBCTableMetadata.ModifyPrivilege> create(Connection connection, JDBCNamedTableDefinition tableDefinition)
   {
       // Collections.emptySet is immutable; adding to the result throws
       // UnsupportedOperationException.
       Set<JDBCTableMetadata.ModifyPrivilege> privileges = Collections.emptySet();

       return privileges;
   }
}
