package com.zalberio.midev.raster.dted;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.GridData;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.raster.core.RasterHandlerUtilities;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.raster.jai.JaiRasterDataset;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.RasterStyle;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageReadParam;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.JAI;

/**
 * Dted-specific implementation of <code>IGridFormatDataset</code>.
 */
class DtedRasterDataset implements IGridFormatDataset {
    private final CoordSys m_coordSys;
    private final RasterRegistrationInfo m_rasterRegistrationInfo;
    private final Dimension m_dimension;
    private final DtedImageReader m_imageReader;
    private final File m_gridFile;

    /**
     * Create a Dted raster dataset and initialize its member variables.
     * @param coordSys the coordinate system for this raster dataset
     * @param rasterRegistrationInfo the raster registration information for this dataset
     * @param file source file
     * @throws IOException if there is an error reading the file
     */
    DtedRasterDataset(CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file) throws IOException {
        // The reader is opened before registration so it exists for the dimension read below; it
        // stays open until dispose() is called.
        m_coordSys = coordSys;
        m_imageReader = new DtedImageReader(file);
        // Registration is rebuilt from the file's own corners when none is given or when the given
        // one maps map coordinates straight onto pixels (identity transform).
        if (rasterRegistrationInfo == null || rasterRegistrationInfo.getMapToRasterTransform().isIdentity())
            rasterRegistrationInfo = new RasterRegistrationInfo(getMapRegistrationPoints(file), getRasterRegistrationPoints(file));
        m_rasterRegistrationInfo = rasterRegistrationInfo;

        // Only image index 0 is used; the dataset is treated as a single image.
        m_dimension = new Dimension(m_imageReader.getWidth(0), m_imageReader.getHeight(0));
        m_gridFile = file;
    }
    
    public CoordSys getCoordSys() {
        return m_coordSys;
    }
    
    public RasterRegistrationInfo getRasterRegistrationInfo() {
        return m_rasterRegistrationInfo;
    }
    
    public Dimension getDimension() {
        return m_dimension;
    }
    
