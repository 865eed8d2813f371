package com.zalberio.midev.grid.core;

import com.zalberio.midev.coordsys.CoordSys;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Produces the coloured image of a rectangle of a grid, one row at a time: subclasses set the
 * requested rectangle through requestRect and fill each row with default-RGB (ARGB) pixels.
 */
public abstract class GridImageProducer implements ImageProducer
{
    /** The first column and row requested. */
    protected int m_x;
    protected int m_y;
    protected int m_requestedWidth;
    protected int m_requestedHeight;
    /** The requested size clipped to the grid. */
    protected int m_returnedWidth;
    protected int m_returnedHeight;
    /** One row of pixels, m_returnedWidth long. */
    protected int[] m_pixels;

    /**
     * Guarded by this producer's monitor. produce works on a copy because it removes consumers
     * while going through them.
     */
    private final List<ImageConsumer> m_consumers = new ArrayList<>();

    public abstract int getImageWidth();

    public abstract int getImageHeight();

    public abstract CoordSys getCoordSys();

    /**
     * Sets the rectangle to produce; a width or height of -1 means up to the grid's edge.
     */
    public abstract void requestRect(int x, int y, int width, int height);

    /**
     * Releases the grid file.
     */
    protected abstract void dispose();

    /**
     * Fills the pixels of row y from column x, m_returnedWidth of them.
     */
    protected abstract void fillBuffer(int x, int y, int[] pixels) throws IOException;

    @Override
    public synchronized void addConsumer(ImageConsumer consumer)
    {
        // A consumer is registered at most once, so it never gets the same row twice.
        if (!m_consumers.contains(consumer)) {
            m_consumers.add(consumer);
        }
    }

    @Override
    public synchronized boolean isConsumer(ImageConsumer consumer)
    {
        return m_consumers.contains(consumer);
    }

    @Override
    public synchronized void removeConsumer(ImageConsumer consumer)
    {
        m_consumers.remove(consumer);
    }

    @Override
    public void startProduction(ImageConsumer consumer)
    {
        addConsumer(consumer);
        // Production runs on the calling thread and has finished by the time this returns.
        produce();
    }

    @Override
    public void requestTopDownLeftRightResend(ImageConsumer consumer)
    {
        // Produces for every registered consumer. The requesting consumer is reached only while it
        // is still registered.
        produce();
    }

    private synchronized void produce()
    {
        // Copied because removeConsumer below changes m_consumers during the final loop.
        List<ImageConsumer> consumers = new ArrayList<>(m_consumers);
        ColorModel colorModel = ColorModel.getRGBdefault();
        for (ImageConsumer consumer : consumers) {
            // Consumers are given the clipped size. requestRect must already have set m_x, m_y,
            // the returned size and a row buffer at least m_returnedWidth long.
            consumer.setDimensions(m_returnedWidth, m_returnedHeight);
            consumer.setColorModel(colorModel);
            consumer.setHints(ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                    | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME);
        }
        int status = ImageConsumer.STATICIMAGEDONE;
        try {
            for (int row = 0; row < m_returnedHeight; row++) {
                // One buffer is refilled for every row, so its contents are valid only for the
                // setPixels calls of that row.
                fillBuffer(m_x, m_y + row, m_pixels);
                for (ImageConsumer consumer : consumers) {
                    // Rows count from 0 within the returned rectangle. Grid row m_y is image row
                    // 0.
                    consumer.setPixels(0, row, m_returnedWidth, 1, colorModel, m_pixels, 0, m_returnedWidth);
                }
            }
        } catch (IOException e) {
            // A read error stops at that row. Consumers get IMAGEERROR after the rows they have
            // already been sent.
            status = ImageConsumer.IMAGEERROR;
        }
        for (ImageConsumer consumer : consumers) {
            consumer.imageComplete(status);
            // Every consumer is dropped after one production, so a new image needs a new
            // startProduction.
            removeConsumer(consumer);
        }
    }
}
