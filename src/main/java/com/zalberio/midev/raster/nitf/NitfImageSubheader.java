/*
 * Parses one image subheader in a single pass through the constructor, reading fixed-width text
 * fields in stream order with RasterHandlerUtilities.readFixedLengthString and storing most of
 * them as raw strings that the int getters parse on each call. If the one-character comment count
 * after the geolocation block is not numeric, it seeks back from the saved start position, reads
 * the span from ENCRYP to NICOM again, and then carries on. The compression code sets the mask
 * flag and the compression number, and the nested class reads the band descriptions. For masked
 * images, the block mask table is read into BMRBND and m_mask after the stream position has been
 * stored as the image position.
 */
package com.zalberio.midev.raster.nitf;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfImageSubheader {
    /**
     * Index values for getIGEOLO, which returns the 15-character slice starting at 15 * index;
     * these are instance fields, not static ones.
     */
    public final int IGEOLO_MINX = 0;
    public final int IGEOLO_MAXX = 1;
    public final int IGEOLO_MINY = 2;
    public final int IGEOLO_MAXY = 3;

    /**
     * Length supplied by the caller, not read from the stream; length() and skip both use it as
     * the subheader size.
     */
    protected final long LISH;
    /**
     * Set from the trimmed IREP; m_IsMono and m_IsRGB are both false for any other representation.
     */
    private boolean m_IsMono;
    private boolean m_IsRGB;
    /**
     * True when IC starts with 'M' or equals "NM"; cleared again when BMRLNTH reads as 0.
     */
    private boolean m_masked;
    /**
     * Sized width * height * NBANDS blocks, but only the first width * height entries are filled
     * from BMRBND; the rest stay 0.
     */
    private int[] m_mask;
    /**
     * 0 for "NC"/"NM", 1 to 5 from the digit after 'C' or 'M', and 7 for "I1".
     */
    private int m_compressed;
    /**
     * Stream position right after the extended subheader data, before any mask table fields.
     */
    private long m_Img_Pos;
    private final String IM;
    private final String IID1;
    private final String IDATIM;
    private final String TGTID;
    private final String IID2;

    private final String ISCLAS;

    private final String ISCLSY;

    private final String ISCODE;

    private final String ISCTLH;

    private final String ISREL;

    private final String ISDCTP;

    private final String ISDCDT;

    private final String ISDCXM;

    private final String ISDG;

    private final String ISDGDT;

    private final String ISCLTX;

    private final String ISCLTP;

    private final String ISCAUT;

    private final String ISCRSN;

    private final String ISSRDT;

    private final String ISCTLN;

    private final String ENCRYP;

    private String ISORCE;

    private String NROWS;

    private String NCOLS;

    private String PVTYPE;

    private String ICAT;

    private String ABPP;

    private String PJUST;

    private String ICORDS;

    /**
     * Null when ICORDS is a space, or is "N" with minor version "00"; otherwise 60 characters
     * split into four 15-character slices.
     */
    private String IGEOLO;

    private final String NICOM;

    private final String[] ICOM;

    private final String IC;

    private final String COMRAT;

    private final String NBANDS;

    private final String XBANDS;

    /**
     * Length comes from NBANDS, or from XBANDS when NBANDS is 0.
     */
    private final NitfImageBandDescription[] BANDS;

    private final String ISYNC;

    private final String IMODE;

    private final String NBPR;

    private final String NBPC;

    private final String NPPBH;

    private final String NPPBV;

    private final String NBPP;

    private final String IDLVL;

    private final String IALVL;

    private final String ILOC;

    private final String IMAG;

    private final String UDIDL;

    private final String UDOFL;

    private final NitfRegisteredExt UDID;

    private final String IXSHDL;

    private final String IXSOFL;

    private final String IXSHD;

    private final int IMDATOFF;

    private final int BMRLNTH;

    private final int TMRLNTH;

    private final int TPXCDLNTH;

    /**
     * Holds the byte count returned by skipBytes, not the pad pixel value itself.
     */
    private final long TPXCD;

    /**
     * Block offsets indexed [block row][block column], read as ints.
     */
    private final int[][] BMRBND;


    /**
     * The stream must sit at the start of the subheader. A missing "IM" or an ISYNC other than "0"
     * throws IOException, an unknown compression code throws IllegalArgumentException, and
     * non-numeric count fields throw NumberFormatException from the getters.
     */
    public NitfImageSubheader(ImageInputStream iis, String minorVersion, long LISH) throws IOException {
        this.LISH = LISH;
        // Saved so that the alternative layout can be re-read at fixed offsets from the start.
        final long position = iis.getStreamPosition();

        IM = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        if (!IM.equals("IM")) {
            throw new IOException("IM Header not found");
        }
        IID1 = RasterHandlerUtilities.readFixedLengthString(iis, 10);
        IDATIM = RasterHandlerUtilities.readFixedLengthString(iis, 14);
        TGTID = RasterHandlerUtilities.readFixedLengthString(iis, 17);
        IID2 = RasterHandlerUtilities.readFixedLengthString(iis, 80);

        ISCLAS = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        ISCLSY = RasterHandlerUtilities.readFixedLengthString(iis, 2);

        ISCODE = RasterHandlerUtilities.readFixedLengthString(iis, 11);

        ISCTLH = RasterHandlerUtilities.readFixedLengthString(iis, 2);

        ISREL = RasterHandlerUtilities.readFixedLengthString(iis, 20);

        ISDCTP = RasterHandlerUtilities.readFixedLengthString(iis, 2);

        ISDCDT = RasterHandlerUtilities.readFixedLengthString(iis, 8);

        ISDCXM = RasterHandlerUtilities.readFixedLengthString(iis, 4);

        ISDG = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        ISDGDT = RasterHandlerUtilities.readFixedLengthString(iis, 8);

        ISCLTX = RasterHandlerUtilities.readFixedLengthString(iis, 43);

        ISCLTP = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        ISCAUT = RasterHandlerUtilities.readFixedLengthString(iis, 40);

        ISCRSN = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        ISSRDT = RasterHandlerUtilities.readFixedLengthString(iis, 8);

        ISCTLN = RasterHandlerUtilities.readFixedLengthString(iis, 15);

        // Kept in a local because the alternative-layout branch may replace it before the final
        // field is assigned.
        String ENCRYP = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        ISORCE = RasterHandlerUtilities.readFixedLengthString(iis, 42);

        NROWS = RasterHandlerUtilities.readFixedLengthString(iis, 8);
        NCOLS = RasterHandlerUtilities.readFixedLengthString(iis, 8);
        PVTYPE = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        String IREP = RasterHandlerUtilities.readFixedLengthString(iis, 8);
        // Trimmed so that padded values such as "RGB" followed by five spaces still match.
        IREP = IREP.trim();

        if (IREP.equals("MONO")) {
            m_IsMono = true;
        } else if (IREP.equals("RGB")) {
            m_IsRGB = true;
        }

        ICAT = RasterHandlerUtilities.readFixedLengthString(iis, 8);
        ABPP = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        PJUST = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        ICORDS = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        if (" ".equals(ICORDS)) {  // there is no IGEOLO

            IGEOLO = null;
        } else if ("N".equals(ICORDS) && minorVersion.equals("00")) {
            IGEOLO = null;
        } else {
            IGEOLO = RasterHandlerUtilities.readFixedLengthString(iis, 60);
        }


        // Kept local for the same reason as ENCRYP: it may be re-read below.
        String NICOM = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        boolean subVer = true;
        if (!isValidInt(NICOM)) {
            // NICOM is not numeric: re-read the fields from ENCRYP to NICOM in the alternative
            // header layout
            subVer = false;

            // When the six characters at offset 284 read "999998", reading resumes at offset 330
            // instead. Each field from ENCRYP to NICOM is read again, overwriting the first pass,
            // and subVer = false later stops IXSOFL from being read.
            iis.seek(position + 284);
            final String l = RasterHandlerUtilities.readFixedLengthString(iis, 6);
            if (l.equals("999998")) {
                iis.seek(position + 330);
            }
            ENCRYP = RasterHandlerUtilities.readFixedLengthString(iis, 1);
            ISORCE = RasterHandlerUtilities.readFixedLengthString(iis, 42);
            NROWS = RasterHandlerUtilities.readFixedLengthString(iis, 8);
            NCOLS = RasterHandlerUtilities.readFixedLengthString(iis, 8);
            PVTYPE = RasterHandlerUtilities.readFixedLengthString(iis, 3);
            IREP = RasterHandlerUtilities.readFixedLengthString(iis, 8).trim();
            // Both flags are reassigned here, so values set by the first pass cannot carry over.
            m_IsMono = IREP.equals("MONO");
            m_IsRGB = IREP.equals("RGB");
            ICAT = RasterHandlerUtilities.readFixedLengthString(iis, 8);
            ABPP = RasterHandlerUtilities.readFixedLengthString(iis, 2);
            PJUST = RasterHandlerUtilities.readFixedLengthString(iis, 1);
            ICORDS = RasterHandlerUtilities.readFixedLengthString(iis, 1);
            if (" ".equals(ICORDS) || ("N".equals(ICORDS) && minorVersion.equals("00"))) {
                IGEOLO = null;
            } else {
                IGEOLO = RasterHandlerUtilities.readFixedLengthString(iis, 60);
            }

            NICOM = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        }

        this.ENCRYP = ENCRYP;
        this.NICOM = NICOM;
        // One 80-character comment per count; a count of 0 gives an empty array.
        ICOM = new String[getNICOM()];

        for (int i = 0; i < ICOM.length; i++) {
            ICOM[i] = RasterHandlerUtilities.readFixedLengthString(iis, 80);
        }

        IC = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        if (!"NC".equals(IC) && !"NM".equals(IC)) {
            COMRAT = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        } else {
            COMRAT = null;
        }
        // Examples: "M3" gives masked with compression 3, "NM" gives masked with 0, "C8" throws
        // because 8 is outside 1 to 5, and "I1" gives 7. A non-digit after 'C' or 'M' makes
        // parseInt throw NumberFormatException.
        m_masked = ((IC.charAt(0) == 'M') || ("NM".equals(IC)));
        if ("NC".equals(IC) || "NM".equals(IC)) {
            m_compressed = 0;
        } else {
            if (IC.charAt(0) == 'C' || IC.charAt(0) == 'M') {
                int compressionNumber = Integer.parseInt(IC.substring(1));
                if (0 < compressionNumber && 6 > compressionNumber) {
                    m_compressed = compressionNumber;
                } else {
                    throw new IllegalArgumentException();
                }
            } else if ("I1".equals(IC)) {
                m_compressed = 7;
            } else {
                throw new IllegalArgumentException();
            }
        }


        NBANDS = RasterHandlerUtilities.readFixedLengthString(iis, 1);

        // A one-digit NBANDS of 0 defers to the five-character XBANDS; for example, NBANDS "0"
        // with XBANDS "00012" gives 12 bands.
        int count = getNBANDS();
        if (count == 0) {
            XBANDS = RasterHandlerUtilities.readFixedLengthString(iis, 5);
            count = getXBANDS();
        } else {
            XBANDS = null;
        }

        BANDS = new NitfImageBandDescription[count];
        for (int i = 0; i < count; i++) {
            final NitfImageBandDescription desc = new NitfImageBandDescription();
            // Each description consumes its own variable-length bytes, so the bands must be read
            // in order.
            desc.read(iis);
            BANDS[i] = desc;
        }

        ISYNC = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        if (!"0".equals(ISYNC)) {
            throw new IOException("Image Sync Failed");
        }

        IMODE = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        NBPR = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        // Parsed here because the mask table below is sized by the number of blocks.
        final int m_widthInBlocks = Integer.parseInt(NBPR);
        NBPC = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        final int m_heightInBlocks = Integer.parseInt(NBPC);
        NPPBH = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        NPPBV = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        NBPP = RasterHandlerUtilities.readFixedLengthString(iis, 2);

        IDLVL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        IALVL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        ILOC = RasterHandlerUtilities.readFixedLengthString(iis, 10);
        IMAG = RasterHandlerUtilities.readFixedLengthString(iis, 4);

        UDIDL = RasterHandlerUtilities.readFixedLengthString(iis, 5);
        if (getUDIDL() > 0) {
            UDOFL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
            // UDIDL counts the 3-character UDOFL, so the extension receives the remaining UDIDL -
            // 3.
            UDID = new NitfRegisteredExt(iis, getUDIDL() - 3);
        } else {
            UDOFL = null;
            UDID = null;
        }

        IXSHDL = RasterHandlerUtilities.readFixedLengthString(iis, 5);

        if (getIXSHDL() > 0) {
            // IXSOFL is read only in the primary layout, yet IXSHD is read with IXSHDL - 3
            // characters in both layouts.
            if (subVer) {
                IXSOFL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
            } else {
                IXSOFL = null;
            }
            IXSHD = RasterHandlerUtilities.readFixedLengthString(iis, getIXSHDL() - 3);
        } else {
            IXSOFL = null;
            IXSHD = null;
        }

        // Recorded before the mask fields, so for masked images it points at IMDATOFF.
        m_Img_Pos = iis.getStreamPosition();

        if (m_masked) {
            IMDATOFF = iis.readInt();
            BMRLNTH = iis.readUnsignedShort();
            if (0 == BMRLNTH) {
                // A zero BMRLNTH means no block mask table: BMRBND stays null, and getMasked
                // returns index + 1.
                m_masked = false;
            } else {
                // Checked before allocating, so an oversized block count read from the header
                // fails with an IOException instead of a huge array.
                checkBlockMaskSize(iis, m_widthInBlocks, m_heightInBlocks);
                m_mask = new int[m_widthInBlocks * m_heightInBlocks * getNBANDS()];
            }
            TMRLNTH = iis.readUnsignedShort();
            TPXCDLNTH = iis.readUnsignedShort();
            if (TPXCDLNTH > 0) {
                // Skips the pad value rounded up to whole bytes: 8 bits gives (7 / 8) + 1 = 1
                // byte, and 12 bits gives (11 / 8) + 1 = 2 bytes.
                TPXCD = iis.skipBytes((TPXCDLNTH - 1) / 8 + 1);
            } else {
                TPXCD = 0;
            }

            if (m_masked) {
                BMRBND = new int[m_heightInBlocks][m_widthInBlocks];
                // Reads the entries row-major and copies each one into m_mask at n * width + m;
                // with 3 blocks per row, block row 1, column 2 lands at index 5.
                for (int n = 0; n < m_heightInBlocks; n++) {
                    for (int m = 0; m < m_widthInBlocks; m++) {
                        BMRBND[n][m] = iis.readInt();
                        m_mask[n * m_widthInBlocks + m] = BMRBND[n][m];
                    }
                }
            } else {
                BMRBND = null;
            }
        } else {
            // An unmasked image has no mask fields, so every mask-related field is zeroed or
            // nulled.
            IMDATOFF = 0;
            BMRLNTH = 0;
            TMRLNTH = 0;
            TPXCDLNTH = 0;
            TPXCD = 0;
            BMRBND = null;
        }
    }


    /**
     * Skips LISH bytes from the current position of the given stream, so the caller must place the
     * stream at the subheader start; a negative length throws instead.
     */
    public void skip(ImageInputStream is) throws IOException {
        final long len = length();
        if (len < 0) {
            throw new IOException("Operation skip is NOT supported.");
        }
        is.skipBytes(len);
    }

    /**
     * Index 0 gives characters 0 to 14 and index 3 gives 45 to 59; indexes beyond 3 throw
     * StringIndexOutOfBoundsException, and the result is null when there is no IGEOLO.
     */
    public String getIGEOLO(int index) {
        if (IGEOLO == null) {
            return null;
        } else {
            return IGEOLO.substring(15 * index, 15 * (index + 1));
        }
    }

    /**
     * These getters parse the raw field on every call without trimming, so blank or padded text
     * throws NumberFormatException, and so does a null field such as XBANDS or IXSOFL when it was
     * not read.
     */
    public int getNICOM() {
        return Integer.parseInt(NICOM);
    }

    public int getNBANDS() {
        return Integer.parseInt(NBANDS);
    }

    public int getXBANDS() {
        return Integer.parseInt(XBANDS);
    }

    public int getUDIDL() {
        return Integer.parseInt(UDIDL);
    }

    public int getIXSHDL() {
        return Integer.parseInt(IXSHDL);
    }

    public int getIXSOFL() {
        return Integer.parseInt(IXSOFL);
    }

    public int getNBPR() {
        return Integer.parseInt(NBPR);
    }

    public int getNBPC() {
        return Integer.parseInt(NBPC);
    }

    public int getNPPBH() {
        return Integer.parseInt(NPPBH);
    }

    public int getNPPBV() {
        return Integer.parseInt(NPPBV);
    }

    public int getNBPP() {
        return Integer.parseInt(NBPP);
    }

    public int getABPP() {
        return Integer.parseInt(ABPP);
    }

    public int getNCOLS() {
        return Integer.parseInt(NCOLS);
    }

    public int getNROWS() {
        return Integer.parseInt(NROWS);
    }

    public int getCompressed() {
        return m_compressed;
    }

    public boolean isMono() {
        return m_IsMono;
    }

    public boolean isRGB() {
        return m_IsRGB;
    }

    public char getImageMode() {
        // Returns the first character of the one-character IMODE field.
        return IMODE.charAt(0);
    }

    public boolean isMasked() {
        return m_masked;
    }

    /**
     * Returns a 1-based block number: the mask entry plus 1 when masked, otherwise the index
     * itself plus 1 (for example, index 4 gives 5).
     */
    public int getMasked(int index) {
        if (m_masked) {
            return m_mask[index] + 1;
        } else {
            return index + 1;
        }
    }

    public long getImagePos() {
        return m_Img_Pos;
    }

    public long length() {
        return LISH;
    }

    /**
     * Rejects negative block counts, then compares the 4-byte-per-block table size, computed in
     * long to avoid int overflow, with the bytes left in the stream; an unknown stream length (-1)
     * skips that comparison.
     */
    private static void checkBlockMaskSize(ImageInputStream iis, int widthInBlocks, int heightInBlocks)
            throws IOException {
        if (widthInBlocks < 0 || heightInBlocks < 0) {
            throw new IOException("Invalid number of blocks");
        }
        final long tableBytes = (long) widthInBlocks * heightInBlocks * 4L;
        final long streamLength = iis.length();
        if (streamLength >= 0 && tableBytes > streamLength - iis.getStreamPosition()) {
            throw new IOException("Block mask table exceeds image data");
        }
    }

    /**
     * Trims before parsing, so a one-character NICOM that is a space becomes empty, fails, and
     * triggers the alternative layout.
     */
    private static boolean isValidInt(String val) {
        try {
            Integer.parseInt(val.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    /**
     * Holds one band's fields as public mutable strings, filled by read in stream order.
     */
    public static class NitfImageBandDescription {


        public String IREPBAND;


        public String ISUBCAT;


        public String IFC;


        public String IMFLT;


        public String NLUTS;

        public String NELUT;


        public String[] LUTD;

        public int getNLUTS() {
            return Integer.parseInt(NLUTS);
        }

        public int getNELUT() {
            return Integer.parseInt(NELUT);
        }

        /**
         * NELUT and LUTD are read only when NLUTS is above 0 and otherwise stay null; for example,
         * NLUTS "3" with NELUT "00256" reads three 256-character strings.
         */
        public void read(ImageInputStream iis) throws IOException {
            IREPBAND = RasterHandlerUtilities.readFixedLengthString(iis, 2);
            ISUBCAT = RasterHandlerUtilities.readFixedLengthString(iis, 6);
            IFC = RasterHandlerUtilities.readFixedLengthString(iis, 1);
            IMFLT = RasterHandlerUtilities.readFixedLengthString(iis, 3);
            NLUTS = RasterHandlerUtilities.readFixedLengthString(iis, 1);
            final int count = getNLUTS();
            if (count > 0) {
                NELUT = RasterHandlerUtilities.readFixedLengthString(iis, 5);
                final int length = getNELUT();
                LUTD = new String[count];

                for (int i = 0; i < count; i++) {
                    LUTD[i] = RasterHandlerUtilities.readFixedLengthString(iis, length);
                }
            }
        }

        /**
         * LUTD is left out of the text.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("NitfImageBandDescription {");
            sb.append(" IREPBAND=" + IREPBAND);
            sb.append(" ISUBCAT=" + ISUBCAT);
            sb.append(" IFC=" + IFC);
            sb.append(" IMFLT=" + IMFLT);
            sb.append(" NLUTS=" + NLUTS);
            sb.append(" NELUT=" + NELUT);
            sb.append("}");
            return sb.toString();
        }
    }
}
