package com.zalberio.midev.dp.jdbc;

/**
 * Message keys for exceptions thrown by this data provider.
 * 
 */
public class JDBCDataProviderMessageKey {
    /**
     * Internal debug error about unknown on-disk column type
     */
    public static final String UNKNOWN_COLUMN_TYPE = "JDBCDP_UnkType";

    /**
     * An exception thrown when a table is not found.
     */
    public static final String TABLE_NOT_FOUND = "JDBCDP_TableNotFound";

    /**
     * An exception thrown when a schema is not found.
     */
    public static final String SCHEMA_NOT_FOUND = "JDBCDP_SchemaNotFound";

    /**
     * Exception when user attempts to update a table with no primary key
     */
    public static final String NO_PRIMARY_KEY_FOR_UPDATE = "JDBCDP_NoPrimaryKeyForUpdate";

    /**
     * Exception when user attempts to delete rows with a table with no primary key
     */
    public static final String NO_PRIMARY_KEY_FOR_DELETE = "JDBCDP_NoPrimaryKeyForDelete";

    /**
     * Internal debug error about geometry column being found for an x-y table
     */
    public static final String INVALID_GEOMETRY_COLUMN_FOR_XY_TABLE = "JDBCDP_InvalidGeometryColumnForXYTable";

    /**
     * Internal error for missing feature keys
     */
    public static final String FEATURE_MISSING_KEY_FOR_UPDATE = "JDBCDP_FeatureMissingKeyForUpdate";

    /**
     * Table metadata missing key
     */
    public static final String TABLE_MISSING_KEY_FOR_UPDATE = "JDBCDP_TableMissingKeyForUpdate";

    /**
     * Read-only column explicitly included in insert.
     */
    public static final String READONLY_COLUMN_IN_INSERT = "JDBCDP_ReadonlyColumnInInsert";

}
