package com.zalberio.midev.raster.nitf;

import com.zalberio.midev.raster.rpf.RpfHeader;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public class NitfRegisteredExtDataFieldFactory {
    /**
     * Determines the data field type by the registration text and creates a corresponding data field instance.
     *
     * @param is      Image input stream to read from.
     * @param RETAG   Registration ID in NITF file.
     * @param REL     Length of the extension in byte.
     * @return        Data field instance corresponding to the given label identifier.
     * @throws IOException Exception while reading stream
     */
    public static NitfObject createDataField(ImageInputStream is, String RETAG, long REL) throws IOException {
        // Tags starting with RPFHDR get a parsed RpfHeader. All other tags are kept as an unparsed
        // reference of REL bytes.
        if (RETAG.startsWith("RPFHDR")) {
            return new RpfHeader(is, REL);
        } else {
            // TODO other than RPF
            return new NitfDataRef(is, REL);
        }
    }

    /**
     * Determines the data field type by the registration text and creates a corresponding data field instance.
     *
     * @param is          Image input stream to read from.
     * @param RETAG   Registration ID in NITF file.
     * @param REL         Length of the extension in bytes.
     * @return            Data field instance corresponding to the given label identifier.
     * @throws IOException Exception while reading stream
     */
    public static NitfObject createDataField(ImageInputStream is, String RETAG, String REL) throws IOException {
        // REL is parsed without trimming, so padded text throws NumberFormatException.
        return createDataField(is, RETAG, Long.parseLong(REL));
    }
}
