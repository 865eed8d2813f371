package com.zalberio.midev.dp.jdbc.sqlserver;

/**
 * Message keys for messages produced by JDBC data provider implementation
 * for Microsoft SQL Server.
 */
public final class SQLServerDataProviderMessageKeys {

    /**
     * Key for the message used when the coordsys for the Table is missing.
     */
    public static final String MISSING_COORDSYS = "SqlServerEx_MissingCoordSys";

    /**
     * Key for the message used when unable to create a connection.
     */
    public static final String UNABLE_TO_GET_CONNECTION = "SqlServerEx_UnableToGetConnection";

    /**
     * Key for the message used when a column is associated with an unknown data type.
     */
    public static final String UNKNOWN_COLUMN_TYPE = "SqlServerEx_UnknownColumnType";

    /**
     * Key for the message used when a schema with a given name is not found.
     */
    public static final String SCHEMA_NOT_FOUND = "SqlServerEx_SchemaNotFound";

    /**
     * Key for the message used when table definition was not found.
     */
    public static final String UNKNOWN_TABLE_DEFINITION = "SqlServerEx_UnknownTableDefinition";

    /**
     * Key for the message used when an entity type is not a table.
     */
    public static final String ENTITY_TYPE_IS_NOT_TABLE = "SqlServerEx_EntityTypeIsNotTable";

    /**
     * Key for the message used when a geometry attribute value is to be set but an attempt cannot be made to set it
     * using known signatures.
     */
    public static final String GEOMETRY_HANDLER_SIGNATURE_MISMATCH = "SqlServerEx_GeometryHandlerSignatureMisMatch";

    /**
     * Key for the message used when an invalid filter type is passed to SQLServer filter converter.
     */
    public static final String UNSUPPORTED_SEARCH_TYPE = "SqlServerEx_UnsupportedSearchType";

    /**
     * Key for message used when a geometry type is unknown.
     */
    public static final String UNKNOWN_GEOMETRY_TYPE = "SqlServerEx_UnknownGeometryType";

    /**
     * Key for message used when an operation is not supported.
     */
    public static final String OPERATION_NOT_SUPPORTED = "SqlServerEx_OperationNotSupported";

    /**
     * Key for message used when a table or view cannot be found.
     */
    public static final String TABLE_NOT_FOUND = "SqlServerEx_TableNotFound";

    /**
     * Key for the message used when an attribute is not found on a feature instance.
     */
    public static final String INVALID_ATTRIBUTE_NAME = "SqlServerEx_InvalidAttributeName";

    /**
     * Key for the message used when an geometry cannot be converted to an IFeatureGeometry instance.
     */
    public static final String UNKNOWN_GEOMETRY = "SqlServerEx_UnknownGeometry";

    /**
     * Key for the message used when a specified geometry type is not supported.
     */
    public static final String UNSUPPORTED_GEOMETRY = "SqlServerEx_UnsupportedGeometry";

    /**
    * Key for the message used when a supplied geometry data is of invalid format.
    */
    public static final String INVALID_GEOMETRY = "SqlServerEx_InvalidGeometry";

    /**
     * Key for the message used when a supplied geometry is of invalid version.
     */
    public static final String INVALID_GEOMETRY_VERSION = "SqlServerEx_InvalidGeometryVersion";

    /**
     * Key for the message used when a geometry column missing the coordsys of an existing MapInfo Coordsys.
     */
    public static final String MISSING_COORDSYS_IN_GEOMETRY = "SqlServerEx_MissingCoordSysInGeometry";

    /**
     * Key for the message used when supplied SRID is of invalid type or not supported.
     */
    public static final String INVALID_SRID = "SqlServerEx_InvalidSRID";

    /**
     * Key for the message used when the coordinates of the geometry is out of bounds of Microsoft SQL Server.
     */
    public static final String COORDINATES_OUT_OF_BOUNDS = "SqlServerEx_CoordinatesOutOfBounds";

    /**
     * Private constructor. Prevents construction.
     */
    private SQLServerDataProviderMessageKeys() {
        // Do nothing.
    }

}
