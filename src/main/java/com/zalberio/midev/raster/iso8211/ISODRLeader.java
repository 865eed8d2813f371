package com.zalberio.midev.raster.iso8211;

import java.util.Arrays;

/**
 * Data Record Leader
 */
public class ISODRLeader {
    /**
     * The sizeof such object
     */
    public static final int SIZE = 15;

    /**
     * Uses the same 15-byte layout as the DDR leader. Only the leader ID and the base data address
     * are named; the other bytes are kept raw.
     */
    private byte m_Reserved1;
    private byte m_LeaderID;
    private byte[] m_Reserved2 = new byte[5];
    private byte[] m_BaseDataAddress = new byte[5];
    private byte[] m_Reserved3 = new byte[3];

    /**
     * Set data from given buffer
     * @param data
     */
    public void setData(byte[] data) {
        // Needs at least 15 bytes in data. The bytes are copied into this object's own arrays.
        m_Reserved1 = data[0];
        m_LeaderID = data[1];

        m_Reserved2[0] = data[2];
        m_Reserved2[1] = data[3];
        m_Reserved2[2] = data[4];
        m_Reserved2[3] = data[5];
        m_Reserved2[4] = data[6];

        m_BaseDataAddress[0] = data[7];
        m_BaseDataAddress[1] = data[8];
        m_BaseDataAddress[2] = data[9];
        m_BaseDataAddress[3] = data[10];
        m_BaseDataAddress[4] = data[11];

        m_Reserved3[0] = data[12];
        m_Reserved3[1] = data[13];
        m_Reserved3[2] = data[14];
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Reserved1: " + getReserved1() + "\n");
        sb.append("Leader ID: " + getLeaderID() + "\n");
        sb.append("Reserved2: " + Arrays.toString(getReserved2()) + "\n");
        sb.append("Base Data Address: " + Arrays.toString(getBaseDataAddress()) + "\n");
        sb.append("Reserved3: " + Arrays.toString(getReserved3()) + "\n");
        return sb.toString();
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte getReserved1() {
        return m_Reserved1;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte getLeaderID() {
        return m_LeaderID;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte[] getReserved2() {
        return m_Reserved2;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte[] getBaseDataAddress() {
        // Returns the internal array itself, not a copy. ISORecord parses it as a fallback record
        // length.
        return m_BaseDataAddress;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte[] getReserved3() {
        return m_Reserved3;
    }

}
