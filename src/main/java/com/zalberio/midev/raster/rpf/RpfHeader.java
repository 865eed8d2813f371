/*
 * Parses the fixed 48-byte header at the start of an RPF frame file. The first byte picks the byte
 * order for the remaining fields. The constructor switches the stream to that order only while
 * reading, then restores the caller's order, so later sections are read in whatever order the
 * stream had before. The stored byteOrder records which order the file declares.
 */
package com.zalberio.midev.raster.rpf;

import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.nitf.NitfObject;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.imageio.stream.ImageInputStream;

/** Header section of an RPF frame file.
 *
 */
public class RpfHeader implements NitfObject {

    public final short headerSectionLength;
    public final String filename;
    public final byte neww;
    public final String govSpecNumber;
    public final String govSpecDate;
    public final String classification;
    public final String country;
    public final String release;
    public int locationSectionLocation;  //offset to a LocationSection;

    public final ByteOrder byteOrder;

    /** will read the data and set byteorder */
    public RpfHeader(ImageInputStream is) throws IOException {
        // Any nonzero first byte selects little-endian, because readBoolean treats every nonzero
        // value as true.
        byteOrder = is.readBoolean() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
        ByteOrder prevByteOrder = is.getByteOrder();
        is.setByteOrder(byteOrder);
        try {
            headerSectionLength = is.readShort();
            filename = RasterHandlerUtilities.readFixedLengthString(is, 12);
            neww = is.readByte();
            govSpecNumber = RasterHandlerUtilities.readFixedLengthString(is, 15);
            govSpecDate = RasterHandlerUtilities.readFixedLengthString(is, 8);
            classification = RasterHandlerUtilities.readFixedLengthString(is, 1);
            country = RasterHandlerUtilities.readFixedLengthString(is, 2);
            release = RasterHandlerUtilities.readFixedLengthString(is, 2);
            locationSectionLocation = is.readInt();
        }
        finally {
            // This runs even when a read fails, so the stream's byte order is never left changed.
            is.setByteOrder(prevByteOrder);
        }
    }

     public RpfHeader(ImageInputStream is, long size) throws IOException {
        this(is);
        // The flag byte, the short, the single byte, the int and the string widths 12+15+8+1+2+2
        // add up to 48. A mismatch is only reported, and the parsed values are kept.
        if( size != length() ) {
            System.out.println("WARNING: Incorrect RpfHeader length detected " );
        }
    }

    @Override
    public long length() {
        return 48L;
    }
}
