/*
 * Lists the value types an attribute may hold and groups them into whole-number, numeric and date
 * families for callers that treat a whole family alike.
 */
package com.zalberio.midev.feature;

/**
 * The types of attribute values.
 */
public enum AttributeType
{
    BOOLEAN,
    BYTE,
    CHAR,
    SHORT_INTEGER,
    INTEGER,
    LONG_INTEGER,
    FLOAT,
    DOUBLE,
    DBASE_DECIMAL,
    STRING,
    BINARY,
    DATE,
    TIME,
    DATE_TIME,
    DATE_TIME_ZONE,
    TIMESPAN,
    FEATURE_GEOMETRY,
    STYLE,
    RASTER,
    FEATURE,
    FEATURE_COLLECTION,
    MULTIFEATURE_COLLECTION;

    public boolean isNumeric()
    {
        // Numeric means the whole numbers plus FLOAT, DOUBLE and DBASE_DECIMAL; CHAR and BOOLEAN
        // are neither.
        return isWholeNumber() || this == FLOAT || this == DOUBLE || this == DBASE_DECIMAL;
    }

    public boolean isWholeNumber()
    {
        return this == BYTE || this == SHORT_INTEGER || this == INTEGER || this == LONG_INTEGER;
    }

    public boolean isDateType()
    {
        return this == DATE || this == TIME || this == DATE_TIME || this == DATE_TIME_ZONE;
    }
}
