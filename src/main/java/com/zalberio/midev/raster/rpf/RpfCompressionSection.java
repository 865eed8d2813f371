/*
 * Reads the three unsigned 16-bit fields of an RPF compression section subheader in order, and
 * lists them as text.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

/**
 * RPF compression section subheader: the compression algorithm and the number of lookup and
 * parameter offset records.
 */
public class RpfCompressionSection extends RpfSection {

    public int compressionAlgorithmId;
    public int numberOfLookupOffsetRecords;
    public int numberOfParameterOffsetRecords;

    /**
     * Leaves all three fields at zero until read fills them.
     */
    public RpfCompressionSection() {
    }

    public RpfCompressionSection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    @Override
    public void read(ImageInputStream is, Properties hints) throws IOException {
        // Each readUnsignedShort takes two bytes in the stream's byte order, so each field holds 0
        // to 65535 and the stream ends six bytes further on.
        compressionAlgorithmId = is.readUnsignedShort();
        numberOfLookupOffsetRecords = is.readUnsignedShort();
        numberOfParameterOffsetRecords = is.readUnsignedShort();
    }

    @Override
    public String toString() {
        return "RpfCompressionSection: algorithm = " + compressionAlgorithmId + ", lookup offset records = "
                + numberOfLookupOffsetRecords + ", parameter offset records = " + numberOfParameterOffsetRecords + "\n";
    }
}
