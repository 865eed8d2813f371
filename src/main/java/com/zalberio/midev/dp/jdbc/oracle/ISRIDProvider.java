package com.zalberio.midev.dp.jdbc.oracle;

import java.sql.Connection;

/**
 * Interface for classes that can determine the SRID of a table.
 *
 */
public interface ISRIDProvider
{
   /**
    * Get the SRID for a given table.
    *
    * @param connection    An active SQL Connection.
    * @param tableId       ID of the table.
    *
    * @return   The SRID.
    */
   public int getSRID( Connection connection, int tableId );
}
