package com.zalberio.midev.grid.core;

/**
 * The value of one grid cell: a byte, int, double or string, or a null value that still records
 * its type.
 */
public final class GridData
{
    /**
     * The kinds of cell value.
     */
    public enum GridDataType
    {
        BYTE,
        INT,
        DOUBLE,
        STRING
    }

    /**
     * Only the value field matching the type is ever set. The other fields keep their defaults,
     * zero or null.
     */
    private final GridDataType m_type;
    private final boolean m_isNull;
    private byte m_byteValue;
    private int m_intValue;
    private double m_doubleValue;
    private String m_stringValue;

    /**
     * A null cell of the given type.
     */
    public GridData(GridDataType type)
    {
        // A null cell keeps its type, so getType still answers. Every typed getter throws for it.
        m_type = type;
        m_isNull = true;
    }

    public GridData(byte value)
    {
        m_type = GridDataType.BYTE;
        m_isNull = false;
        m_byteValue = value;
    }

    public GridData(int value)
    {
        m_type = GridDataType.INT;
        m_isNull = false;
        m_intValue = value;
    }

    public GridData(double value)
    {
        m_type = GridDataType.DOUBLE;
        m_isNull = false;
        m_doubleValue = value;
    }

    public GridData(String value)
    {
        m_type = GridDataType.STRING;
        m_isNull = false;
        // A null string still makes a non-null STRING cell: isNull is false and getString returns
        // null.
        m_stringValue = value;
    }

    public GridDataType getType()
    {
        return m_type;
    }

    public boolean isNull()
    {
        return m_isNull;
    }

    /**
     * @throws IllegalStateException unless this is a non-null BYTE value
     */
    public byte getByte()
    {
        check(GridDataType.BYTE);
        return m_byteValue;
    }

    /**
     * @throws IllegalStateException unless this is a non-null INT value
     */
    public int getInt()
    {
        check(GridDataType.INT);
        return m_intValue;
    }

    /**
     * @throws IllegalStateException unless this is a non-null DOUBLE value
     */
    public double getDouble()
    {
        check(GridDataType.DOUBLE);
        return m_doubleValue;
    }

    /**
     * @throws IllegalStateException unless this is a non-null STRING value
     */
    public String getString()
    {
        check(GridDataType.STRING);
        return m_stringValue;
    }

    private void check(GridDataType type)
    {
        // No conversion is made between types. Calling getDouble on an INT cell throws, just as
        // calling it on a null DOUBLE cell does.
        if (m_isNull || m_type != type) {
            // For example, "The cell value is a null INT, not a DOUBLE".
            throw new IllegalStateException("The cell value is " + (m_isNull ? "a null " : "a ") + m_type + ", not a " + type);
        }
    }

    @Override
    public String toString()
    {
        if (m_isNull) {
            return "GridData{" + m_type + " null}";
        }
        switch (m_type) {
            case BYTE:
                return "GridData{BYTE " + m_byteValue + "}";
            case INT:
                return "GridData{INT " + m_intValue + "}";
            case DOUBLE:
                return "GridData{DOUBLE " + m_doubleValue + "}";
            // STRING is the only type left once the three others are handled.
            default:
                return "GridData{STRING " + m_stringValue + "}";
        }
    }
}
