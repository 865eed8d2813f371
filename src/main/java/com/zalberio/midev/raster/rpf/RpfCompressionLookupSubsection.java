package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

/**
 * RPF Compression Section: Compression Lookup Subsection
 */
public class RpfCompressionLookupSubsection extends RpfSection {

    /**
     * Offset in bytes from beginning of compression section to lookup table offset records.
     * All offsets are relative to beginning of section.
     */
    public long lookupOffsetTableOffset;

    /**
     * Length in bytes of each lookup table offset record.
     */
    public int lookupTableOffsetRecLen;

    /**
     * The number of lookup tables present in compression section.
     */
    public int nLookupTables = 4;

    /**
     * Lookup offset table records.
     */
    public RpfCompressionLookupOffsetRec[] offsetRecs;

    /**
     * Compression lookup table present in compression section.
     */
    public byte[][][] clut;

    public RpfCompressionLookupSubsection() {
    }

    public RpfCompressionLookupSubsection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    @Override
    public void read(ImageInputStream is, Properties hints) throws IOException {
        // Lookup table offsets are relative to this position, so it must be captured before any
        // field is read.
        long sectionStartPosition = is.getStreamPosition();
        lookupOffsetTableOffset = is.readInt();
        lookupTableOffsetRecLen = is.readShort();

        // The table count is never read from the stream; it stays at the field's initial value of
        // 4 unless set beforehand.
        if (nLookupTables > 0) {
            // All offset records are read first, in order, because they sit contiguously before
            // the tables they point to.
            offsetRecs = new RpfCompressionLookupOffsetRec[nLookupTables];
            for (int i = 0; i < nLookupTables; i++) {
                offsetRecs[i] = new RpfCompressionLookupOffsetRec(is);
            }

            for (int i = 0; i < nLookupTables; i++) {
                // Only tables of 4096 records of four 8-bit values are accepted; decompression
                // indexes with 12-bit values (0 to 4095) and 4 pixels per row, so any other shape
                // would break it.
                if (offsetRecs[i].records != 4096 || offsetRecs[i].values != 4 || offsetRecs[i].bitLength != 8) {
                    // lookup table type not supported!
                    throw new IOException("Unsupported RPF compression type");
                }
            }

            // read lookup tables
            clut = new byte[nLookupTables][4096][4];
            for (int i = 0; i < nLookupTables; i++) {
                // Each table is located by seeking, so the stream is left after the last table
                // rather than after the offset records.
                is.seek(sectionStartPosition + offsetRecs[i].offset);
                for (int j = 0; j < 4096; j++) {
                    // readFully throws EOFException if the table is truncated, so a short file
                    // never yields a partly filled clut.
                    is.readFully(clut[i][j], 0, 4);
                }
            }

        }
    }


    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();

        s.append("RpfCompressionLookupSubsection:");
        s.append(" lookupOffsetTableOffset: " + lookupOffsetTableOffset + ",");
        s.append(" lookupTableOffsetRecLen: " + lookupTableOffsetRecLen + ";\n");
        if (offsetRecs != null) {
            for (int i = 0; i < offsetRecs.length; i++) {
                s.append(offsetRecs[i].toString() + "\n");
            }
        }
        return s.toString();
    }

    /**
     * Compression lookup table offset record.
     */
    public static class RpfCompressionLookupOffsetRec extends RpfSection {

        /**
         * Lookup table k identification.
         */
        int id;

        /**
         * Number of records present in lookup table k.
         */
        long records;

        /**
         * Values per record present in lookup table k.
         */
        int values;

        /**
         * Bit length of each value present in lookup table k.
         */
        int bitLength;

        /**
         * Offset in bytes from beginning of section to lookup table k.
         * All offsets are relative to the beginning of section
         */
        long offset;

        public RpfCompressionLookupOffsetRec() {
        }

        public RpfCompressionLookupOffsetRec(ImageInputStream stream) throws IOException {
            super(stream);
        }

        @Override
        public void read(ImageInputStream is, Properties hints) throws IOException {
            // Field order and widths define the 14-byte record layout: 2 + 4 + 2 + 2 + 4 bytes.
            id = is.readShort();
            records = is.readInt();
            values = is.readShort();
            bitLength = is.readShort();
            offset = is.readInt();
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();

            s.append("RpfCompressionLookupOffsetRec: id: " + id + ",");
            s.append(" records: " + records + ",");
            s.append(" values: " + values + ",");
            s.append(" bitLength: " + bitLength + ",");
            s.append(" offset: " + offset + ";");

            return s.toString();
        }
    }
}