    public void render(Graphics2D g, DoubleRect sourceRect, DoubleRect destRect, IGridStyle gridStyle, RasterInterpolationMode rasterInterpolationMode) {
        // Read in the source region from the image file
        ImageReadParam param = new ImageReadParam();
        // The requested source rectangle is widened and then clipped to the image bounds, so the
        // region passed to the reader never extends past the raster.
        DoubleRect shiftedSourceRect = stretchSourceRect(sourceRect);
        // Origin is truncated but size is rounded, so for a source rect starting at 10.6 with
        // width 5.6 the region is x=10, width=6.
        Rectangle sourceRegion = new Rectangle(
                (int)shiftedSourceRect.getMinX(), (int)shiftedSourceRect.getMinY(),
                (int)Math.round(shiftedSourceRect.width()), (int)Math.round(shiftedSourceRect.height()));
        param.setSourceRegion(sourceRegion);
        
        BufferedImage bi;
        try {
            bi = m_imageReader.read(0, param);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        
        // Crop the image region using JAI. The source region we requested did not necessarily line up to pixel boundaries.
        ParameterBlock params = new ParameterBlock();
        params.addSource(bi);
        // The crop uses the unrounded float bounds, so fractional edges requested from the reader
        // are trimmed here.
        params.add((float)shiftedSourceRect.getMinX());    // Bounding box minX
        params.add((float)shiftedSourceRect.getMinY());    // Bounding box MinY
        params.add((float)shiftedSourceRect.width()); // Bounding box Width
        params.add((float)shiftedSourceRect.height());    // Bounding box Height
        RenderedImage image = JAI.create("Crop", params);
        
        IRasterStyle rasterStyle = new RasterStyle();
        rasterStyle.setBrightness(gridStyle.getBrightness());
        rasterStyle.setContrast(gridStyle.getContrast());
        rasterStyle.setOpacity(gridStyle.getOpacity());
        rasterStyle.setRenderGrayscale(gridStyle.getGrayscale());

        // Grid null cells are drawn through the raster style's transparent colour, using the grid
        // style's null colour and null-transparency flag.
        rasterStyle.setTransparentColor(gridStyle.getNullColor());
        rasterStyle.setTransparentColorEnabled(gridStyle.isNullTransparent());
        
        // Finally, we render the already read image region through a JAI raster dataset
        // at the control's current zoom level.
        new JaiRasterDataset(m_coordSys, m_rasterRegistrationInfo, image, m_gridFile.getAbsolutePath()).render(g, sourceRect, destRect, rasterStyle, rasterInterpolationMode);
    }

    public void dispose() {
        m_imageReader.dispose();
    }

    /**
     * Returns the four corners of this dataset in map coordinates
     * @param file source file
     * @return the four corners of this dataset in map coordinates, in the order NW, SW, NE, SE
     * @throws IOException if there is an error reading the file
     */
    private static List<DirectPosition> getMapRegistrationPoints(File file) throws IOException {
        // The stream is closed by try-with-resources, even when parsing the frame throws.
        try (ImageInputStream is = new FileImageInputStream(file)) {
            DtedFrame dtedFrame = new DtedFrame(is);
            DtedDSIRecord dsi = dtedFrame.getDSI();
            // Order must match getRasterRegistrationPoints: NW/SW/NE/SE pairs with upper
            // left/lower left/upper right/lower right.
            List<DirectPosition> result = new ArrayList<>(4);
            result.add(new DirectPosition(dsi.nw_lon, dsi.nw_lat));
            result.add(new DirectPosition(dsi.sw_lon, dsi.sw_lat));
            result.add(new DirectPosition(dsi.ne_lon, dsi.ne_lat));
            result.add(new DirectPosition(dsi.se_lon, dsi.se_lat));
            return result;
        }
    }

    /**
     * Returns the four corners of this dataset in pixel coordinates
     * @param file source file
     * @return the four corners of this dataset in raster coordinates, in the order upper left, lower left, upper right, lower right
     * @throws IOException if there is an error reading the file
     */
    private static List<DirectPosition> getRasterRegistrationPoints(File file) throws IOException {
        // A separate reader is opened here because this runs in the constructor before
        // m_imageReader is used; it is always disposed in finally.
        DtedImageReader imageReader = new DtedImageReader(file);
        try {
            int width = imageReader.getWidth(0);
            int height = imageReader.getHeight(0);

            List<DirectPosition> result = new ArrayList<>(4);
            result.add(new DirectPosition(0, 0));
            // Corners use width and height, not width-1 and height-1, so they lie on the outer
            // pixel edges.
            result.add(new DirectPosition(0, height));
            result.add(new DirectPosition(width, 0));
            result.add(new DirectPosition(width, height));
            return result;
        } finally {
            imageReader.dispose();
        }
    }

    public GridData getCellValue(int xPixel, int yPixel) {
        DtedFrame dtedFrame = m_imageReader.getFrame();
        DtedUHLRecord uhl = dtedFrame.getUHL();
        // Rows are flipped against the latitude-point count, so yPixel 0 (top of the image) maps
        // to the northernmost point of each line.
        int h = uhl.num_lat_points;
        int elevation;
        try {
            elevation = dtedFrame.elevationAt(h - 1 - yPixel, xPixel);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // -32767 marks a cell without data
        if (elevation == -32767)
            return new GridData(GridData.GridDataType.INT);
        else
            return new GridData(elevation);
    }

    /**
     * Field and band addressing is not supported for this format.
     */
    public GridData getCellValue(int x, int y, int field, int band) {
        throw new UnsupportedOperationException();
    }

    public String getFileName() {
        return m_gridFile.getName();
    }
    
    @Override
    public boolean isNumeric() {
        return true;
    }

    /**
     * Map coordinates are converted to pixel coordinates using the registration transform chosen
     * in the constructor.
     */
    public void transform(DirectPosition source, DirectPosition destination) {
        m_rasterRegistrationInfo.getMapToRasterTransform().transform(source, destination);
    }

    public List<Inflection> getInflections(IGridStyle gridStyle) {
        throw new UnsupportedOperationException();
    }
    
    private DoubleRect stretchSourceRect(DoubleRect doubleRect) {
        DoubleRect stretchedSourceRect = RasterHandlerUtilities.stretchSourceRect(doubleRect);
        DoubleRect imageBoundRect = new DoubleRect(0, 0, m_dimension.getWidth(), m_dimension.getHeight());
        return stretchedSourceRect.intersection(imageBoundRect);
    }
}
