/*
 * Reads one image's subheader, records where its pixel data begins, and serves the raw bytes of
 * single blocks on request. The constructor derives the bytes per block per band and treats the
 * data region as NBANDS equal consecutive band areas. getCompressedSubframeData seeks into each
 * band area at the block's offset. Offsets come from a table set through setSubframeOffsets or, if
 * none is set, from index times block size.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfImage {
    private final NitfImageSubheader m_header;
    private final NitfDataRef m_dataField;
    private final long dataStartPosition;
    private final int subframeBandSize;
    private final long bandSize;
    private long[] subframeOffsets;         // the offset in bytes for each subframe

    /**
     * Reads the image subheader and references the image data.
     */
    public NitfImage(ImageInputStream is, String minorVersion, long headerLength, long dataLength) throws IOException {
        m_header = new NitfImageSubheader(is, minorVersion, headerLength);
        // The position is captured right after the subheader is read, so later seeks are relative
        // to the first data byte.
        dataStartPosition = is.getStreamPosition();
        m_dataField = new NitfDataRef(is, dataLength);

        long bites;
        try {
            bites = Math.multiplyExact(Math.multiplyExact((long) m_header.getNPPBH(), (long) m_header.getNPPBV()),
                    (long) m_header.getNBPP());
        } catch (ArithmeticException e) {
            throw new IOException("Invalid image block size");
        }
        if (bites < 0) {
            throw new IOException("Invalid image block size");
        }
        // The bit count is rounded up to whole bytes. For example, 3 × 3 pixels at 12 bits give
        // 108 bits, and 108 / 8 = 13 with remainder 4, so the block takes 14 bytes.
        long bytes = bites / 8;
        if (bites % 8 != 0) {
            bytes++;
        }
        if (bytes > Integer.MAX_VALUE) {
            throw new IOException("Invalid image block size");
        }
        subframeBandSize = (int) bytes;   // sub-frame band size
        bandSize = m_dataField.length() / m_header.getNBANDS();
    }

    public NitfImageSubheader getHeader() {
        return m_header;
    }

    public void setSubframeOffsets(long[] offsets) {
        subframeOffsets = offsets;
    }

    public byte [][] getCompressedSubframeData(int index, ImageInputStream is) throws IOException{
        byte[][] compressedData;
        int nBands = m_header.getNBANDS();
        long offset;
        // A supplied offset table wins. Without one, blocks are assumed packed back to back, so
        // index 5 at 14 bytes each starts at byte 70.
        if (subframeOffsets!= null){
            offset = subframeOffsets[index];
        } else {
            offset = (long) index*subframeBandSize;
        }
        // A negative offset makes the method return null instead of reading.
        if (offset>=0) {
            if (nBands <= 0 || (long) nBands * subframeBandSize > m_dataField.length()) {
                throw new IOException("Image block size exceeds image data length");
            }
            compressedData = new byte[nBands][subframeBandSize];
            for (int i = 0; i < nBands; i+=1) {
                // With bandSize 1000 and offset 70, band 2 is read from dataStartPosition + 2070.
                is.seek(dataStartPosition + i*bandSize + offset);
                is.readFully(compressedData[i]);
            }
        } else {
            compressedData = null;
        }
        return compressedData;
    }

    public int[] getBandOffsets() throws IOException{
        int nBands = m_header.getNBANDS();
        int[] bandOffsets = new int[nBands];
        for (int i = 0; i < nBands; i+=1) {
            // Each band's offset is its index times the per-block band size: 0, 14, 28 for three
            // 14-byte bands.
            bandOffsets[i] = subframeBandSize * i;
        }
        return bandOffsets;
    }

}
