package com.zalberio.midev.dbms.jdbc;

import java.sql.Connection;

/**
 * Used by DataSources to determine if a given Connection is valid. The
 * java.sql.Connection.isValid() method is better than running a test query
 * in general but there are several non-conformant drivers we would like to support.
 */
public interface IConnectionValidator
{
    /**
     * Returns true if the connection can still be used.
     */
    boolean validate(Connection connection);
}
