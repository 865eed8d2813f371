/*
 * Reads the registered extension subheader's two fixed-width text fields in stream order.
 */
package com.zalberio.midev.raster.nitf;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfRegisteredExtSubheader {
    public final String RETAG;
    public final String DL;


    public NitfRegisteredExtSubheader(ImageInputStream iis) throws IOException {
        // RETAG takes six characters; DL takes the five after it, so swapping these reads would
        // shift both.
        RETAG = RasterHandlerUtilities.readFixedLengthString(iis, 6);
        DL = RasterHandlerUtilities.readFixedLengthString(iis, 5);
    }


    public int getDL() {
        // A five-digit value such as "00120" parses to 120.
        return Integer.parseInt(DL);
    }
}
