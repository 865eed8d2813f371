/*
 * Base type for every RPF section parser. It holds the numeric section ids and one abstract read
 * that each subclass implements to consume its own fields from the stream. A section can be built
 * empty and read later, as RpfSectionFactory does. It can also be built from a stream, which reads
 * at once from the stream's current position.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

abstract public class RpfSection {

    /**
     * The small ids 3 to 10 sit alongside the section and subsection ids 128 to 153, and
     * RpfSectionFactory builds only a subset of the latter.
     */
    public static final int ID_BOUNDARIES      = 3;
    public static final int ID_FRAMES          = 4;
    public static final int ID_COVERAGE        = 6;
    public static final int ID_COMPRESSION     = 8;
    public static final int ID_CLUT            = 9;
    public static final int ID_IMAGE           = 10;
    public static final int ID_HEADER_SECTION = 128;
    public static final int ID_LOCATION_SECTION = 129;
    public static final int ID_COVERAGE_SECTION = 130;
    public static final int ID_COMPRESSION_SECTION = 131;
    public static final int ID_COMPRESSION_LOOKUP_SUBSECTION = 132;
    public static final int ID_COMPRESSION_PARAMETER_SUBSECTION = 133;
    public static final int ID_COLORGRAY_SECTION_SUBHEADER = 134;
    public static final int ID_COLORMAP_SUBSECTION = 135;
    public static final int ID_IMAGE_DESCR_SUBHEADER = 136;
    public static final int ID_IMAGE_DISPLAY_PARAM_SUBHEADER = 137;
    public static final int ID_MASK_SUBSECTION = 138;
    public static final int ID_COLOR_CONVERTER_SUBSECTION = 139;
    public static final int ID_SPATIAL_DATA_SUBSECTION = 140;
    public static final int ID_ATTRIBUTE_SECTION_SUBHEADER = 141;
    public static final int ID_ATTRIBUTE_SUBSECTION = 142;
    public static final int ID_EXPLICIT_AREAL_TABLE = 143;
    public static final int ID_RELATED_IMAGE_SECTION_SUBHEADER = 144;
    public static final int ID_RELATED_IMAGE_SUBSECTION = 145;
    public static final int ID_REPLACE_UPDATE_SECTION_SUBHEADER = 146;
    public static final int ID_REPLACE_UPDATE_TABLE = 147;
    public static final int ID_BOUNDARY_SECTION_SUBHEADER = 148;
    public static final int ID_BOUNDARY_RECTANGLE_TABLE = 149;
    public static final int ID_FRAME_FILE_INDEX_SUBHEADER = 150;
    public static final int ID_FRAME_FILE_INDEX_SUBSECTION = 151;
    public static final int ID_COLOR_TABLE_SECTION_SUBHEADER = 152;
    public static final int ID_COLOR_TABLE_INDEX_RECORD = 153;


    protected RpfSection(){}

    /**
     * read runs here, before the subclass's own field initializers. A subclass field given an
     * initial value in its declaration would therefore overwrite whatever read stored in it.
     */
    protected RpfSection(ImageInputStream stream) throws IOException {
        this();
        read(stream);
    }


    /**
     * Shorthand for reading with null hints, so every implementation must accept null.
     */
    public void read(ImageInputStream is) throws IOException {
        read(is, null);
    }

    /**
     * Reads in the values for this section from the stream.
     * @param is the stream reading from
     * @param hints any relevant parameters to be passed down from the parent
     */
    public abstract void read(ImageInputStream is, Properties hints) throws IOException;

}
