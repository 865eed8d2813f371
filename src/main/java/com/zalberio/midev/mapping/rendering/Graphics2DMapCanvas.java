/*
 * Draws map content for a map view onto a Java2D Graphics2D: feature geometries, point symbols,
 * legacy text labels, and raster or grid datasets. Feature coordinates go through a pixel mutator
 * that maps them from their own spatial info into canvas coordinates. They then become either
 * Java2D shapes, built by a clipping shape factory, or paper points for symbols. Both are drawn
 * with the current style kept by Graphics2DCanvas. Rasters are handled differently: they are
 * clipped against the view in pixel space and passed to the dataset's own render method. The
 * current style starts as the view's background style.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.feature.DisplayOptions;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.labeling.LineSpacing;
import com.zalberio.midev.mapping.labeling.MultiLineTextMode;
import com.zalberio.midev.mapping.labeling.TextLabelInfo;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.rendering.geom.ClippedShapeFactory;
import com.zalberio.midev.mapping.rendering.geom.IShapeFactory;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.raster.core.IRasterFormatDataset;
import com.zalberio.midev.raster.mrr.IMRRGridRasterDataset;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.style.rendering.FontHeightAndAnchor;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperPoint;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Graphics2DMapCanvas
    extends Graphics2DCanvas
    implements IMapCanvas
{

// instance attributes
    private final MapView m_mapView;
    /**
     * Label factory bound to this canvas; createRenderableLabel delegates to it.
     */
    private final RenderableLabelFactory m_renderableLabelFactory;
    private final PixelMutatorFactory m_pixelMutatorFactory;
    /**
     * Converts geometries to Java2D shapes in canvas coordinates, using the mutator passed with
     * each call.
     */
    private final IShapeFactory m_shapeFactory;
    private final boolean m_displayNodes;
    private final IStyle m_nodeStyle;

// constructors
    public Graphics2DMapCanvas(Graphics2D g2, MapView mapView)
    {
        // The map resolution from the display options becomes the DPI of the wrapped graphics. The
        // Graphics2DWithDPI constructor also adds its own antialiasing, text and interpolation
        // hints.
        super(new Graphics2DWithDPI(g2, mapView.getDisplayOptions().getMapResolution()), mapView.getPaperDimension());
        m_mapView = mapView;
        m_pixelMutatorFactory = new PixelMutatorFactory(mapView);
        m_shapeFactory = new ClippedShapeFactory(mapView);
        DisplayOptions displayOptions = m_mapView.getDisplayOptions();
        Map<RenderingHints.Key, Object> renderingHints = new HashMap<RenderingHints.Key, Object>();
        renderingHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.addRenderingHints(renderingHints);
        // Sets the view's background style as the initial current style, which fill, draw and
        // symbol calls use until setStyle is called again.
        setStyle(displayOptions.getBackgroundStyle());
        // Created last so that it receives a canvas whose mutator and shape factories are already
        // assigned.
        m_renderableLabelFactory = new RenderableLabelFactory(this);

        // Boolean.getBoolean is true only when the JVM system property of that name is set to
        // "true", ignoring case; it is false when the property is absent.
        m_displayNodes = Boolean.getBoolean("com.pb.midev.displayNodes");
        m_nodeStyle = MapBasicStyleConvertor.getStyle("SYMBOL(50, 16711680, 5)");
    }

// public implement IMapCanvas
    public void drawFeatureGeometry(IFeature feature, String geometryColumn) {
        // Looks up the geometry of the named column and draws it with the current style.
        IFeatureGeometry featureGeometry = feature.getFeatureGeometry(geometryColumn);
        draw(featureGeometry);
    }


