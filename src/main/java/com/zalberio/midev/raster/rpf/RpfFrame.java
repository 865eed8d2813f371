package com.zalberio.midev.raster.rpf;

import com.zalberio.midev.raster.nitf.NitfHeader;
import com.zalberio.midev.raster.nitf.NitfObject;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Encapsulates an RPF frame.
 */
public class RpfFrame {

    ImageInputStream is;
    protected NitfHeader nitfHeader;
    protected RpfHeader rpfHeader;
    protected RpfLocationSection locationSection;
    protected RpfCoverageSection coverageSection;

    public RpfFrame(ImageInputStream stream) throws IOException {
        this.is = stream;
        readHeaders();
    }

    public NitfHeader getNitfHeader() {
        return nitfHeader;
    }

    public RpfHeader getHeader() {
        return rpfHeader;
    }

    public RpfSection getSection(int targetId) {

        // Returns null when the location section has no record for this component id.
        RpfLocationSection.RpfLocationRecord locationRec = locationSection.findLocation(targetId);
        if (locationRec == null) {
            return null;
        }
        try {
            // Read failures are printed and turned into a null return, so callers cannot tell a
            // missing section from an unreadable one.
            is.seek(locationRec.componentLocation);
            RpfSection section = RpfSectionFactory.createSection(targetId, is);
            return section;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return null;
    }

    public RpfColorGraySection getColorGraySection() {
        try {
            RpfColorGraySection colorGraySection = new RpfColorGraySection(locationSection);
            colorGraySection.read(is);
            return colorGraySection;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return null;
    }

    public void readHeaders() throws IOException {
        try {
            // A stream that fails NITF parsing falls back to reading an RPF header from the start
            // of the stream.
            nitfHeader = new NitfHeader(is);
            NitfObject dataField = nitfHeader.UDHD.getDataField();
            // A NITF file whose user-defined header holds no RPF header leaves rpfHeader null and
            // is rejected below.
            if (dataField instanceof RpfHeader) {
                rpfHeader = (RpfHeader) dataField;
            }
        } catch (IOException ex) {
            nitfHeader = null;
            System.out.println("WARNING: Not a NITF file");
            // Rewinding is required because the failed NITF parse may have consumed part of the
            // stream.
            is.seek(0);
            // maybe CADRG file
            rpfHeader = new RpfHeader(is);
        }

        if (rpfHeader == null) {
            throw new IOException("RPF Header NOT found");
        }

        is.getStreamPosition();
        // The location section must be read before any other section, since every later lookup
        // goes through it.
        is.seek(rpfHeader.locationSectionLocation);
        locationSection = new RpfLocationSection(is);

        // read Coverage section (component id 130)
        RpfLocationSection.RpfLocationRecord loc = locationSection.findLocation(130);
        // Without component 130 the coverage section stays null; toString and other users must
        // allow for that.
        if (loc != null) {
            is.seek(loc.componentLocation);
            coverageSection = new RpfCoverageSection(is);
        }

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RPF Frame\n");

        if (nitfHeader != null) {
            sb.append(nitfHeader.toString());
        } else {
            sb.append(rpfHeader.toString());
        }

        if (locationSection != null) {
            sb.append(locationSection.toString());
        }
        if (coverageSection != null) {
            sb.append(coverageSection.toString());
        }
        return sb.toString();
    }

    /**
     * Decompresses a 256x256 subframe.  Each 3 byte sequence is read as two 12 bit numbers.
     * Each number selects a 4x4 block from the lookup tables (one table per row); the two
     * blocks are placed side by side. Table values of 216 and above are clamped to 215.
     *
     * @param compressedSubframe
     * @param table
     * @return a subframe in C-style array, or null if the compressed subframe is null
     */
    public static byte[] decompressSubframe(byte[] compressedSubframe, byte[][][] table) {
        // a null subframe is invalid

        if (compressedSubframe == null) {
            return null;
        }

        int readptr = 0;
        byte[] pixels = new byte[256 * 256];

        // Rows advance by 4 and columns by 8: each 3-byte code covers two side-by-side 4x4 blocks,
        // so a 256x256 subframe takes 64 x 32 x 3 = 6144 input bytes.
        for (int i = 0; i < 256; i += 4) {
            for (int j = 0; j < 256; j += 8) {

                // grab three bytes from the file
                int firstByte = compressedSubframe[readptr++] & 0xff;
                int secondByte = compressedSubframe[readptr++] & 0xff;
                int thirdByte = compressedSubframe[readptr++] & 0xff;

                // compose two indexes
                int val1 = (firstByte << 4) | (secondByte >> 4);
                int val2 = ((secondByte & 0x0f) << 8) | thirdByte;

                // grab four pixels from two different columns
                for (int t = 0; t < 4; t++) {

                    for (int e = 0; e < 4; e++) {

                        // Table t supplies row t of the block, and e the column within that row.
                        int tableVal1 = table[t][val1][e] & 0xff;
                        int tableVal2 = table[t][val2][e] & 0xff;

                        // pixel values of 216 and above are used; this brings them into range
                        if (tableVal1 >= 216) {
                            tableVal1 = 216 - 1;
                        }
                        if (tableVal2 >= 216) {
                            tableVal2 = 216 - 1;
                        }

                        // index within the pixel array
                        int pixindex = (i + t) * 256 + (j + e);

                        // insert new values
                        pixels[pixindex] = (byte) tableVal1;
                        pixels[pixindex + 4] = (byte) tableVal2;
                    }
                }
            }
        }
        return pixels;
    }

    /**
     * Same as the byte variant, but maps each decompressed index through the given color table.
     */
    public static int[] decompressSubframe(byte[] compressedSubframe, byte[][][] table, int[] colortable) {
        // a null subframe is invalid

        if (compressedSubframe == null) {
            return null;
        }

        int readptr = 0;
        int[] pixels = new int[256 * 256];

        for (int i = 0; i < 256; i += 4) {
            for (int j = 0; j < 256; j += 8) {

                // grab three bytes from the file
                int firstByte = compressedSubframe[readptr++] & 0xff;
                int secondByte = compressedSubframe[readptr++] & 0xff;
                int thirdByte = compressedSubframe[readptr++] & 0xff;

                // compose two indexes
                int val1 = (firstByte << 4) | (secondByte >> 4);
                int val2 = ((secondByte & 0x0f) << 8) | thirdByte;

                // grab four pixels from two different columns
                for (int t = 0; t < 4; t++) {

                    for (int e = 0; e < 4; e++) {

                        int tableVal1 = table[t][val1][e] & 0xff;
                        int tableVal2 = table[t][val2][e] & 0xff;

                        // pixel values of 216 and above are used; this brings them into range
                        if (tableVal1 >= 216) {
                            tableVal1 = 216 - 1;
                        }
                        if (tableVal2 >= 216) {
                            tableVal2 = 216 - 1;
                        }

                        // index within the pixel array
                        int pixindex = (i + t) * 256 + (j + e);

                        // insert new values
                        pixels[pixindex] = colortable[tableVal1];
                        pixels[pixindex + 4] = colortable[tableVal2];
                    }
                }
            }
        }
        return pixels;
    }
}
