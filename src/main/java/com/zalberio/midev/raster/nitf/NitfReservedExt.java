/*
 * Holds one reserved extension segment: a header field of headerLength bytes is built first, then
 * a data field of dataLength bytes from the same stream.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfReservedExt {
    private final NitfDataField m_header;
    private final NitfDataRef m_dataField;


    public NitfReservedExt(ImageInputStream is, long headerLength, long dataLength) throws IOException {
        m_header = new NitfDataField(is, headerLength);
        m_dataField = new NitfDataRef(is, dataLength);
    }
}
