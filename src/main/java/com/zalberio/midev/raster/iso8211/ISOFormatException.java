/*
 * Signals malformed ISO8211 data as an IOException, optionally carrying the offending bytes and a
 * cause. The record number and subfield index are filled in by catch-and-rethrow on the way up:
 * ISOField.init sets the failing subfield's index and ISOFile.readDRRecord sets the record number.
 */
package com.zalberio.midev.raster.iso8211;

import java.io.IOException;
import java.util.Arrays;

/**
 * Exception to be thrown in case some format problem occurred
 */
public class ISOFormatException extends IOException {
    private final byte[] m_value;
    private int m_record;
    private int m_subField;

    public ISOFormatException(String desc, byte[] value, Throwable cause) {
        super(desc);
        m_value = value;
        // initCause may be called only once per throwable, so the cause is fixed here, even when
        // it is null.
        super.initCause(cause);
    }

    public ISOFormatException() {
        this(null, null);
    }

    public ISOFormatException(String desc) {
        this(desc, null);
    }

    public ISOFormatException(String desc, Throwable clause) {
        this(desc, null, clause);
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getRecord() {
        return m_record;
    }

    /**
     * Protected, so classes in this package such as ISOFile can set it while the exception passes
     * up; when never set it reads 0.
     */
    protected void setRecord(int record) {
        m_record = record;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getSubField() {
        return m_subField;
    }

    protected void setSubField(int subField) {
        m_subField = subField;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte[] getValue() {
        return m_value;
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString() + "\n");
        sb.append("Clause: " + getCause() + "\n");
        sb.append("Value: " + Arrays.toString(getValue()) + "\n");
        sb.append("Record: " + getRecord() + "\n");
        sb.append("SubField: " + getSubField() + "\n");
        return sb.toString();
    }
}
