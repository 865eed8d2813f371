/*
 * Renders a raster file to a BufferedImage through a native rendering library called via JNA. The
 * constructor builds an algorithm handle for the raster and optional layer, turns it into an
 * algorithm string, and opens a native render context from that string; all these handles live
 * until closeHandle. renderMRR asks the render context for a scene, then copies the returned pixel
 * bytes and per-pixel validity bytes into an image through a display strategy chosen by band type
 * and alpha setting. The inflection list is built once on first request, under a lock shared by
 * every instance.
 */
package com.zalberio.midev.raster.mrr;

import com.zalberio.midev.raster.mrr.display.DisplayStrategyFactory;
import com.zalberio.midev.raster.mrr.display.IColorDisplayStrategy;
import com.zalberio.midev.raster.mrr.jna.MIR_DataType;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.jna.SMIR_RasterInfo;
import com.zalberio.midev.raster.mrr.renderer.algorithm.AlgorithmBuilderUtilities;
import com.zalberio.midev.raster.mrr.renderer.algorithm.MRRAlgorithmHandle;
import com.zalberio.midev.raster.mrr.renderer.layer.IMRRLayer;
import com.zalberio.midev.raster.mrr.renderer.legend.MRRInflectionBuilder;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.LongByReference;
import com.sun.jna.ptr.PointerByReference;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MRRRenderer implements ICacheableMRRObject {

    private static final Logger LOG = LoggerFactory.getLogger(MRRRenderer.class);

    /**
     * Static, so inflection builds are serialized across all renderer instances, not just within
     * one.
     */
    private static final Lock lock = new ReentrantLock();

    private final String m_rasterFilePath;

    private final MIR_DataType m_colorBandType;

    private final MRRRendererFileHandle m_rendererHandle;

    private final MRRAlgorithmHandle m_algoritmHandle;

    /**
     * Filled lazily by getInflectionList and left null until then.
     */
    private List<InflectionPoint> m_inflectionList;

    private final boolean m_showAlpha;

    public MRRRenderer(final File mrrFile) {
        this(mrrFile, null);
    }


    public MRRRenderer(final File mrrFile, final IMRRLayer imrrLayer) {
        Objects.requireNonNull(mrrFile);
        // Alpha is shown when no layer is given; otherwise the layer's alpha flag decides.
        m_showAlpha = imrrLayer == null || imrrLayer.getAlphaEnable();

        m_rasterFilePath = MRRUtilities.getPath(mrrFile);
        m_colorBandType = MRRUtilities.getColorBandType(m_rasterFilePath);
        // The algorithm handle must exist before the render handle, because the render context is
        // created from the algorithm string derived from it.
        m_algoritmHandle = new MRRAlgorithmHandle(m_rasterFilePath, imrrLayer, m_colorBandType);
        final String algorithmString = AlgorithmBuilderUtilities.getAlgorithmString(m_algoritmHandle.getHandle());
        m_rendererHandle = new MRRRendererFileHandle(algorithmString);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Algorithm String for raster {} is {}", m_rasterFilePath, algorithmString);
        }
    }

    @Override
    public void openHandle() {
        // Native handles are already opened in the constructor, so there is nothing to open here.
        return;
    }

    @Override
    public void closeHandle() {
        // The algorithm handle is closed before the render handle; both are final and set in the
        // constructor.
        if (m_algoritmHandle != null) {
            m_algoritmHandle.close();
            LOG.debug("Closed Algorithm File Handle for Raster : {}", m_rasterFilePath);
        }
        if (m_rendererHandle != null) {
            m_rendererHandle.close();
            LOG.debug("Closed Render File Handle for Raster : {}", m_rasterFilePath);
        }
    }

    /**
     * Renders the whole raster extent at the raster's native grid size, so a 512 by 256 grid
     * yields a 512 by 256 image covering the full extent. The reader handle is closed as soon as
     * the grid size is read.
     */
    public BufferedImage renderMRR() {
        final double actualWidth;
        final double actualHeight;
        try (final MRRReaderInfoHandle nInfoHandle = new MRRReaderInfoHandle(m_rasterFilePath)) {
            LongByReference handle = nInfoHandle.getHandle();
            final SMIR_RasterInfo rasterInfo = MRRUtilities.getRasterInfo(handle);
            actualWidth = rasterInfo.nGridSizeX;
            actualHeight = rasterInfo.nGridSizeY;
        }
        final RasterExtent rasterExtent = getRasterExtent();

        return renderMRR((int) actualWidth, (int) actualHeight, rasterExtent.getWidth(), rasterExtent.getHeight(),
                rasterExtent.getMinX(), rasterExtent.getMinY());
    }


    /**
     * Asks the native renderer for a destWidth by destHeight scene covering the source rectangle
     * whose lower-left corner is minX, minY, then converts the returned buffers to an image.
     */
    public BufferedImage renderMRR(final int destWidth, final int destHeight, final double sourceWidth,
                                   final double sourceHeight, final double minX, final double minY) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Render Image called : source width {}, source height {},  dest width {}, dest height {}, " +
                            "minX{}, minY {} for mrr {}", sourceWidth, sourceHeight, destWidth, destHeight, minX, minY,
                    m_rasterFilePath);
        }

        // Both output slots start holding the Integer.MAX_VALUE marker so the finally block can
        // tell whether the native call replaced them with buffers that need releasing.
        final PointerByReference ppData = new PointerByReference(new Pointer(Integer.MAX_VALUE));
        final PointerByReference ppValid = new PointerByReference(new Pointer(Integer.MAX_VALUE));

        try {
            final PointerByReference nTrackerHandle = new PointerByReference();
            MRRUtilities.handleResult(MRRLibrary.MIR_Render_GetScene(
                    m_rendererHandle.getHandle(),
                    nTrackerHandle,
                    new LongByReference(destWidth),
                    new LongByReference(destHeight),
                    new DoubleByReference(minX),
                    new DoubleByReference(minY),
                    new DoubleByReference(sourceWidth),
                    new DoubleByReference(sourceHeight),
                    m_colorBandType.value(),
                    ppData,
                    ppValid,
                    1
            ));

            return createBufferImage(destWidth, destHeight, ppData, ppValid);
        } finally {
            // Runs even when the scene call or image building fails; a slot whose leading int
            // still equals the marker was never filled and is not released.
            Pointer p = ppValid.getPointer();
            if (p.getInt(0L) != Integer.MAX_VALUE) {
                MRRUtilities.handleResult(
                        MRRLibrary.MIR_ReleaseData(ppValid)
                );
            }

            p = ppData.getPointer();
            if (p.getInt(0L) != Integer.MAX_VALUE) {
                MRRUtilities.handleResult(
                        MRRLibrary.MIR_ReleaseData(ppData)
                );
            }
        }
    }


    public RasterExtent getRasterExtent() {
        final PointerByReference nRenderContextHandle = m_rendererHandle.getHandle();
        return getRasterExtent(nRenderContextHandle);
    }

    /**
     * Reads the min and max corners of the render context's extent through four output doubles.
     */
    private RasterExtent getRasterExtent(final PointerByReference nRenderContextHandle) {
        final DoubleByReference dMinX = new DoubleByReference();
        final DoubleByReference dMinY = new DoubleByReference();
        final DoubleByReference dMaxX = new DoubleByReference();
        final DoubleByReference dMaxY = new DoubleByReference();

        MRRUtilities.handleResult(
                MRRLibrary.MIR_Render_GetExtent(
                        nRenderContextHandle,
                        dMinX,
                        dMinY,
                        dMaxX,
                        dMaxY));

        return new RasterExtent(dMinX.getValue(), dMinY.getValue(), dMaxX.getValue(), dMaxY.getValue());
    }


    /**
     * Pixel bytes are read row by row, stride bytes per pixel, while validity is read as one byte
     * per pixel with an index that keeps counting across rows. For a width of 4 and a stride of 4,
     * each row reads 16 data bytes and 4 validity bytes.
     */
    private BufferedImage createBufferImage(final int width,
                                            final int height,
                                            final PointerByReference ppData,
                                            final PointerByReference ppValid) {
        final IColorDisplayStrategy displayStrategy =
                DisplayStrategyFactory.getDisplayStrategy(m_colorBandType, m_showAlpha);

        final int rgbPixelStride = displayStrategy.getPixelStride();
        final BufferedImage bufferedImage = displayStrategy.getBufferedImage(width, height);


        final Pointer pValid = ppValid.getPointer();
        // The validity and data slots each hold a pointer to the native buffer, so one more
        // dereference reaches the bytes.
        final Pointer pV = pValid.getPointer(0);

        // Native rows are stored bottom-up, so fill the image from the last row upwards
        int row = height - 1;

        final Pointer pData = ppData.getPointer();
        final Pointer pD = pData.getPointer(0);
        final int noOfBytesPerRow = width * rgbPixelStride;
        int offset = 0;
        int validIndex = 0;
        for (int lineIndex = 0; lineIndex < height; lineIndex++) {

            final byte[] bytes = pD.getByteArray(offset, noOfBytesPerRow);
            // Advances to the next native row, so row n starts at n times noOfBytesPerRow.
            offset += noOfBytesPerRow;

            int column = 0;

            for (int index = 0; index < noOfBytesPerRow; index += rgbPixelStride) {
                // A zero validity byte marks the pixel as invalid, and the display strategy picks
                // its color accordingly.
                boolean isInvalid = pV.getByte(validIndex) == 0;
                int color = displayStrategy.getColor(bytes, index, isInvalid);
                bufferedImage.setRGB(column, row, color);
                column++;
                validIndex++;
            }
            row--;
        }
        return bufferedImage;
    }


    /**
     * Double-checked build: the null test outside the lock skips locking once the list exists, and
     * the test inside stops two threads that both saw null from building it twice.
     */
    public List<InflectionPoint> getInflectionList() {
        if (m_inflectionList == null) {
            lock.lock();
            try {
                if (m_inflectionList == null) {
                    final MRRInflectionBuilder inflectionBuilder = new MRRInflectionBuilder(m_rasterFilePath,
                            m_algoritmHandle);

                    m_inflectionList = inflectionBuilder.getInflections();
                }
            } finally {
                lock.unlock();
            }
        }
        return m_inflectionList;
    }
}