// private // various methods to draw an IFeatureGeometry
    private void draw(IFeatureGeometry featureGeometry) {
        // Each case casts to the concrete interface so that Java picks the matching private
        // overload by static type. Without the cast, the call would resolve back to this method
        // and recurse forever.
        switch (featureGeometry.getType()) {
            case POINT:
                drawSymbol((IPoint)featureGeometry);
                break;

            case MULTI_POINT:
                drawSymbol((IMultiPoint)featureGeometry);
                break;

            case MULTI_POLYGON:
                draw((IMultiPolygon)featureGeometry);
                break;

            case MULTI_CURVE:
                draw((IMultiCurve)featureGeometry);
                break;

            case RECTANGLE:
                draw((IRectangle)featureGeometry);
                break;

            case LEGACY_TEXT:
                draw((ILegacyText) featureGeometry);
                break;

            case MULTI_FEATURE_GEOMETRY:
                // Children are drawn in iteration order through this same dispatch, so nested
                // collections are flattened recursively.
                IMultiFeatureGeometry mfg = (IMultiFeatureGeometry) featureGeometry;
                for (IFeatureGeometry fg : mfg) {
                    draw(fg);
                }
                break;

            case ELLIPSE:
                // Ellipses are converted by asMultiPolygon(96) and then filled and stroked like
                // any polygon. Arcs below go through asMultiCurve(96) and are only stroked.
                draw(((ILegacyEllipse) featureGeometry).asMultiPolygon(96));
                break;

            case LEGACY_ARC:
                draw(((ILegacyArc) featureGeometry).asMultiCurve(96));
                break;

            default:
                // Any type not listed here fails with the geometry type in the message arguments
                // rather than being skipped.
                throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[] {"IFeatureGeometry", featureGeometry.getType()});
        }
    }

    public void drawSymbol(IPoint point) {
        DirectPosition dp = point.getDirectPosition();
        // The same DirectPosition is both source and target, so after this call dp holds canvas
        // coordinates.
        createDirectPositionMutator(point.getSpatialInfo()).transform(dp, dp);
        drawSymbol(dp.getX(), dp.getY());
    }

    public void drawSymbol(IPoint point, double heightScaleFactor) {
        DirectPosition dp = point.getDirectPosition();
        createDirectPositionMutator(point.getSpatialInfo()).transform(dp, dp);
        // The transformed coordinates are already in the canvas unit, so they are wrapped with
        // getUnit() and not the feature's units.
        PaperPoint paperPoint = new PaperPoint(dp.getX(), dp.getY(), getUnit());
        drawSymbol(paperPoint, heightScaleFactor);
    }

    private void drawSymbol(IMultiPoint multiPoint) {
        // One mutator and one scratch position serve every point, so no position is allocated per
        // point. Each point is drawn as a separate symbol with the current style.
        IDirectPositionMutator mutator = createDirectPositionMutator(multiPoint.getSpatialInfo());
        DirectPosition tmp = new DirectPosition();
        for (IDirectPositionIterator i = multiPoint.getDirectPositionIterator(); i.hasNext();) {
            i.nextDirectPosition(tmp);
            mutator.transform(tmp, tmp);
            drawSymbol(tmp.getX(), tmp.getY());
        }
    }

    private void draw(ILegacyText legacyText) {
        // Font height and anchor are derived from the legacy text, the current text style and the
        // map view. The height is then written into the style's font before the label is built, so
        // the label uses it.
        ITextStyle textStyle = CanvasSupport.getTextStyle(getStyle());
        FontHeightAndAnchor fontHeightAndAnchor = CanvasSupport.calculateFontHeightandAnchor(legacyText, textStyle, getMapView());

        textStyle.getFont().setSize(fontHeightAndAnchor.getFontHeight());



        TextLabelProperties labelProperties = new TextLabelProperties();

        // The label's reference point is the computed anchor, kept in the legacy text's own
        // spatial info.
        labelProperties.setReferenceGeometry(new Point(legacyText.getSpatialInfo(), fontHeightAndAnchor.getAnchor()));

        labelProperties.setRotation(legacyText.getAngle());
        labelProperties.setStyle(textStyle);
        // Vertical alignment is always TOP, whatever the legacy text holds.
        labelProperties.setVerticalAlignment(VerticalAlignment.TOP);

        // Multi-line mode is set only for a positive spacing. Only exact values map to an enum:
        // 1.0 gives SINGLE, 1.5 gives ONE_AND_A_HALF and 2.0 gives DOUBLE. Any other positive
        // value, such as 1.25, sets a null line spacing, and a spacing of zero or below leaves the
        // mode unset.
        if (legacyText.getLineSpacing() > 0.0d) {
            MultiLineTextMode mltm = new MultiLineTextMode();
            LineSpacing lineSpacing = null;
            if (legacyText.getLineSpacing() == 1.0d) {
                lineSpacing = LineSpacing.SINGLE;
            } else if (legacyText.getLineSpacing() == 1.5d) {
                lineSpacing = LineSpacing.ONE_AND_A_HALF;
            } else if (legacyText.getLineSpacing() == 2.0d) {
                lineSpacing = LineSpacing.DOUBLE;
            }

            mltm.setLineSpacing(lineSpacing);

            labelProperties.setMultiLineTextMode(mltm);
        }

        // Justification is mapped by enum constant name. A null stays null, and a name missing
        // from Justification makes valueOf throw IllegalArgumentException.
        labelProperties.setJustification(legacyText.getJustification() == null ? null : Justification.valueOf(legacyText.getJustification().name()));

        // The whole text becomes one StyledText in the default locale, with null passed for the
        // second StyledText argument and the third TextLabelInfo argument.
        ILabelInfo lableInfo = new TextLabelInfo(new StyledText[] {new StyledText(legacyText.getText(), null, Locale.getDefault())} , labelProperties, null);

        // The label is created on a fresh factory for this canvas and rendered at once, so it goes
        // through no label layer placement.
        RenderableLabelFactory rlf = new RenderableLabelFactory(this);

        IRenderableLabel renderLabel = rlf.createRenderableLabel(lableInfo);

        renderLabel.render();

    }

