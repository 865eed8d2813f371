/*
 * Extracts one subfield value from a byte buffer according to an ISOSubFieldDef and keeps it both
 * as raw bytes and as a string. It also keeps it as an int or a double when the definition's type
 * asks for one. A positive definition length takes exactly that many bytes. A length of zero or
 * less reads up to the next 0x1F byte, or failing that the next 0x1E byte. init returns how many
 * bytes it consumed, so a caller can move its offset to the next subfield, and every getter
 * reports what the latest init call stored.
 */
package com.zalberio.midev.raster.iso8211;

import java.util.Arrays;

public class ISOSubField {
    private ISOSubFieldDef m_SubFieldDef;
    private byte[] m_Value;
    private byte m_ByteValue;
    private int m_IntValue;
    private double m_DoubleValue;
    private String m_StringValue;

    public void init(final ISOSubFieldDef subFieldDef, final byte[] buffer) throws ISOFormatException {
        init(subFieldDef, buffer, 0);
    }

    public int init(final ISOSubFieldDef subFieldDef, final byte[] buffer, final int offs)
            throws ISOFormatException {
        int length = 0;
        int retLength = 0;

        try {
            clear();
            m_SubFieldDef = subFieldDef;
            length = getSubFieldDef().getLength();

            // A missing buffer, or an end at or past the buffer length, yields a single zero byte.
            // Numeric parsing of that placeholder fails quietly in the catch below.
            if ((buffer == null) || ((offs + length) >= buffer.length)) {
                m_Value = new byte[1];
            } else {
                if (length <= 0) {
                    // A negative search length makes find scan to the buffer end.
                    length = ISOUtilities.find(buffer, (byte) 0x1F, offs, -1);

                    if (length < 0) {
                        // A 0x1E byte is not counted in the return value. If neither byte is
                        // found, length is -1 and init returns -1.
                        length = ISOUtilities.find(buffer, (byte) 0x1E, offs, -1);
                    } else {
                        retLength = 1;
                    }
                }

                retLength += length;

                // A length of 0 means the delimiter sits right at offs. The value becomes one zero
                // byte, while the return value still counts the delimiter.
                if (length > 0) {
                    m_Value = new byte[length];
                    System.arraycopy(buffer, offs, m_Value, 0, m_Value.length);
                } else {
                    m_Value = new byte[1];
                }
            }

            // Decoded with the platform default charset.
            m_StringValue = new String(m_Value);

            switch (getSubFieldDef().getType()) {
                case IFT_LONG:
                    // Numeric fields of the other types stay 0 from clear().
                    m_IntValue = ISOUtilities.parseInt(m_Value, length);

                    break;

                case IFT_FLOAT:
                case IFT_FLOAT_SCALED:
                    m_DoubleValue = ISOUtilities.parseDouble(m_Value, length);

                    break;

                case IFT_DEGREE:
                    m_DoubleValue = ISOUtilities.parseDegree(m_Value, length);

                    break;

                default:
                    break;
            }
        } catch (final Exception ex) {
            // trim() drops every char up to a space, including zero bytes. A blank or placeholder
            // value therefore swallows parse errors and leaves the numbers at 0.
            if (new String(m_Value).trim().length() != 0) {
                throw new ISOFormatException("ISOSubField init()", m_Value, ex);
            }
        }

        return retLength;
    }

    /**
     * The string value and the definition are left alone here; init replaces both.
     */
    public void clear() {
        m_Value = null;
        m_IntValue = 0;
        m_DoubleValue = 0;
    }

    public boolean amI(final String name) {
        if (name == null) {
            return (getSubFieldDef().getName() == null);
        } else {
            return name.equals(getSubFieldDef().getName());
        }
    }

    public byte[] getValue() {
        return m_Value;
    }

    public int getLong() {
        return m_IntValue;
    }

    public double getFloat() {
        return m_DoubleValue;
    }

    public String getString() {
        return m_StringValue;
    }

    /**
     * Parses whatever the type is, using the definition length rather than the bytes actually
     * read. A length of zero or less makes parseInt throw NumberFormatException.
     */
    public int getForceInt() {
        return ISOUtilities.parseInt(m_Value, getSubFieldDef().getLength());
    }

    public double getForceDouble() {
        return ISOUtilities.parseDouble(m_Value, getSubFieldDef().getLength());
    }

    public double getForceDegree() {
        return ISOUtilities.parseDegree(m_Value, getSubFieldDef().getLength());
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("ISOSubFieldDef: " + getSubFieldDef() + "\n");
        sb.append("Value: " + Arrays.toString(m_Value) + "\n");
        sb.append("StringValue: " + m_StringValue + "\n");
        sb.append("LongValue: " + m_IntValue + "\n");
        sb.append("DoubleValue: " + m_DoubleValue + "\n");

        return sb.toString();
    }

    public ISOSubFieldDef getSubFieldDef() {
        return m_SubFieldDef;
    }
}
