/*
 * Immutable description of one subfield: its name, its value type and its byte length. ISOSubField
 * reads a length of zero or less as variable length, ended by a delimiter byte.
 */
package com.zalberio.midev.raster.iso8211;

public class ISOSubFieldDef {
    private final ISOFieldType m_Type;
    private final String m_Name;
    private final int m_Length;

    public ISOSubFieldDef(final String name, final ISOFieldType type, final int length) {
        m_Name = name;
        m_Type = type;
        m_Length = length;
    }

    /**
     * Null-safe name match: a null argument matches only a null name.
     */
    public boolean amI(final String name) {
        if (name == null) {
            return (m_Name == null);
        } else {
            return name.equals(m_Name);
        }
    }

    public String getName() {
        return m_Name;
    }

    public ISOFieldType getType() {
        return m_Type;
    }

    public int getLength() {
        return m_Length;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("Name: " + m_Name + "; ");
        sb.append("Type: " + m_Type + "; ");
        sb.append("Length: " + m_Length + "; ");

        return sb.toString();
    }
}
