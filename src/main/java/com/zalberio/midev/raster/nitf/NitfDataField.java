/*
 * Reads a data field of known length fully into memory.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfDataField {

    private final byte[] m_bytes;

    /**
     * The length is rejected before the array is allocated if it is negative or over
     * Integer.MAX_VALUE. When the stream reports its length (a negative value means unknown), it
     * is also rejected if it exceeds the bytes left after the current position.
     */
    public NitfDataField(ImageInputStream is, long fieldLength) throws IOException {
        if (fieldLength < 0)
            throw new IOException("DataField length unknown!");
        long streamLength = is.length();
        if (fieldLength > Integer.MAX_VALUE
                || (streamLength >= 0 && fieldLength > streamLength - is.getStreamPosition()))
            throw new IOException("DataField length exceeds available data: " + fieldLength);
        m_bytes = new byte[(int) fieldLength];
        // The whole field is read; a stream that ends early raises an EOFException.
        is.readFully(m_bytes);
    }
}
