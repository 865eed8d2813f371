/*
 * Reads an RPF frame's four corner coordinates as eight consecutive doubles and formats them as
 * text, one corner per line.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

/**
 * RPF coverage section: the frame's four corners in degrees, as big-endian doubles in the order
 * NW, SW, NE, SE, each latitude before its longitude.
 */
public class RpfCoverageSection extends RpfSection {

    public double nwlat;
    public double nwlon;
    public double swlat;
    public double swlon;
    public double nelat;
    public double nelon;
    public double selat;
    public double selon;

    /**
     * Leaves all eight coordinates at zero until read fills them.
     */
    public RpfCoverageSection() {
    }

    public RpfCoverageSection(ImageInputStream stream) throws IOException {
        super(stream);
    }

    @Override
    public void read(ImageInputStream is, Properties hints) throws IOException {
        // Each readDouble takes eight bytes, so the reads span 64 bytes; they must keep this order
        // because each field simply takes the next double in the stream.
        nwlat = is.readDouble();
        nwlon = is.readDouble();
        swlat = is.readDouble();
        swlon = is.readDouble();
        nelat = is.readDouble();
        nelon = is.readDouble();
        selat = is.readDouble();
        selon = is.readDouble();
    }

    @Override
    public String toString() {
        // Lists each corner latitude first, in the same order the fields are read.
        StringBuilder s = new StringBuilder();
        s.append("RpfCoverageSection:\n");
        s.append(" NW = " + nwlat + ", " + nwlon + "\n");
        s.append(" SW = " + swlat + ", " + swlon + "\n");
        s.append(" NE = " + nelat + ", " + nelon + "\n");
        s.append(" SE = " + selat + ", " + selon + "\n");
        return s.toString();
    }
}
