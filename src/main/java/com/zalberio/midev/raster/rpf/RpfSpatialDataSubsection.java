/*
 * Locates compressed subframes within the spatial data subsection. Reading consumes no bytes and
 * only records where the subsection starts. Each later request seeks from that start, using either
 * the offsets borrowed from the mask subsection or fixed 6144-byte spacing.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

public class RpfSpatialDataSubsection extends RpfSection {
    protected long sectionStartPosition;
    protected long []subframeOffsets;

    public RpfSpatialDataSubsection() {
    }

    public RpfSpatialDataSubsection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    public void read(ImageInputStream is, Properties hints) throws IOException {
        // The stream passed to getCompressedSubframeData must be the same one read here, because
        // the saved position only has meaning in that stream.
        sectionStartPosition = is.getStreamPosition();
    }

    public void setSubframeOffsets(long[] offsets) {
        subframeOffsets = offsets;
    }

    public byte[] getCompressedSubframeData(int subframeIndex, ImageInputStream is) throws IOException {
        // each compressed subframe occupies 6144 bytes
        long offset;
        if(subframeOffsets != null) {
            offset = subframeOffsets[subframeIndex];
        } else {
            // Without a mask table, subframes are treated as contiguous, so subframe 7 starts
            // 43008 bytes in.
            offset = subframeIndex*6144;
        }
        if(offset >= 0) {
            byte[] compressedData = new byte[6144];
            is.seek(sectionStartPosition+offset);
            is.readFully(compressedData);
            return compressedData;
        } else {
            return null;
        }
    }

    public String toString()
    {
        StringBuilder s = new StringBuilder();
        s.append("RpfSpatialDataSubsection");
        s.append(" sectionStartPosition: "+sectionStartPosition+"\n");
        if(subframeOffsets != null) {
            s.append(" subframeOffsets: ");
            for(int i=0;i<subframeOffsets.length;i++) {
                s.append(" "+subframeOffsets[i]);
            }
            s.append("\n");
        }
        return s.toString();
    }
}
