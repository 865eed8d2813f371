package com.zalberio.midev.dbms.jdbc;

/**
 * Marker interface for definitions describing how a JDBC connection is obtained.
 */
public interface IJDBCConnectionDefinition
{
}
