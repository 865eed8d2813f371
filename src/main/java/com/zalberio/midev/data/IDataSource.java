package com.zalberio.midev.data;

/**
 * An open source of tables; iterating it gives the tables it has open.
 */
public interface IDataSource extends Iterable<IDataSourceTable>
{
    IDataSourceDefinition getDefinition();

    /**
     * Tables opened here then appear when iterating this source.
     */
    IDataSourceTable openTable(ITableDefinition tableDefinition);

    void close();

    boolean isClosed();
}