// private // various draw methods for different IFeatureGeometries
    
    private void drawSymbol(double x , double y)
    {
        // x and y are canvas coordinates, already produced by a mutator.
        PaperPoint p = new PaperPoint(x , y , getUnit());
        drawSymbol(p);
    }

    private void draw(IMultiPolygon multiPolygon) {
        IDirectPositionMutator mutator = createDirectPositionMutator(multiPolygon.getSpatialInfo());
        // The mutator maps polygon vertices into canvas coordinates while the clipping factory
        // builds the shape. A null unit then tells fillAndDraw the shape is in device units.
        Shape shape = m_shapeFactory.toShape(multiPolygon, mutator);
        fillAndDraw(shape, null);
    }

    private void draw(IMultiCurve multiCurve) {
        IDirectPositionMutator mutator = createDirectPositionMutator(multiCurve.getSpatialInfo());
        // Curves are only stroked, never filled.
        Shape shape = m_shapeFactory.toShape(multiCurve, mutator);
        draw(shape, null);
    }

    private void draw(IRectangle rectangle) {
        Envelope env = rectangle.getEnvelope();
        // Clips the rectangle to the full longitude/latitude range before converting it to the
        // view's spatial info, so parts outside -180..180 and -90..90 are dropped.
        env = env.getIntersection(new Envelope(-180d, -90d, 180d, 90d, new SpatialInfo(CoordSysConstants.longLatDatumless)));   // intersect with longlat datumless
        MapView view = getMapView();
        SpatialInfo viewSpatialInfo = view.getView().getSpatialInfo();
        env = env.getCopy(viewSpatialInfo);
        DoubleRect rect = new DoubleRect(env.getLLX(), env.getLLY(), env.getURX(), env.getURY());
        rect = rect.getCopy(view.getTransform());    // transform
        // Origin, width and height are rounded separately. For example, a minimum x of 10.6 and a
        // width of 20.6 give x 11 and width 21, so the right edge lands at 32 rather than 31.2.
        fillAndDraw(new Rectangle2D.Double(
            Math.round(rect.getMinX()), Math.round(rect.getMinY()), Math.round(rect.width()), Math.round(rect.height()))
            , null);    // round the edges to whole pixels
    }

// public implement IMapCanvas
    @Override
    public IRenderableLabel createRenderableLabel(ILabelInfo label) {
        return m_renderableLabelFactory.createRenderableLabel(label);
    }

// public implement IMapCanvas
    @Override
    public MapView getMapView() {
        return m_mapView;
    }

