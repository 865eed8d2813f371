package com.zalberio.midev.raster.iso8211;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.stream.ImageInputStream;

/**
 * The ISO8211 record and field leaders can consist of dissimilar structures,
 * yet they both start with Record Length field of ISO8211. The leader class publishes common
 * interface for those records regarless of the data type.
 */
public class ISOLeader {
    /**
     * The length of the complete leader (record length, leader data and directory entry map)
     */
    public static final int SIZE = 24;

    /**
     * 5 length bytes, 15 leader bytes and a 4-byte entry map add up to SIZE, which is 24.
     */
    private byte[] m_Length = new byte[5];
    private ISODDRLeader m_DDRLeader = new ISODDRLeader();
    private ISODRLeader m_DRDRLeader = new ISODRLeader();
    private ISODirectoryEntryMap m_DEM = new ISODirectoryEntryMap();

    /**
     * Reading from stream
     * @param in
     * @throws IOException
     */
    public void read(ImageInputStream in) throws IOException {
        byte[] data = new byte[ISODDRLeader.SIZE];
        // The order of the reads follows the file: record length, leader, entry map. The counts
        // they return are ignored.
        in.read(getLength());
        in.read(data);
        // The same 15 bytes are decoded as both leader kinds, and callers pick the view that suits
        // the record.
        getDDRLeader().setData(data);
        getDRDRLeader().setData(data);
        getDEM().read(in);
    }

    public byte[] getLength() {
        return m_Length;
    }

    public ISODDRLeader getDDRLeader() {
        return m_DDRLeader;
    }

    public ISODRLeader getDRDRLeader() {
        return m_DRDRLeader;
    }

    public ISODirectoryEntryMap getDEM() {
        return m_DEM;
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Length: " + Arrays.toString(m_Length) + "\n");
        sb.append("DDRLeader: " + m_DDRLeader + "\n");
        sb.append("DRDRLeader: " + m_DRDRLeader + "\n");
        sb.append("DEM: " + m_DEM + "\n");
        return sb.toString();
    }
}
