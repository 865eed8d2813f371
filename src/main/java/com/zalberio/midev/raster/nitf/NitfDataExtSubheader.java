/*
 * Parses a data extension subheader as a run of fixed-width text fields read in file order, so the
 * reads may not be reordered. It stops with an IOException unless the first two characters are
 * "DE". Two groups are conditional: the 40-character DESDEVT is read only when DESDWNG starts with
 * "999998", and the 6- and 3-character overflow fields only for the three listed tag prefixes. The
 * final 4-character DESSHL gives the length of any trailing subheader data.
 */
package com.zalberio.midev.raster.nitf;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfDataExtSubheader {

    private final long LDSH;
    private final String DE;
    private final String DESTAG;
    private final String DESVER;

    // Security fields
    private final String DESCLAS;
    private final String DESCODE;
    private final String DESCTLH;
    private final String DESREL;
    private final String DESCAUT;
    private final String DESCTLN;
    private final String DESDWNG;
    private final String DESDEVT;

    // Overflow fields
    private final String DESOFLW;
    private final String DESITEM;

    private final String DESSHL;
    private final NitfRegisteredExt DESSHF;

    /**
     * LDSH is stored as given and is not compared with the bytes actually consumed.
     */
    public NitfDataExtSubheader(ImageInputStream iis, long LDSH) throws IOException {
        this.LDSH = LDSH;
        DE = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        if (!DE.equals("DE")) {
            throw new IOException("DE Header not found");
        }
        DESTAG = RasterHandlerUtilities.readFixedLengthString(iis, 25);
        DESVER = RasterHandlerUtilities.readFixedLengthString(iis, 2);
        DESCLAS = RasterHandlerUtilities.readFixedLengthString(iis, 1);
        DESCODE = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        DESCTLH = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        DESREL = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        DESCAUT = RasterHandlerUtilities.readFixedLengthString(iis, 20);
        DESCTLN = RasterHandlerUtilities.readFixedLengthString(iis, 20);
        DESDWNG = RasterHandlerUtilities.readFixedLengthString(iis, 6);

        if (DESDWNG.startsWith("999998")) {
            DESDEVT = RasterHandlerUtilities.readFixedLengthString(iis, 40);
        } else {
            DESDEVT = null;
        }

        if (DESTAG.startsWith("Registered Extensions") //
                || DESTAG.startsWith("Controlled Extensions") //
                || DESTAG.startsWith("TRE_OVERFLOW")) {
            DESOFLW = RasterHandlerUtilities.readFixedLengthString(iis, 6);
            DESITEM = RasterHandlerUtilities.readFixedLengthString(iis, 3);
        } else {
            DESOFLW = null;
            DESITEM = null;
        }

        DESSHL = RasterHandlerUtilities.readFixedLengthString(iis, 4);

        // getDESSHL parses the four characters as a decimal integer, so "0012" reads 12 bytes as a
        // registered extension, "0000" leaves DESSHF null, and a non-numeric value throws
        // NumberFormatException.
        int count = getDESSHL();
        if (count > 0) {
            DESSHF = new NitfRegisteredExt(iis, count);
        } else {
            DESSHF = null;
        }
    }

    public int getDESSHL() {
        return Integer.parseInt(DESSHL);
    }

    public long length() {
        return LDSH;
    }
}
