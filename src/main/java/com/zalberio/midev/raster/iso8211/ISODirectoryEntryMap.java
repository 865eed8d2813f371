package com.zalberio.midev.raster.iso8211;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Directory Entry Map (4 bytes)
 */
public class ISODirectoryEntryMap {
    /**
     * The sizeof such object
     */
    public static final int SIZE = 4;

    /**
     * Four raw bytes: field length size, field position size, a reserved byte and field tag size.
     */
    private byte[] m_DirectoryEntryMap = new byte[4];

    /**
     * Read from the file
     *
     * @param in
     * @throws IOException
     */
    public void read(ImageInputStream in) throws IOException {
        // Fills the array with a single read call and ignores the byte count it returns.
        in.read(m_DirectoryEntryMap);
    }

    /**
     * Size of the field length entry
     *
     * @return
     */
    public byte FieldLengthSize() {
        // Returns the stored byte unchanged. ISORecord turns it into a number through
        // ISOUtilities.parseInt.
        return m_DirectoryEntryMap[0];
    }

    /**
     * Size of the field position entry
     *
     * @return
     */
    public byte FieldPositionSize() {
        return m_DirectoryEntryMap[1];
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte Reserved() {
        return m_DirectoryEntryMap[2];
    }

    /**
     * Size of the field tag entry
     *
     * @return
     */
    public byte FieldTagSize() {
        return m_DirectoryEntryMap[3];
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Field Length Size: " + FieldLengthSize() + "\n");
        sb.append("Field Position Size: " + FieldPositionSize() + "\n");
        sb.append("Reserved: " + Reserved() + "\n");
        sb.append("Field Tag Size: " + FieldTagSize() + "\n");
        return sb.toString();
    }
}
