package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

/**
 * CADRG/RPF Colormap section
 */
public class RpfColormapSubsection extends RpfSection {

    /**
     * Offset in bytes from beginning of color/gray section to the offset table.
     * All offsets are relative to the beginning of the section.
     */
    long colormapOffsetTableOffset;

    /**
     * Length in bytes of each record in offset table
     */
    int offsetRecordLength;

    public RpfColormapSubsection() {
    }

    public RpfColormapSubsection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    @Override
    public void read(ImageInputStream is, Properties hints) throws IOException {
        // readInt is signed, so an offset of 2^31 or more arrives here negative even though the
        // field is a long.
        colormapOffsetTableOffset = is.readInt();
        // readShort is signed; a record length above 32767 would read as negative.
        offsetRecordLength = is.readShort();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("RpfColormapSubsection:\n");
        s.append(" colormapOffsetTableOffset = " + colormapOffsetTableOffset + "\n");
        s.append(" offsetRecordLength= " + offsetRecordLength + "\n");
        return s.toString();
    }
}
