/*
 * Holds the 15 bytes that follow the 5-byte record length in a leader, copied raw by setData into
 * five single bytes and three arrays of 2, 5 and 3 bytes, with no parsing or checking.
 * ISOLeader.read hands the same 15-byte buffer to this class and to ISODRLeader, so both views of
 * every leader exist and the caller reads the one that fits the record. toString prints each
 * single byte as a number and each array with Arrays.toString.
 */
package com.zalberio.midev.raster.iso8211;

import java.util.Arrays;

/**
 * Field Control File Leader
 */
public class ISODDRLeader {
    /**
     * The sizeof such object
     */
    public static final int SIZE = 15;

    private byte m_InterchangeLevel;
    private byte m_LeaderID;
    private byte m_InlineCodeIndicator;
    private byte m_ISOVersion;
    private byte m_ApplicationIndicator;
    /**
     * These arrays are final, so setData overwrites their contents in place on every call, and
     * arrays already handed out by the getters show the later data.
     */
    private final byte[] m_FieldControlLength = new byte[2];
    private final byte[] m_BaseDataAddress = new byte[5];
    private final byte[] m_ExtendedCharacterSets = new byte[3];

    /**
     * Set data from given buffer
     * @param data
     */
    public void setData(byte[] data) {
        // Only indices 0 to 14 are read, so data needs at least SIZE bytes or an
        // ArrayIndexOutOfBoundsException follows; any bytes past index 14 are ignored.
        m_InterchangeLevel = data[0];
        m_LeaderID = data[1];
        m_InlineCodeIndicator = data[2];
        m_ISOVersion = data[3];
        m_ApplicationIndicator = data[4];

        m_FieldControlLength[0] = data[5];
        m_FieldControlLength[1] = data[6];

        // Bytes 7 to 11 are the same positions that ISODRLeader keeps as its base data address,
        // which ISORecord parses when the record length comes out negative.
        m_BaseDataAddress[0] = data[7];
        m_BaseDataAddress[1] = data[8];
        m_BaseDataAddress[2] = data[9];
        m_BaseDataAddress[3] = data[10];
        m_BaseDataAddress[4] = data[11];

        m_ExtendedCharacterSets[0] = data[12];
        m_ExtendedCharacterSets[1] = data[13];
        m_ExtendedCharacterSets[2] = data[14];
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Single bytes are appended as signed decimal numbers, so a leader byte holding the
        // character '2' prints as 50.
        sb.append("Interchange Level: " + getInterchangeLevel() + "\n");
        sb.append("Leader ID: " + getLeaderID() + "\n");
        sb.append("Inline Code Indicator: " + getInlineCodeIndicator() + "\n");
        sb.append("ISOVersion: " + getISOVersion() + "\n");
        sb.append("Application Indicator: " + getApplicationIndicator() + "\n");
        sb.append("Field Control Length: " + Arrays.toString(getFieldControlLength()) + "\n");
        sb.append("Base Data Address: " + Arrays.toString(getBaseDataAddress()) + "\n");
        sb.append("Extended Character Sets: " + Arrays.toString(getExtendedCharacterSets()) + "\n");
        return sb.toString();
    }

    /*
     * Get method for the field
     */
    public byte getInterchangeLevel() {
        return m_InterchangeLevel;
    }

    /*
     * Get method for the field
     */
    public byte getLeaderID() {
        return m_LeaderID;
    }

    /*
     * Get method for the field
     */
    public byte getInlineCodeIndicator() {
        return m_InlineCodeIndicator;
    }

    /*
     * Get method for the field
     */
    public byte getISOVersion() {
        return m_ISOVersion;
    }

    /*
     * Get method for the field
     */
    public byte getApplicationIndicator() {
        return m_ApplicationIndicator;
    }

    /*
     * Get method for the field
     */
    public byte[] getFieldControlLength() {
        return m_FieldControlLength;
    }

    /*
     * Get method for the field
     */
    public byte[] getBaseDataAddress() {
        return m_BaseDataAddress;
    }

    /*
     * Get method for the field
     */
    public byte[] getExtendedCharacterSets() {
        return m_ExtendedCharacterSets;
    }

}
