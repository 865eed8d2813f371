/*
 * Holds mutable drawing settings for one map view: dithering, true-colour use, screen or printer
 * optimisation for raster and vector layers, bitmap fill pattern scaling, polygon hole handling,
 * and raster reprojection with its resampling. Each enum field starts at its matching DEFAULT_
 * constant and both booleans start true, so a new instance holds the defaults. Setters replace one
 * value at a time without checks. MapView creates one instance per view and returns it from a
 * getter, so changes made through it alter that view's settings.
 */
package com.zalberio.midev.feature;

/**
 * How rasters and vectors are drawn for a map view; a new instance holds the defaults (the values a map document
 * that says nothing gives).
 */
public final class RasterConditions
{
    public enum DitherMethod
    {
        ERROR_DIFFUSION,
        HALFTONE
    }

    public enum RasterLayerOptimization
    {
        SCREEN,
        PRINTER
    }

    public enum VectorLayerOptimization
    {
        SCREEN,
        PRINTER
    }

    public enum PolygonHoleHandling
    {
        SCREEN,
        PRINTER
    }

    public enum RasterReprojection
    {
        NONE,
        OPTIMIZED,
        ALWAYS
    }

    public enum RasterReprojectionResampling
    {
        NEAREST_NEIGHBOR,
        CUBIC_CONVOLUTION
    }

    /**
     * The DEFAULT_ constants are also the field initializers below, so changing a constant changes
     * what every new instance starts with.
     */
    public static final DitherMethod DEFAULT_DITHER_METHOD = DitherMethod.ERROR_DIFFUSION;

    public static final RasterLayerOptimization DEFAULT_RASTER_LAYER_OPTIMIZATION = RasterLayerOptimization.SCREEN;

    public static final VectorLayerOptimization DEFAULT_VECTOR_LAYER_OPTIMIZATION = VectorLayerOptimization.SCREEN;

    public static final PolygonHoleHandling DEFAULT_POLYGON_HOLE_HANDLING = PolygonHoleHandling.SCREEN;

    public static final RasterReprojection DEFAULT_RASTER_REPROJECTION = RasterReprojection.OPTIMIZED;

    public static final RasterReprojectionResampling DEFAULT_RASTER_REPROJECTION_RESAMPLING = RasterReprojectionResampling.NEAREST_NEIGHBOR;

    private DitherMethod m_ditherMethod = DEFAULT_DITHER_METHOD;

    /**
     * The booleans have no DEFAULT_ constant, unlike the enum settings; their default of true
     * exists only in their field initializers.
     */
    private boolean m_trueColor = true;

    private RasterLayerOptimization m_rasterLayerOptimization = DEFAULT_RASTER_LAYER_OPTIMIZATION;

    private VectorLayerOptimization m_vectorLayerOptimization = DEFAULT_VECTOR_LAYER_OPTIMIZATION;

    private boolean m_scaleBitmapFillPatterns = true;

    private PolygonHoleHandling m_polygonHoleHandling = DEFAULT_POLYGON_HOLE_HANDLING;

    private RasterReprojection m_rasterReprojection = DEFAULT_RASTER_REPROJECTION;

    private RasterReprojectionResampling m_rasterReprojectionResampling = DEFAULT_RASTER_REPROJECTION_RESAMPLING;

    public DitherMethod getDitherMethod()
    {
        return m_ditherMethod;
    }

    /**
     * There is no null check, so after setDitherMethod(null) getDitherMethod returns null rather
     * than a default.
     */
    public void setDitherMethod(DitherMethod ditherMethod)
    {
        m_ditherMethod = ditherMethod;
    }

    public boolean isTrueColor()
    {
        return m_trueColor;
    }

    public void setTrueColor(boolean trueColor)
    {
        m_trueColor = trueColor;
    }

    public RasterLayerOptimization getRasterLayerOptimization()
    {
        return m_rasterLayerOptimization;
    }

    public void setRasterLayerOptimization(RasterLayerOptimization rasterLayerOptimization)
    {
        m_rasterLayerOptimization = rasterLayerOptimization;
    }

    public VectorLayerOptimization getVectorLayerOptimization()
    {
        return m_vectorLayerOptimization;
    }

    public void setVectorLayerOptimization(VectorLayerOptimization vectorLayerOptimization)
    {
        m_vectorLayerOptimization = vectorLayerOptimization;
    }

    public boolean isScaleBitmapFillPatterns()
    {
        return m_scaleBitmapFillPatterns;
    }

    public void setScaleBitmapFillPatterns(boolean scaleBitmapFillPatterns)
    {
        m_scaleBitmapFillPatterns = scaleBitmapFillPatterns;
    }

    public PolygonHoleHandling getPolygonHoleHandling()
    {
        return m_polygonHoleHandling;
    }

    public void setPolygonHoleHandling(PolygonHoleHandling polygonHoleHandling)
    {
        m_polygonHoleHandling = polygonHoleHandling;
    }

    public RasterReprojection getRasterReprojection()
    {
        return m_rasterReprojection;
    }

    public void setRasterReprojection(RasterReprojection rasterReprojection)
    {
        m_rasterReprojection = rasterReprojection;
    }

    public RasterReprojectionResampling getRasterReprojectionResampling()
    {
        return m_rasterReprojectionResampling;
    }

    public void setRasterReprojectionResampling(RasterReprojectionResampling rasterReprojectionResampling)
    {
        // Like every setter here, this changes only this instance and leaves the static defaults
        // as they are.
        m_rasterReprojectionResampling = rasterReprojectionResampling;
    }
}
