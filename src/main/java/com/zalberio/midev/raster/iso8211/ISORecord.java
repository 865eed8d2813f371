package com.zalberio.midev.raster.iso8211;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.stream.ImageInputStream;

/**
 * An ISO8211 logical record that can hold any kind of data, described by the DDR record.
 */
public abstract class ISORecord {
    /**
     * Holds the record after the 24-byte leader: the directory first, then the field area.
     */
    private byte[] m_Buffer;
    private final ISOLeader m_Leader;

    private int m_RecordLength;

    private int m_TagLength;
    private int m_FieldOffset;
    private int m_FieldLength;
    private int m_ItemLength;

    private final Map m_TagToField = new HashMap();

    public ISORecord() {
        m_Leader = new ISOLeader();
    }

    /**
     * Read record from the stream
     *
     * @param in
     * @return
     * @throws IOException
     */
    public boolean read(ImageInputStream in) throws IOException {
        boolean result = false;

        m_Leader.read(in);

        // The stored length includes the leader. If it parses to 120, then 96 bytes follow.
        m_RecordLength = ISOUtilities.parseInt(m_Leader.getLength()) - ISOLeader.SIZE;
        // Falls back to the base data address when the length is shorter than the leader.
        if(m_RecordLength < 0) {
            m_RecordLength = ISOUtilities.parseInt(m_Leader.getDRDRLeader().getBaseDataAddress()) - ISOLeader.SIZE;
        }

        m_TagLength = ISOUtilities.parseInt(m_Leader.getDEM().FieldTagSize());
        m_FieldOffset = ISOUtilities.parseInt(m_Leader.getDEM().FieldPositionSize());
        m_FieldLength = ISOUtilities.parseInt(m_Leader.getDEM().FieldLengthSize());

        // Each directory entry holds the tag, then the length, then the position. With sizes 4, 3
        // and 4, every entry takes 11 bytes.
        m_ItemLength = m_TagLength + m_FieldOffset + m_FieldLength;

        // For a non-positive length the previous buffer is kept. It is null only if no record has
        // yet allocated one.
        realloc();

        if(m_Buffer == null) {
            // error
            return false;
        }

        // load the whole record into memory
        result = in.read(m_Buffer) >= 0;

        // Fields are cleared even when the read failed, so a failed record exposes no fields from
        // the one before it.
        clearFields();

        if(result && (m_RecordLength > 0)) {
            // find the first field terminator (0x1e), which ends the directory
            int sPos = ISOUtilities.find(m_Buffer, (byte)0x1e) + 1;

            int pos = 0;
            while(pos < m_RecordLength && (byte)0x1e != m_Buffer[pos]) {
                // This check stops a zero item length from looping forever and an entry from
                // reading past the buffer.
                if(m_ItemLength <= 0 || pos + m_ItemLength > m_Buffer.length) {
                    throw new ISOFormatException("Directory entry exceeds record at position " + pos);
                }
                final int len = ISOUtilities.parseInt(m_Buffer, pos + m_TagLength, m_FieldLength);
                final int offs = ISOUtilities.parseInt(m_Buffer, pos + m_TagLength + m_FieldLength, m_FieldOffset);
                final String tagName = new String(m_Buffer, pos, m_TagLength);
                final byte[] buffer;

                // A field that starts past the buffer is passed on with a null buffer rather than
                // rejected.
                if((sPos + offs) < m_Buffer.length) {
                    // Written as a subtraction so that sPos + offs + len cannot overflow int.
                    if(offs < 0 || len < 0 || len > m_Buffer.length - (sPos + offs)) {
                        throw new ISOFormatException("Field " + tagName + " exceeds record");
                    }
                    buffer = new byte[len];
                    System.arraycopy(m_Buffer, sPos + offs, buffer, 0, len);
                }
                else {
                    buffer = null;
                }

                // offs is passed relative to the field area, not to m_Buffer. The returned value
                // is ignored.
                add(tagName, buffer, offs, len);

                pos += m_ItemLength;
            }
        }
        return result;
    }

    /**
     * Clear all loaded fields.
     */
    public void clearFields() {
        m_TagToField.clear();
    }

    /**
     * Receives each directory entry's tag, its copied bytes (possibly null), its position relative
     * to the field area and its length.
     */
    public abstract boolean add(String tagName, byte[] buffer, int offset, int length) throws ISOFormatException;

    /**
     * Allocate buffer of m_RecordLength size
     */
    public void realloc() {
        // A non-positive length keeps the existing buffer rather than clearing it.
        if(m_RecordLength > 0) {
            m_Buffer = new byte[m_RecordLength];
        }
    }

    /**
     * Clear (set null) buffer
     */
    public void clear() {
        m_Buffer = null;
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ISOLeader: ").append(m_Leader).append("\n");
        sb.append("RecordLength: ").append(m_RecordLength).append("\n");
        sb.append("TagLength: ").append(m_TagLength).append("\n");
        sb.append("FieldOffset: ").append(m_FieldOffset).append("\n");
        sb.append("FieldLength: ").append(m_FieldLength).append("\n");
        sb.append("ItemLength: ").append(m_ItemLength).append("\n");
        sb.append("Fields: ").append(m_TagToField).append("\n");
        sb.append("TagToField: ").append(m_TagToField).append("\n");
        return sb.toString();
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public byte[] getBuffer() {
        return m_Buffer;
    }

    /**
     * Get method for the constant field
     *
     * @return
     */
    public ISOLeader getLeader() {
        return m_Leader;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getRecordLength() {
        return m_RecordLength;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getTagLength() {
        return m_TagLength;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getFieldOffset() {
        return m_FieldOffset;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getFieldLength() {
        return m_FieldLength;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public int getItemLength() {
        return m_ItemLength;
    }

    /**
     * Get method for the constant field
     *
     * @return
     */
    public Map getFields() {
        return m_TagToField;
    }

}
