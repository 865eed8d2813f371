/*
 * Reads a registered extension: its subheader first, then a data field whose kind depends on the
 * subheader's tag.
 */
package com.zalberio.midev.raster.nitf;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfRegisteredExt {
    private final NitfRegisteredExtSubheader m_header;
    private NitfObject m_dataField;


    public NitfRegisteredExt(ImageInputStream is, long totalLength) throws IOException {
        m_header = new NitfRegisteredExtSubheader(is);
        // The String overload parses DL as a long; a tag starting "RPFHDR" yields an RpfHeader,
        // any other yields a NitfDataRef.
        m_dataField = NitfRegisteredExtDataFieldFactory.createDataField(is, m_header.RETAG, m_header.DL);
    }


    public NitfObject getDataField() {
        return m_dataField;
    }
}
