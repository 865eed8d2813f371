/*
 * Records a field's length and moves the stream past the field without reading its bytes; a
 * negative length is rejected before any skip.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfDataRef implements NitfObject {

    private final long m_length;

    public NitfDataRef(ImageInputStream is, long fieldLength) throws IOException {
        m_length = fieldLength;
        if (m_length < 0)
            throw new IOException("DataField length unknown!");

        is.skipBytes(m_length);
    }

    @Override
    public long length() {
        return m_length;
    }
}
