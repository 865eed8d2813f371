/*
 * Parses the fixed-layout file header of a NITF 2.x stream, reading every field in order from the
 * stream's current position. The first nine bytes are checked for the signature and major version
 * before anything else is read. After the fixed fields come six counted groups: a 3-character
 * count, then that many small descriptor objects, each reading its own fixed-width pair of
 * strings. Two optional extension blocks follow, sized by their length fields. Numeric fields are
 * stored as the raw strings read, and the getters parse them on demand.
 */
package com.zalberio.midev.raster.nitf;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.awt.Color;
import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfHeader {
    public final String FHDR;
    public final String CLEVEL;
    public final String STYPE;
    public final String OSTAID;
    public final String FDT;
    public final String FTITLE;
    public final String FSCLAS;
    public final String FSCODE;
    public final String FSCTLH;
    public final String FSREL;
    public final String FSCAUT;
    public final String FSCTLN;
    public final String FSDWNG;
    public final String FSDEVT;
    public final String FSCOP;
    public final String FSCPYS;
    public final String ENCRYP;
    public final Color FBKGC;
    public final String ONAME;
    public final String OPHONE;
    public final String FL;
    public final String HL;
    public final String NUMI;
    public final NitfImageDescription[] IDESC;
    public final String NUMS;
    public final NitfSymbolDescription[] SDESC;
    public final String NUML;
    public final NitfLabelDescription[] LDESC;
    public final String NUMT;
    public final NitfTextDescription[] TDESC;
    public final String NUMDES;
    public final NitfDataExtDescription[] DESDESC;
    public final String NUMRES;
    public final NitfResExtDescription[] RESDESC;
    public final String UDHDL;
    public final String UDHOFL;
    public final NitfRegisteredExt UDHD;
    public final String XHDL;
    public final String XHDOFL;
    public final NitfRegisteredExt XHD;

    private final String m_minorVersion;

    /**
     * Reads in a NITF header from an ImageInputStream.
     *
     * @param iis The ImageInputStream.
     */
    public NitfHeader(ImageInputStream iis) throws IOException {
        String nitf = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        String majorVersion = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        // One byte between the major and minor version is skipped and not kept. FHDR rebuilds it
        // as '.', so "NITF", "02" and "10" give "NITF02.10".
        iis.skipBytes(1);
        m_minorVersion = RasterHandlerUtilities.readFixedLengthString(iis, 2);

        // check file header and version
        if (!nitf.equals("NITF")) {
            throw new IOException("NITF Header not found");
        }
        if (!majorVersion.equals("02")) {
            throw new IOException("Invalid major version: " + majorVersion);
        }
        FHDR = nitf + majorVersion + '.' + m_minorVersion;
        CLEVEL = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        STYPE = RasterHandlerUtilities.readFixedLengthString(iis, 4);
        OSTAID = RasterHandlerUtilities.readFixedLengthString(iis, 10);
        FDT = RasterHandlerUtilities.readFixedLengthString(iis, 14);
        FTITLE = RasterHandlerUtilities.readFixedLengthString(iis, 80);
        FSCLAS = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        FSCODE = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        FSCTLH = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        FSREL = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        FSCAUT = RasterHandlerUtilities.readFixedLengthString(iis, 20);
        FSCTLN = RasterHandlerUtilities.readFixedLengthString(iis, 20);
        FSDWNG = RasterHandlerUtilities.readFixedLengthString(iis, 6);
        // FSDEVT is present only when FSDWNG starts with this value. When it is present, 40 more
        // bytes are consumed, and the offset of every field after it shifts by 40.
        if (FSDWNG.startsWith("999998")) {
            FSDEVT = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        } else {
            FSDEVT = null;
        }
        FSCOP = RasterHandlerUtilities.readFixedLengthString(iis, 5);
        FSCPYS = RasterHandlerUtilities.readFixedLengthString(iis, 5);
        ENCRYP = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        // Java evaluates the three arguments left to right, so the bytes are taken as red, green,
        // then blue. The & 0xff turns signed bytes into 0-255, so a byte of -1 becomes 255.
        FBKGC = new Color(iis.readByte() & 0xff, iis.readByte() & 0xff, iis.readByte() & 0xff);
        ONAME = RasterHandlerUtilities.readFixedLengthString(iis, 24);
        OPHONE = RasterHandlerUtilities.readFixedLengthString(iis, 18);
        FL = RasterHandlerUtilities.readFixedLengthString(iis, 12);
        HL = RasterHandlerUtilities.readFixedLengthString(iis, 6);

        // The count is parsed right away, so a count field that is not a plain integer makes the
        // constructor fail with NumberFormatException. A count of "000" yields an empty array, not
        // null. Each image descriptor consumes 16 bytes, so "002" reads 32 bytes here.
        NUMI = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        int count = getNUMI();
        IDESC = new NitfImageDescription[count];
        for (int i = 0; i < count; i++) {
            IDESC[i] = new NitfImageDescription(iis);
        }

        // The same count-then-descriptors pattern repeats for each group, and only the descriptor
        // widths differ. The groups must be read in this exact order, because each starts where
        // the previous one ended.
        NUMS = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        count = getNUMS();
        SDESC = new NitfSymbolDescription[count];
        for (int i = 0; i < count; i++) {
            SDESC[i] = new NitfSymbolDescription(iis);
        }

        NUML = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        count = getNUML();
        LDESC = new NitfLabelDescription[count];
        for (int i = 0; i < count; i++) {
            LDESC[i] = new NitfLabelDescription(iis);
        }

        NUMT = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        count = getNUMT();
        TDESC = new NitfTextDescription[count];
        for (int i = 0; i < count; i++) {
            TDESC[i] = new NitfTextDescription(iis);
        }

        NUMDES = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        count = getNUMDES();
        DESDESC = new NitfDataExtDescription[count];
        for (int i = 0; i < count; i++) {
            DESDESC[i] = new NitfDataExtDescription(iis);
        }

        NUMRES = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        count = getNUMRES();
        RESDESC = new NitfResExtDescription[count];
        for (int i = 0; i < count; i++) {
            RESDESC[i] = new NitfResExtDescription(iis);
        }

        UDHDL = RasterHandlerUtilities.readFixedLengthString(iis, 5);
        // The length counts the 3-byte field read next plus the extension body. For UDHDL "00050",
        // 3 bytes go to UDHOFL and NitfRegisteredExt receives 47. When the length is zero, both
        // fields are set to null and nothing further is read.
        count = getUDHDL();
        if (count > 0) {
            UDHOFL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
            UDHD = new NitfRegisteredExt(iis, count - 3);
        } else {
            UDHOFL = null;
            UDHD = null;
        }

        // This block follows the same rule as the one above: XHDL "00010" reads 3 bytes into
        // XHDOFL and passes 7 to NitfRegisteredExt.
        XHDL = RasterHandlerUtilities.readFixedLengthString(iis, 5);
        count = getXHDL();
        if (count > 0) {
            XHDOFL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
            XHD = new NitfRegisteredExt(iis, count - 3);
        } else {
            XHDOFL = null;
            XHD = null;
        }

    }

    /**
     * Returns NUMI as an integer.
     */
    public int getNUMI() {
        // Every getter here parses its string again on each call instead of caching it. A value
        // that is not a plain decimal integer throws NumberFormatException.
        return Integer.parseInt(NUMI);
    }

    /**
     * Returns NUMS as an integer.
     */
    public int getNUMS() {
        return Integer.parseInt(NUMS);
    }

    /**
     * Returns NUML as an integer.
     */
    public int getNUML() {
        return Integer.parseInt(NUML);
    }

    /**
     * Returns NUMT as an integer.
     */
    public int getNUMT() {
        return Integer.parseInt(NUMT);
    }

    /**
     * Returns NUMDES as an integer.
     */
    public int getNUMDES() {
        return Integer.parseInt(NUMDES);
    }

    /**
     * Returns NUMRES as an integer.
     */
    public int getNUMRES() {
        return Integer.parseInt(NUMRES);
    }

    /**
     * Returns UDHDL as an integer.
     */
    public int getUDHDL() {
        return Integer.parseInt(UDHDL);
    }

    /**
     * Returns XHDL as an integer.
     */
    public int getXHDL() {
        return Integer.parseInt(XHDL);
    }

    /**
     * Returns the two characters that followed the skipped byte, kept apart from FHDR so callers
     * can use them alone.
     */
    public String getMinorVersion() {
        return m_minorVersion;
    }

    /**
     * HL is parsed as a long. Any parse failure is rethrown as an unchecked RuntimeException, so
     * callers need no checked-exception handling.
     */
    public long length() {
        try {
            return Long.parseLong(HL);
        } catch (Exception ex) {
            throw new RuntimeException("NITF Header Length is unknown");
        }
    }


    /**
     * Each descriptor class reads two fixed-width numeric strings in sequence and exposes them as
     * long. Long is needed here: a 10-character value such as 9999999999 exceeds
     * Integer.MAX_VALUE. This class consumes 6 + 10 bytes.
     */
    public static class NitfImageDescription {
        public final String LISH;
        public final String LI;

        public NitfImageDescription(ImageInputStream iis) throws IOException {
            LISH = RasterHandlerUtilities.readFixedLengthString(iis, 6);
            LI = RasterHandlerUtilities.readFixedLengthString(iis, 10);
        }

        public long getLISH() {
            return Long.parseLong(LISH);
        }

        public long getLI() {
            return Long.parseLong(LI);
        }

    }

    /**
     * This descriptor reads 4 + 6 bytes.
     */
    public static class NitfSymbolDescription {
        public final String LSSH;
        public final String LS;

        public NitfSymbolDescription(ImageInputStream iis) throws IOException {
            LSSH = RasterHandlerUtilities.readFixedLengthString(iis, 4);
            LS = RasterHandlerUtilities.readFixedLengthString(iis, 6);
        }

        public long getLSSH() {
            return Long.parseLong(LSSH);
        }

        public long getLS() {
            return Long.parseLong(LS);
        }

    }

    /**
     * This descriptor reads 4 + 3 bytes.
     */
    public static class NitfLabelDescription {
        public final String LLSH;
        public final String LL;

        public NitfLabelDescription(ImageInputStream iis) throws IOException {
            LLSH = RasterHandlerUtilities.readFixedLengthString(iis, 4);
            LL = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        }

        public long getLLSH() {
            return Long.parseLong(LLSH);
        }

        public long getLL() {
            return Long.parseLong(LL);
        }

    }

    /**
     * This descriptor reads 4 + 5 bytes.
     */
    public static class NitfTextDescription {
        public final String LTSH;
        public final String LT;

        public NitfTextDescription(ImageInputStream iis) throws IOException {
            LTSH = RasterHandlerUtilities.readFixedLengthString(iis, 4);
            LT = RasterHandlerUtilities.readFixedLengthString(iis, 5);
        }

        public long getLTSH() {
            return Long.parseLong(LTSH);
        }

        public long getLT() {
            return Long.parseLong(LT);
        }

    }

    /**
     * This descriptor reads 4 + 9 bytes.
     */
    public static class NitfDataExtDescription {
        public final String LDSH;
        public final String LD;

        public NitfDataExtDescription(ImageInputStream iis) throws IOException {
            LDSH = RasterHandlerUtilities.readFixedLengthString(iis, 4);
            LD = RasterHandlerUtilities.readFixedLengthString(iis, 9);
        }

        public long getLDSH() {
            return Long.parseLong(LDSH);
        }

        public long getLD() {
            return Long.parseLong(LD);
        }

    }

    /**
     * This descriptor reads 4 + 7 bytes.
     */
    public static class NitfResExtDescription {
        public final String LRSH;
        public final String LR;

        public NitfResExtDescription(ImageInputStream iis) throws IOException {
            LRSH = RasterHandlerUtilities.readFixedLengthString(iis, 4);
            LR = RasterHandlerUtilities.readFixedLengthString(iis, 7);
        }

        public long getLRSH() {
            return Long.parseLong(LRSH);
        }

        public long getLR() {
            return Long.parseLong(LR);
        }

    }
    
}
