package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.logging.Logger;

import java.sql.Types;

/**
 * This class provides the mapping between the SQL types and the MapInfo attribute
 * types.
 * 
 * <p>The mapping is done, to identify the correct attribute type for a particular 
 * table column retrieved by JDBC.</p >
 */
public final class SQLAttributeTypeMap 
{
	private static final Logger LOG = Logger.getInstance(SQLAttributeTypeMap.class);

	private SQLAttributeTypeMap()
	{	
	}

    /**
     * Maps an attribute type from SQL type to JDBC attribute type.
     * 
     * @param sqlType specifies the SQL type of a particular column given through JDBC.
     * @param sqlTypeName specifies the SQL type name of the column (may be null).
     * @return an attribute type, or null if no mapping exists.
     * @see java.sql.Types
     */
    public static AttributeType getAttributeType(
    		final int sqlType
    		,final String sqlTypeName)
    {
        // Stays null for types with no mapping, such as ARRAY, DATALINK, DISTINCT, JAVA_OBJECT,
        // NCLOB, REF, STRUCT and unknown codes; callers must handle null.
        AttributeType resultAttributeType = null;

        switch (sqlType)
        {
            case Types.ARRAY:
                // SQL ARRAY
                break;
            case Types.BIGINT:
                // SQL BIGINT
                resultAttributeType = AttributeType.LONG_INTEGER;
                break;
            case Types.BINARY:
                // SQL BINARY
                resultAttributeType = AttributeType.BINARY;
                break;
            case Types.BIT:
                // SQL BIT
                resultAttributeType = AttributeType.BOOLEAN;
                break;
            case Types.BLOB:
                // SQL BLOB
                resultAttributeType = AttributeType.BINARY;
                break;
            case Types.BOOLEAN:
                // SQL BOOLEAN
                resultAttributeType = AttributeType.BOOLEAN;
                break;
            case Types.CHAR:
                // SQL CHAR
                resultAttributeType = AttributeType.STRING;
                break;
            case Types.DATALINK:
                // SQL DATALINK
                break;
            // A DATE column maps to DATE, even though DATE_TIME also exists.
            case Types.DATE:
                // SQL DATETIME (special attribute type)
                // or DATE
                resultAttributeType = AttributeType.DATE;
                break;
            // DECIMAL and NUMERIC map to DOUBLE, so exact decimal values lose precision above
            // about 15 to 17 significant digits.
            case Types.DECIMAL:
                // SQL DECIMAL
                resultAttributeType = AttributeType.DOUBLE;
                break;
            case Types.DISTINCT:
                // SQL DISTINCT
                break;
            case Types.DOUBLE:
                // SQL DOUBLE
                resultAttributeType = AttributeType.DOUBLE;
                break;
            case Types.FLOAT:
                // SQL FLOAT
                resultAttributeType = AttributeType.DOUBLE;
                break;
            case Types.INTEGER:
                // SQL INTEGER
                resultAttributeType = AttributeType.INTEGER;
                break;
            case Types.JAVA_OBJECT:
                // SQL JAVA_OBJECT
                // Not supported
                break;
            case Types.LONGNVARCHAR:
                // SQL LONGNVARCHAR
                resultAttributeType = AttributeType.STRING;
                break;
            case Types.LONGVARBINARY:
                // SQL LONGVARBINARY
                resultAttributeType = AttributeType.BINARY;
                break;
            case Types.LONGVARCHAR:
                // SQL LONGVARCHAR
                resultAttributeType = AttributeType.STRING;
                break;
            case Types.NCHAR:
                // SQL NCHAR
                resultAttributeType = AttributeType.STRING;
                break;
            case Types.OTHER:
                // Non standard types reported as OTHER are identified by their type name
                if(sqlTypeName != null)
                {
                    // Type names are compared ignoring case, so a driver reporting nvarchar2 still
                    // maps to STRING.
                    if("NVARCHAR2".equalsIgnoreCase(sqlTypeName) || "NCHAR".equalsIgnoreCase(sqlTypeName))
                    {
                        resultAttributeType = AttributeType.STRING;
                    }
                    else if(sqlTypeName.matches("(?i)TIMESTAMP(\\(\\d\\))?"))
                    {
                        resultAttributeType = AttributeType.DATE_TIME;
                    }
                }
                break;
            case Types.NCLOB:
                // SQL NCLOB
                break;
            // Returns at once and skips the debug log, unlike the other unmapped types.
            case Types.NULL:
                // SQL NULL
                return null;
            case Types.NUMERIC:
                // SQL NUMERIC
                resultAttributeType = AttributeType.DOUBLE;
                break;
            case Types.NVARCHAR:
                // SQL NVARCHAR
                resultAttributeType = AttributeType.STRING;
                break;
            case Types.REAL:
                // SQL REAL
                resultAttributeType = AttributeType.DOUBLE;
                break;
            case Types.REF:
                // SQL REF
                break;
            case Types.SMALLINT:
                // SQL SMALLINT
                resultAttributeType = AttributeType.SHORT_INTEGER;
                break;
            case Types.STRUCT:
                // SQL STRUCT
                break;
            case Types.TIME:
                // SQL TIME
                resultAttributeType = AttributeType.TIME;
                break;
            case Types.TIMESTAMP:
                // SQL TIMESTAMP
                resultAttributeType = AttributeType.DATE_TIME;
                break;
            // TINYINT maps to SHORT_INTEGER because the attribute types shown include no
            // byte-sized integer.
            case Types.TINYINT:
                // SQL TINYINT
                resultAttributeType = AttributeType.SHORT_INTEGER;
                break;
            case Types.VARBINARY:
                // SQL VARBINARY
                resultAttributeType = AttributeType.BINARY;
                break;
            case Types.VARCHAR:
                // SQL VARCHAR
                resultAttributeType = AttributeType.STRING;
                break;
            default:
                break;
        }

        // Unmapped types are only logged at debug level and the caller receives null.
        if(resultAttributeType == null)
        {
            LOG.debug("No mapping found for SQLType: " + sqlType);
        }
        return resultAttributeType;
    }
    
