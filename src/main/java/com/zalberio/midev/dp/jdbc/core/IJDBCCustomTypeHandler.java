package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Extends the attribute value handler interface by utility methods used by the JDBC core 
 * to handle custom JDBC types, that is types in the DBMS that are not automatically 
 * handled by the ResultSet or the PreparedStatement.
 *
 * @param <E> represents the database target type to map into
 */
public interface IJDBCCustomTypeHandler<E> extends IAttributeValueHandler<E>
{

    /**
     * Loads a custom type from a given JDBC result set into the given MIDI attribute
     * value object.
     * 
     * @param jdbcResultSet The JDBC result set.
     * @param index The index in the result set (starting with one!).
     * @param destination The destination where to load.
     * @param dstAttribDef The attribute definition of the destination.
     */
    public void load(ResultSet jdbcResultSet,int index,IAttributeValue destination,IAttributeDefinition dstAttribDef);
    
    /**
     * Binds the custom type value into the given JDBC prepared statement.
     * 
     * @param source The value to bind to the statement.
     * @param preparedStatement The JDBC prepared statement.
     * @param paramIdx The index of the parameter.
     * @param con The JDBC connection to be used for the binding.
     */
   public void bind(IAttributeValue source,PreparedStatement preparedStatement,int paramIdx,Connection con);

}
