/*
 * Reads the mask subsection, whose main product is a table of 36 subframe offsets, one per
 * subframe of the 6 by 6 grid in row order. A negative offset marks a subframe with no stored
 * data. RpfImageReader passes this same array to the spatial data subsection, which returns no
 * bytes for such entries.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

public class RpfMaskSubsection extends RpfSection {
    protected short subframeSequenceRecordLength;
    protected short transparencySequenceRecordLength;
    protected short transparentOutputPixelCodeLength;
    protected byte transparentOutputPixelCodeBits;
    public long[] subframeOffsets;

    public RpfMaskSubsection() {
    }

    public RpfMaskSubsection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    public boolean isMasked(int index) {
        // readInt sign-extends, so a stored 0xFFFFFFFF becomes -1 and counts as masked. The offset
        // table must have been read before this is called.
        return subframeOffsets[index] < 0L;
    }

    public long[] getSubframeOffsets() {
        return subframeOffsets;
    }

    /**
     * The pixel-code byte is read only when its length field is positive, and the 36 offsets only
     * when the sequence record length is positive. Otherwise subframeOffsets stays null and the
     * spatial subsection falls back to fixed 6144-byte spacing.
     */
    public void read(ImageInputStream is, Properties hints) throws IOException {
        subframeSequenceRecordLength = is.readShort();
        transparencySequenceRecordLength = is.readShort();
        transparentOutputPixelCodeLength = is.readShort();
        if (transparentOutputPixelCodeLength > 0) {
            transparentOutputPixelCodeBits = is.readByte();
        } else {
            //set a default
            this.transparentOutputPixelCodeBits = 0;
        }
        if (subframeSequenceRecordLength > 0) {
            subframeOffsets = new long[36]; // 6 x 6 subframes per frame
            for (int i = 0; i < 36; i++) {
                subframeOffsets[i] = (long)is.readInt();
            }
        }
    }

    public String toString()
    {
        StringBuilder s = new StringBuilder();

        s.append("RpfMaskSubsection:\n");
        s.append("subframeSequenceRecordLength = " + subframeSequenceRecordLength + "\n");
        s.append("transparencySequenceRecordLength = " + transparencySequenceRecordLength + "\n");
        s.append("transparentOutputPixelCodeLength = " + transparentOutputPixelCodeLength + "\n");
        // Integer.toHexString sign-extends the byte, so a value of 0xFF prints as ffffffff.
        s.append("transparentOutputPixelCodeBits = " + Integer.toHexString(transparentOutputPixelCodeBits) + "\n");
        if (subframeOffsets != null) {
            s.append("subframeOffset: ");
            for (int i=0; i<subframeOffsets.length; i++){
                s.append(Long.toHexString(subframeOffsets[i])+" ");
            }
            s.append("\n");
        }
        return s.toString();
    }
}
