/*
 * Holds one typed raster cell. The constructor that is called decides which one of seven value
 * slots is filled, and m_type records that choice. A null cell is built from its CellValueType
 * alone and fills no slot. Every typed getter checks both nullness and the tag and throws
 * IllegalStateException on a mismatch, so callers must look at isNull and getType first. Slots
 * that are not used keep their Java defaults (zero or null), and equals, hashCode and toString
 * include all of them.
 */
package com.zalberio.midev.raster.mrr;

import java.util.Objects;

public final class CellValue {
    private String m_stringValue = null;
    private byte m_byteValue;
    private short m_shortValue;
    private int m_intValue;
    private long m_longValue;
    private float m_floatValue;
    private double m_doubleValue;
    /**
     * Tag that selects which slot is meaningful, and which getter may be called. It is kept even
     * for null cells.
     */
    private final CellValueType m_type;
    /**
     * When true, no value slot holds data, and every getter throws whatever the type.
     */
    private final boolean m_isNull;

    CellValue(byte value) {
        this.m_byteValue = value;
        this.m_isNull = false;
        this.m_type = CellValueType.BYTE;
    }

    CellValue(short value) {
        this.m_shortValue = value;
        this.m_isNull = false;
        this.m_type = CellValueType.SHORT;
    }

    CellValue(int value) {
        this.m_intValue = value;
        this.m_isNull = false;
        this.m_type = CellValueType.INTEGER;
    }

    CellValue(long value) {
        this.m_longValue = value;
        this.m_isNull = false;
        this.m_type = CellValueType.LONG;
    }

    CellValue(float value) {
        this.m_floatValue = value;
        this.m_isNull = false;
        this.m_type = CellValueType.FLOAT;
    }


    CellValue(double value) {
        this.m_doubleValue = value;
        this.m_isNull = false;
        this.m_type = CellValueType.DOUBLE;
    }

    CellValue(String stringVal) {
        this.m_stringValue = stringVal;
        this.m_isNull = false;
        this.m_type = CellValueType.STRING;
    }

    /**
     * Null-cell constructor. Every slot stays at its default, so two null cells of the same type
     * compare equal.
     */
    CellValue(CellValueType type) {
        this.m_isNull = true;
        this.m_type = type;
    }

    /**
     * Boxes the stored primitive according to the tag, without widening. For example, a SHORT cell
     * holding 7 gives a Short of 7, not an Integer or a Double. Null cells and STRING cells throw.
     * The default branch is never reached with the current seven constants, since STRING is
     * rejected above.
     */
    public Number getNumber() {
        if (this.isNull() || this.m_type == CellValueType.STRING) {
            throw new IllegalStateException();
        } else {
            switch (this.m_type) {
                case BYTE:
                    return this.m_byteValue;
                case SHORT:
                    return this.m_shortValue;
                case INTEGER:
                    return this.m_intValue;
                case LONG:
                    return this.m_longValue;
                case FLOAT:
                    return this.m_floatValue;
                case DOUBLE:
                    return this.m_doubleValue;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Strict getter with no conversion between kinds. For example, asking a SHORT cell for getByte
     * throws instead of narrowing, and the same rule holds for each of the typed getters below.
     */
    public byte getByte() {
        if (!this.isNull() && this.m_type == CellValueType.BYTE) {
            return this.m_byteValue;
        } else {
            throw new IllegalStateException();
        }
    }

    public short getShort() {
        if (!this.isNull() && this.m_type == CellValueType.SHORT) {
            return this.m_shortValue;
        } else {
            throw new IllegalStateException();
        }
    }

    public int getInt() {
        if (!this.isNull() && this.m_type == CellValueType.INTEGER) {
            return this.m_intValue;
        } else {
            throw new IllegalStateException();
        }
    }


    public long getLong() {
        if (!this.isNull() && this.m_type == CellValueType.LONG) {
            return this.m_longValue;
        } else {
            throw new IllegalStateException();
        }
    }


    public float getFloat() {
        if (!this.isNull() && this.m_type == CellValueType.FLOAT) {
            return this.m_floatValue;
        } else {
            throw new IllegalStateException();
        }
    }


    public double getDouble() {
        if (!this.isNull() && this.m_type == CellValueType.DOUBLE) {
            return this.m_doubleValue;
        } else {
            throw new IllegalStateException();
        }
    }


    /**
     * A STRING cell built from a null string is still not a null cell, so this can return null
     * while isNull() is false.
     */
    public String getString() {
        if (!this.isNull() && this.m_type == CellValueType.STRING) {
            return this.m_stringValue;
        } else {
            throw new IllegalStateException();
        }
    }


    public boolean isNull() {
        return this.m_isNull;
    }

    public CellValueType getType() {
        return this.m_type;
    }

    public enum CellValueType {
        BYTE,
        SHORT,
        INTEGER,
        LONG,
        FLOAT,
        DOUBLE,
        STRING;

        CellValueType() {
        }
    }

    @Override
    public String toString() {
        return "CellValue{" +
                "stringValue='" + m_stringValue + '\'' +
                ", byteValue=" + m_byteValue +
                ", shortValue=" + m_shortValue +
                ", intValue=" + m_intValue +
                ", longValue=" + m_longValue +
                ", floatValue=" + m_floatValue +
                ", doubleValue=" + m_doubleValue +
                ", type=" + m_type +
                ", isNull=" + m_isNull +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CellValue cellValue = (CellValue) o;
        // Compares every slot, not only the active one. Float.compare and Double.compare treat NaN
        // as equal to NaN and tell 0.0 apart from -0.0.
        return m_byteValue == cellValue.m_byteValue && m_shortValue == cellValue.m_shortValue && m_intValue == cellValue.m_intValue && m_longValue == cellValue.m_longValue && Float.compare(cellValue.m_floatValue, m_floatValue) == 0 && Double.compare(cellValue.m_doubleValue, m_doubleValue) == 0 && m_isNull == cellValue.m_isNull && Objects.equals(m_stringValue, cellValue.m_stringValue) && m_type == cellValue.m_type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_stringValue, m_byteValue, m_shortValue, m_intValue, m_longValue, m_floatValue, m_doubleValue, m_type, m_isNull);
    }
}