    /**
     * The reverse mapping is not the inverse of getAttributeType: for example FLOAT maps to
     * DOUBLE, and DATE_TIME_ZONE maps to DATE, losing the zone.
     */
    static int getSQLType(AttributeType attribType)
    {
        // A null attribType throws NullPointerException at this switch.
        switch(attribType)
        {
            case BINARY:
                // SQL BINARY
                return Types.BINARY;
            case BOOLEAN:
                // SQL BOOLEAN
                return Types.BOOLEAN;
            case CHAR:
                // SQL CHAR
                 return Types.CHAR;
            case DATE:
                // SQL DATETIME (special attribute type)
                // or DATE
                return Types.DATE;
            case DATE_TIME:
                return Types.TIMESTAMP;
            case DATE_TIME_ZONE:
                return Types.DATE;
            case DBASE_DECIMAL:
                return Types.DOUBLE;
            case DOUBLE:
                // SQL DOUBLE
                return Types.DOUBLE;
            case FLOAT:
                // SQL DOUBLE
                return Types.DOUBLE;
            case INTEGER:
                // SQL INTEGER
                return Types.INTEGER;
            case LONG_INTEGER:
                // SQL BIGINT
                return Types.BIGINT;
            case SHORT_INTEGER:
                // SQL SMALLINT
                return Types.SMALLINT;
            case STRING:
                // SQL VARCHAR
                return Types.VARCHAR;
            case TIME:
                // SQL TIME
                return Types.TIME;
            default:
                break;
        }
        
        // Types with no SQL equivalent here, such as STYLE or geometry, throw with the type name
        // as the message.
        throw new UnsupportedOperationException(attribType.name());
    }
}
