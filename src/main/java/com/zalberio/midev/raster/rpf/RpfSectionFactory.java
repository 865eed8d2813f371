/*
 * Maps a section id to a new, empty parser of the matching type, and can also read that parser
 * from a stream. Eight ids are supported. Any other id, including the header and location section
 * ids, throws a RuntimeException rather than returning null, so callers must ask only for sections
 * this factory can build.
 */
package com.zalberio.midev.raster.rpf;

import java.io.IOException;
import java.util.Properties;

import javax.imageio.stream.ImageInputStream;

public class RpfSectionFactory {

    public static RpfSection createSection(int id) {
        RpfSection section;
        switch (id) {
            case RpfSection.ID_COVERAGE_SECTION:
                section = new RpfCoverageSection();
                break;
            case RpfSection.ID_SPATIAL_DATA_SUBSECTION:
                section = new RpfSpatialDataSubsection();
                break;
            case RpfSection.ID_COLORGRAY_SECTION_SUBHEADER:
                section = new RpfColorGraySectionSubheader();
                break;
            case RpfSection.ID_COLORMAP_SUBSECTION:
                section = new RpfColormapSubsection();
                break;
            case RpfSection.ID_COMPRESSION_LOOKUP_SUBSECTION:
                section = new RpfCompressionLookupSubsection();
                break;
            case RpfSection.ID_IMAGE_DESCR_SUBHEADER:
                section = new RpfImageSection();
                break;
            case RpfSection.ID_COMPRESSION_SECTION:
                section = new RpfCompressionSection();
                break;
            case RpfSection.ID_MASK_SUBSECTION:
                section = new RpfMaskSubsection();
                break;
            default:
                throw new RuntimeException("Can't find RPF section with id=" + id);
        }
        return section;
    }

    public static RpfSection createSection(int id, ImageInputStream is) throws IOException {
        return createSection(id, is, null);
    }

    /**
     * This creates sections based on the id.
     */
    public static RpfSection createSection(int id, ImageInputStream is, Properties hints) throws IOException {
        // The stream must already sit at the section's first byte, because read consumes from the
        // current position. hints is forwarded unchanged and may be null.
        RpfSection section = createSection(id);
        section.read(is, hints);
        return section;
    }
}