// public implement IMapCanvas
    @Override
    public void drawRaster(IRasterDataset rasterDataset) {

        Envelope envelope = m_mapView.getView();
        // There is no reprojection: the view's coordinate system must be equivalent to the
        // raster's, otherwise a MappingRuntimeException is thrown before anything is drawn.
        if (!envelope.getSpatialInfo().getCoordSys().equivalent(rasterDataset.getCoordSys())) {
            throw new MappingRuntimeException("MapEx_InvalidRasterCoordSys");
        }

        // The search rectangle is the view extent in map coordinates.
        DoubleRect searchRect = new DoubleRect(envelope.getLLX(), envelope.getLLY(), envelope.getURX(), envelope.getURY());

        RasterInterpolationMode interpolationMode = m_mapView.getDisplayOptions().getRasterInterpolationMode();

        // The MRR branch runs only when the search rectangle is non-empty. An MRR dataset with an
        // empty search rectangle goes to the other branch.
        if (!searchRect.isEmpty() && rasterDataset instanceof IMRRGridRasterDataset) {
            IGridStyle gridStyle = CanvasSupport.getMRRGridStyle(getStyle());
            gridStyle = RendererUtilities.updateMRRGridStyle(gridStyle);

            // An MRR raster is rendered into the whole paper rectangle, 0..width by 0..height. Any
            // Throwable it raises is wrapped in a MappingRuntimeException.
            PaperDimension paperDimension = m_mapView.getPaperDimension();

            try {
                ((IMRRGridRasterDataset) rasterDataset).render(getGraphics().getGraphics(), searchRect,
                                                    new DoubleRect(0, 0, paperDimension.getWidth(), paperDimension.getHeight()),
                                                    gridStyle, interpolationMode);
            } catch (Throwable e) {
                throw new MappingRuntimeException("MapEx_ErrorRenderingRaster", e);
            }
        } else {                    // non-MRR case
            // convert envelope to pixels
            // clip pixels to the raster's extent
            DoubleRect rasterBounds = searchRect.getCopy(rasterDataset.getRasterRegistrationInfo().getMapToRasterTransform());
            // Pixel bounds are clipped to the raster's pixel corners, 0..width and 0..height, so the
            // view never reads outside the raster.
            DoubleRect clippedRasterBounds = rasterBounds.intersection(new DoubleRect(0, 0, rasterDataset.getDimension().getWidth(),
                                                                                           rasterDataset.getDimension().getHeight()));

            // When the view does not overlap the raster, nothing is drawn and no error is raised.
            if (!clippedRasterBounds.isEmpty()) {   // check for zero area: degenerate case
                // convert clipped raster bounds back into map coordinates, then into canvas coordinates
                DoubleRect destBounds = clippedRasterBounds.getCopy(rasterDataset.getRasterRegistrationInfo().getMapToRasterTransform().createInverse());
                destBounds = destBounds.getCopy(m_mapView.getTransform());

                try {
                    // Grid datasets get the current style passed through getCopy and then
                    // updateGridStyle. Any other dataset is cast to IRasterFormatDataset, and one
                    // of neither type fails with ClassCastException.
                    if (rasterDataset instanceof IGridFormatDataset) {
                        IStyle style = RendererUtilities.updateGridStyle(getStyle().getCopy());
                        IGridStyle gridStyle = CanvasSupport.getGridStyle(style);

                        ((IGridFormatDataset) rasterDataset).render(getGraphics().getGraphics(), clippedRasterBounds, destBounds , gridStyle, interpolationMode);
                    } else {
                        ((IRasterFormatDataset) rasterDataset).render(getGraphics().getGraphics(), clippedRasterBounds, destBounds,
                                                                    CanvasSupport.getRasterStyle(getStyle()), interpolationMode);
                    }
                } catch (IOException e) {
                    // Only IOException is wrapped here; other exceptions from render propagate
                    // unchanged.
                    throw new MappingRuntimeException("MapEx_ErrorRenderingRaster", e);
                }
            }
        }
    }

    /**
     * Delegates to the pixel mutator factory built from the map view, whose output is in canvas
     * coordinates.
     */
    public IDirectPositionMutator createDirectPositionMutator(SpatialInfo from) {
        return m_pixelMutatorFactory.createDirectPositionMutator(from);
    }
}
