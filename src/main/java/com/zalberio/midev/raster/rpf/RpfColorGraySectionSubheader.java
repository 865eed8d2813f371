package com.zalberio.midev.raster.rpf;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

/**
 * CADRG/RPF color/gray section subheader
 */
public class RpfColorGraySectionSubheader extends RpfSection {

    /**
     * The number of color/gray offset records present in image section.
     */
    int numColorOffsetRecs;

    /**
     * The number of color converter offset records present in the color/gray section.
     */
    int numColorConvOffsetRecs;

    /**
     * The file name of the external color/gray table.
     */
    String externalColorGrayFileName;

    public RpfColorGraySectionSubheader() {
    }

    public RpfColorGraySectionSubheader(ImageInputStream stream) throws IOException {
        super(stream);
    }

    @Override
    public void read(ImageInputStream is, Properties hints) throws IOException {
        // Each count is one unsigned byte (0 to 255); is.read() returns -1 at end of stream rather
        // than throwing.
        numColorOffsetRecs = is.read();
        numColorConvOffsetRecs = is.read();
        // The external table name is a fixed 12-byte field, so the subheader always spans 14
        // bytes.
        externalColorGrayFileName = RasterHandlerUtilities.readFixedLengthString(is, 12);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("RpfColorGraySectionSubheader:\n");
        s.append(" numColorOffsetRecs = " + numColorOffsetRecs + "\n");
        s.append(" numColorConvOffsetRecs = " + numColorConvOffsetRecs + "\n");
        s.append(" externalColorGrayFileName = " + externalColorGrayFileName + "\n");
        return s.toString();
    }
}
