package com.zalberio.midev.dbms.jdbc;

import java.sql.Connection;

/**
 * An IConnectionValidator that uses Connection.isValid(). java.sql.Connection.isValid() 
 * is better than running a test query in general but there are several non-conformant drivers 
 * we would like to support, that should implement this method but don't.
 */
final public class JdbcIsValidValidator
    implements IConnectionValidator
{
    /**
     * Default constructor.
     */
    public JdbcIsValidValidator()
    {
    }

    @Override
    public boolean validate(Connection connection)
    {
        try {
            // Wait up to 5 seconds for the validation.
            return connection.isValid(5);
        } catch (Exception ex) {
            return false;
        }
    }
}
