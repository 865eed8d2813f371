/*
 * Opens a NITF file and turns its image blocks into BufferedImage tiles. The constructor parses
 * the file through NitfFile, then lets image 0's band count choose grayscale or sRGB. It records
 * one image type, whose sample and color models are sized to image 0. readTile maps a tile
 * position to a block index, fetches that block's per-band bytes, and wraps each band as its own
 * bank of a byte raster. Size queries are derived from subheader block counts and block sizes.
 * Every read shares the one stream opened here until dispose closes it.
 */
package com.zalberio.midev.raster.nitf;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class NitfImageReader {
    protected ImageInputStream is;
    protected NitfFile nitfFile;
    private List<ImageTypeSpecifier> m_imageTypes;

    private SampleModel m_sampleModel = null;
    private ColorModel m_colorModel = null;

    public NitfImageReader(File file) throws IOException {
        this.is = new FileImageInputStream(file);
        nitfFile = new NitfFile(is);
	    // Only image 0 decides the color space for the whole reader. Any band count other than 1
	    // or 3 makes the constructor throw.
	    NitfImageSubheader h = getImage(0).getHeader();
        int nBands = h.getNBANDS();
		
        ColorSpace colorSpace = null;
        switch(nBands){
            case 1:
                colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                break;
            case 3:
                colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
                break;
            default:
                throw new IOException("Unsupported number of bands: " + nBands);
        }

        m_imageTypes = new ArrayList<ImageTypeSpecifier>();
        final SampleModel sampleModel = getSampleModel(colorSpace);
        final ColorModel colorModel = getColorModel(colorSpace);
        m_imageTypes.add(new ImageTypeSpecifier(colorModel, sampleModel));
	

        if (nitfFile.getImages() != null) {
            for (int i = 0; i < nitfFile.getImages().length; i+=1) {
                NitfImage image = getImage(i);
                h = image.getHeader();

               
            }
        }
    }

    public BufferedImage readTile(int imageIndex, int tileX, int tileY) throws IOException {
        final NitfImage image = getImage(imageIndex);
        final NitfImageSubheader h = image.getHeader();
        // Blocks are numbered row by row: with getNBPR() = 4, tileX 1 and tileY 2 give index 2 × 4
        // + 1 = 9.
        final int tileIndex = h.getNBPR() * tileY + tileX;
        byte[][] compresssed = image.getCompressedSubframeData(tileIndex, is);
        BufferedImage tile;
        if (compresssed != null) {
            byte[][] pixels = compresssed;

            // The stride equals the tile width because each sample takes one byte in a TYPE_BYTE
            // bank.
            int scanlineStride = getTileWidth(imageIndex);
            int nBands = h.getNBANDS();
            int[] bankIndices = new int[nBands];
            for (int i = 0; i < nBands; i+=1) {
                 bankIndices[i] = i;
            }
            int[] bits = new int[nBands];
            for (int i = 0; i < nBands; i+=1) {
                // Every band gets the same bit depth, taken from getABPP(), for the color model.
                bits[i] = h.getABPP();
            }
            int[] bandOffsets = new int[nBands];
            for (int i = 0; i < nBands; i+=1) {
                bandOffsets[i] = 0;
            }
            // Bank i holds band i's bytes and starts at offset 0, so the bands are never
            // interleaved.
            WritableRaster raster = Raster.createBandedRaster(new DataBufferByte(pixels, pixels.length),
                    getTileWidth(imageIndex), getTileHeight(imageIndex), scanlineStride, bankIndices, bandOffsets, null);

            ColorSpace colorSpace = null;
            switch(nBands){
                case 1:
                    colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
                    break;
                case 3:
                    colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);
                    break;
                default:
                    throw new IOException("Unsupported number of bands: " + nBands);
            }

            ComponentColorModel colorModel = new ComponentColorModel(
                    colorSpace, bits, false, false,
                    Transparency.OPAQUE,
                    DataBuffer.TYPE_BYTE);
            tile = new BufferedImage(colorModel, raster, true, null);
            tile.setData(raster);
        } else {
            // A null tile mirrors a null result from getCompressedSubframeData, which happens when
            // the block's offset is negative.
            tile = null;
        }
        return tile;
    }

    public Iterator getImageTypes() {
        return m_imageTypes.iterator();
    }

   
    protected NitfImage getImage(int imageIndex) {
        return nitfFile.getImages()[imageIndex];
    }

    protected NitfImageSubheader getImageSubheader(int imageIndex) {
        return getImage(imageIndex).getHeader();
    }

    public boolean isImageTiled(int imageIndex) throws IOException {
        NitfImageSubheader h = getImageSubheader(imageIndex);
        // An image counts as tiled when it has more than one block across or more than one block
        // down.
        return h.getNBPR() > 1 || h.getNBPC() > 1;
    }

    public String getFormatName() throws IOException {
        return nitfFile.getHeader().FHDR;
    }

    public int getTileWidth(int imageIndex) throws IOException {
        NitfImageSubheader h = getImageSubheader(imageIndex);
        return h.getNPPBH();
    }

    public int getTileHeight(int imageIndex) throws IOException {
        NitfImageSubheader h = getImageSubheader(imageIndex);
        return h.getNPPBV();
    }

    public int getWidth(int imageIndex) throws IOException {
        NitfImageSubheader h = getImageSubheader(imageIndex);
        // With getNBPR() = 4 and getNPPBH() = 256, the width is 1024. getHeight uses the same rule
        // with the vertical counterparts.
        return h.getNBPR() * h.getNPPBH();
    }

    public int getHeight(int imageIndex) throws IOException {
        NitfImageSubheader h = getImageSubheader(imageIndex);
        return h.getNBPC() * h.getNPPBV();
    }

    /**
     * The allowSearch argument does not affect the result.
     */
    public int getNumImages(boolean allowSearch) throws IOException {
        return nitfFile.getImages().length;
    }

    /**
     * Closing the stream ends all later reads. Close errors are ignored.
     */
    public void dispose() {
        try {
            if (is != null) is.close();
        } catch (IOException e) {
        }
    }

    /**
     * Returns the stream to its last marked position. Errors are ignored.
     */
    public void reset() {
        try {
            if (is != null) is.reset();
        } catch (IOException e) {
        }
    }

    /**
     * The model is built once and cached, so later calls return it whatever colorSpace is passed.
     * It spans the whole of image 0 with one byte bank per band. A color space other than gray or
     * sRGB leaves it null.
     */
    private SampleModel getSampleModel (ColorSpace colorSpace) throws IOException {
        if (m_sampleModel == null) {
            if (colorSpace.equals(ColorSpace.getInstance(ColorSpace.CS_GRAY))) {
                m_sampleModel =
                        new BandedSampleModel(DataBuffer.TYPE_BYTE, getWidth(0), getHeight(0), getWidth(0),
												new int [] {0},
												new int [] {0});
            } else if (colorSpace.equals(ColorSpace.getInstance(ColorSpace.CS_sRGB))) {
                m_sampleModel =
                        new BandedSampleModel(DataBuffer.TYPE_BYTE, getWidth(0), getHeight(0), getWidth(0),
												new int [] {0, 1, 2},
												new int [] {0, 1, 2});
            }
        }
        return m_sampleModel;
    }

    /**
     * The model is cached after the first call. No bit counts are given, so each component takes
     * the full 8 bits of TYPE_BYTE.
     */
    private ColorModel getColorModel (ColorSpace colorSpace) {
        if (m_colorModel == null) {
            m_colorModel = new ComponentColorModel(colorSpace,
                    false,
                    false,
                    Transparency.OPAQUE,
                    DataBuffer.TYPE_BYTE);
        }
        return m_colorModel;
    }
}
