/*
 * Reads one data extension segment, first its subheader of the given length, then its data of the
 * given length as a registered extension, so the stream must sit at the segment start; only the
 * subheader is exposed.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfDataExt {

    private final NitfDataExtSubheader m_header;
    private final NitfRegisteredExt m_dataField;

    public NitfDataExt(ImageInputStream is, long headerLength, long dataLength) throws IOException {
        m_header = new NitfDataExtSubheader(is, headerLength);
        m_dataField = new NitfRegisteredExt(is, dataLength);
    }

    public NitfDataExtSubheader getHeader() {
        return m_header;
    }

}
