package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.awt.image.IndexColorModel;

import javax.imageio.stream.ImageInputStream;

/**
 * RPF color/gray section: the frame's colour table, found through the location section. The
 * colormap subsection points to an offset table whose first record (the full colour table)
 * gives the number of colours, the length of each colour record (R, G, B, then monochrome) and
 * the table's offset from the start of the colormap subsection.
 */
public class RpfColorGraySection {

    private final RpfLocationSection m_locationSection;
    private IndexColorModel m_colorModel;

    public RpfColorGraySection(RpfLocationSection locationSection) {
        m_locationSection = locationSection;
    }

    public void read(ImageInputStream is) throws IOException {
        // Both the subheader and the colormap subsection must be located. If either is absent, the
        // section is treated as missing.
        RpfLocationSection.RpfLocationRecord subheaderLocation = m_locationSection.findLocation(RpfSection.ID_COLORGRAY_SECTION_SUBHEADER);
        RpfLocationSection.RpfLocationRecord colormapLocation = m_locationSection.findLocation(RpfSection.ID_COLORMAP_SUBSECTION);
        if (subheaderLocation == null || colormapLocation == null) {
            throw new IOException("RPF color/gray section NOT found");
        }
        is.seek(subheaderLocation.componentLocation);
        RpfColorGraySectionSubheader subheader = new RpfColorGraySectionSubheader(is);
        // The subheader is read only to confirm that at least one offset record exists; only the
        // first record is used.
        if (subheader.numColorOffsetRecs < 1) {
            throw new IOException("RPF color/gray section has no color table");
        }
        is.seek(colormapLocation.componentLocation);
        RpfColormapSubsection colormap = new RpfColormapSubsection(is);

        // The offset table's position is relative to the start of the colormap subsection.
        is.seek(colormapLocation.componentLocation + colormap.colormapOffsetTableOffset);
        // These reads follow the offset record's layout: id (2 bytes), colour count (4), record
        // length (1), histogram length (2), table offset (4). Their order must not change.
        is.readUnsignedShort(); // color/gray table id
        int numberOfColors = is.readInt();
        int colorRecordLength = is.readUnsignedByte();
        is.readUnsignedShort(); // histogram record length
        long colorTableOffset = is.readUnsignedInt();
        // An 8-bit IndexColorModel holds at most 256 entries. Each record needs at least 3 bytes
        // for R, G and B.
        if (numberOfColors < 1 || numberOfColors > 256 || colorRecordLength < 3) {
            throw new IOException("Bad RPF color table: " + numberOfColors + " colors of " + colorRecordLength + " bytes");
        }

        // The table offset is also relative to the colormap subsection.
        is.seek(colormapLocation.componentLocation + colorTableOffset);
        byte[] red = new byte[numberOfColors];
        byte[] green = new byte[numberOfColors];
        byte[] blue = new byte[numberOfColors];
        for (int i = 0; i < numberOfColors; i++) {
            red[i] = is.readByte();
            green[i] = is.readByte();
            blue[i] = is.readByte();
            // This skips whatever follows R, G and B in each record; a 4-byte record skips its
            // monochrome byte.
            is.skipBytes(colorRecordLength - 3);
        }
        m_colorModel = new IndexColorModel(8, numberOfColors, red, green, blue);
    }

    /**
     * This stays null until read completes without throwing.
     */
    public IndexColorModel getColorModel() {
        return m_colorModel;
    }
}
