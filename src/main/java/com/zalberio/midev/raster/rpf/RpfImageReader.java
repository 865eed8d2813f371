/*
 * Serves one RPF frame as a single 1536 by 1536 image, split into 6 by 6 tiles of 256 by 256
 * one-byte color indexes. The constructor opens the file and lets RpfFrame locate the sections. It
 * passes the mask's subframe offsets to the spatial data subsection and builds the only image type
 * from the color/gray section's color model. Each tile request maps the tile position to a
 * subframe number. The spatial subsection then seeks in the shared stream and returns the
 * compressed bytes, which are decompressed with the lookup table; an absent subframe is filled
 * with a fixed index instead. Whole-image read and metadata are unsupported, so callers use
 * readTile or readTileRaster.
 */
package com.zalberio.midev.raster.rpf;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class RpfImageReader extends ImageReader {
    private static final int TILE_WIDTH = 256;
    private static final int TILE_HEIGHT = 256;
    private static final int[] BAND_OFFSETS = {0};
    private static final int IMAGE_WIDTH = 1536;
    private static final int IMAGE_HEIGHT = 1536;
    private static final int NUMBER_OF_IMAGES = 1;
    private static final String FORMAT_NAME = "RPF";
    protected ImageInputStream is;
    protected RpfFrame rpfFrame;
    //sections required to read image data
    protected RpfCompressionSection compression;
    protected RpfCompressionLookupSubsection compressionLookup;
    protected RpfImageSection image;
    protected RpfSpatialDataSubsection spatial;
    protected RpfMaskSubsection mask;
    protected IndexColorModel colorModel;
    protected SampleModel sampleModel;
    private RpfCoverageSection m_coverage;
    private List<ImageTypeSpecifier> m_imageTypes;
    private byte []m_missingTile;

    public RpfImageReader(File file) throws IOException {
        super(null);
        is = new FileImageInputStream(file);
        rpfFrame = new RpfFrame(is);

        compression = (RpfCompressionSection)rpfFrame.getSection(RpfSection.ID_COMPRESSION_SECTION);
        compressionLookup = (RpfCompressionLookupSubsection)rpfFrame.getSection(RpfSection.ID_COMPRESSION_LOOKUP_SUBSECTION);
        image = (RpfImageSection)rpfFrame.getSection(RpfSection.ID_IMAGE_DESCR_SUBHEADER);
        spatial = (RpfSpatialDataSubsection)rpfFrame.getSection(RpfSection.ID_SPATIAL_DATA_SUBSECTION);
        mask = (RpfMaskSubsection)rpfFrame.getSection(RpfSection.ID_MASK_SUBSECTION);
        if (mask != null) {
            // Sharing the mask's offset array makes the spatial subsection read each subframe from
            // its listed offset and treat negative offsets as absent, instead of assuming
            // consecutive 6144-byte blocks.
            spatial.setSubframeOffsets(mask.getSubframeOffsets());
        }
        m_coverage = (RpfCoverageSection)rpfFrame.getSection(RpfSection.ID_COVERAGE_SECTION);
        RpfColorGraySection colorGray = rpfFrame.getColorGraySection();
        //get image type from rpfFrame
        this.colorModel = colorGray.getColorModel();
        // One band of bytes with pixel stride 1 and scanline stride 256, so each tile's data is a
        // plain 65536-byte array in row order.
        this.sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                getTileWidth(0), getTileHeight(0),
                1,
                TILE_WIDTH, BAND_OFFSETS);
        m_imageTypes = Collections.singletonList(new ImageTypeSpecifier(colorModel, sampleModel));

        // missing subframes are filled with the last color map entry
        byte whiteIndex = (byte)(colorModel.getMapSize()-1);
        m_missingTile = new byte[getTileWidth(0)*getTileHeight(0)];
        for (int i = 0, len = m_missingTile.length; i < len; i++) {
            m_missingTile[i] = whiteIndex;
        }
    }

    @Override
    public BufferedImage readTile(int imageIndex, int tileX, int tileY) throws IOException {
        BufferedImage image = new BufferedImage(this.getTileWidth(imageIndex), this.getTileHeight(imageIndex), BufferedImage.TYPE_BYTE_INDEXED, colorModel);
        // The raster from readTileRaster has its origin at the tile's place in the full image, for
        // example (512, 768) for tile (2, 3). setData copies only where the raster overlaps this
        // 256 by 256 image, so the raster is shifted to (0, 0) first.
        image.setData(readTileRaster(imageIndex, tileX, tileY).createTranslatedChild(0, 0));
        return image;
    }

    @Override
    public String getFormatName() throws IOException {
        return FORMAT_NAME;
    }

    public boolean isImageTiled(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return true;
    }

    @Override
    public int getTileWidth(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return TILE_WIDTH;
    }

    @Override
    public int getTileHeight(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return TILE_HEIGHT;
    }

    @Override
    public int getWidth(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return IMAGE_WIDTH;
    }

    @Override
    public int getHeight(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return IMAGE_HEIGHT;
    }

    @Override
    public int getNumImages(boolean allowSearch) throws IOException {
        return NUMBER_OF_IMAGES;
    }

    @Override
    public ImageTypeSpecifier getRawImageType(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return m_imageTypes.get(imageIndex);
    }

    @Override
    public void dispose() {
        // Close failures are ignored, so dispose never throws.
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void reset() {
        try {
            if (is != null) {
                is.reset();
            }
        } catch (IOException e) {
        }
    }


    /**
     * Builds the smallest longitude/latitude box that holds all four coverage corners, with x as
     * longitude and y as latitude. It starts as a zero-size rectangle at the north-west corner and
     * grows with each add. With corners at longitudes 10 and 12 and latitudes 48 and 50, the
     * result spans x 10 to 12 and y 48 to 50.
     */
    public Rectangle2D getGeographicsBounds() {

        Rectangle2D bounds = new Rectangle2D.Double(m_coverage.nwlon, m_coverage.nwlat,
                                                0, 0);
        bounds.add(m_coverage.swlon, m_coverage.swlat);
        bounds.add(m_coverage.nelon, m_coverage.nelat);
        bounds.add(m_coverage.selon, m_coverage.selat);

        return bounds;
    }


    @Override
    public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException {
        validateImageIndex(imageIndex);
        return m_imageTypes.iterator();
    }

    @Override
    public IIOMetadata getStreamMetadata() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
        throw new UnsupportedOperationException();
    }

    /**
     * Only image index 0 exists; any other value throws IllegalArgumentException.
     */
    private static void validateImageIndex(int imageIndex) {
        if (imageIndex != 0) {
            throw new IllegalArgumentException("imageIndex must equal 0: " + imageIndex);
        }
    }

    public boolean canReadRaster() {
        return true;
    }

    public Raster readTileRaster(int imageIndex, int tileX, int tileY) throws IOException {

        validateImageIndex(imageIndex);
        // subframes are stored row by row, 6 per row
        int rpfIndex=6*tileY+tileX;
        byte[] compressed = spatial.getCompressedSubframeData(rpfIndex, is);
        byte[] pixels;
        // A null result means the mask marks this subframe as absent. The fill pattern is copied
        // into a fresh array so that no tile shares the template buffer.
        if (compressed == null) {
            pixels = new byte[getTileWidth(imageIndex)*getTileHeight(imageIndex)];
            System.arraycopy(m_missingTile, 0, pixels, 0, pixels.length);
        } else {
            pixels = RpfFrame.decompressSubframe(compressed, compressionLookup.clut);
        }
        // For example, tile (2, 3) is placed at pixel (512, 768) of the full image.
        Point location = new Point(tileX*getTileWidth(imageIndex),tileY*getTileHeight(imageIndex));
        return Raster.createRaster(sampleModel, new DataBufferByte(pixels, pixels.length), location);
    }
}
