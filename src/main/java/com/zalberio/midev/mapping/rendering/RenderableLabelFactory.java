package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.CentroidUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILineString;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.LabelRelativeOrientationType;
import com.zalberio.midev.mapping.labeling.LineSpacing;
import com.zalberio.midev.mapping.labeling.MultiLineTextMode;
import com.zalberio.midev.mapping.labeling.RecalculationType;
import com.zalberio.midev.mapping.labeling.TextLabelInfo;
import com.zalberio.midev.mapping.rendering.labeling.Graphics2DPathText;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.mapping.rendering.labeling.LabelUtilities;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;

/**
 * The renderable label factory constructs renderable labels based on the merged label information.
 */
public final class RenderableLabelFactory {

    private final Graphics2DMapCanvas m_canvas;
    private final Graphics2DCanvasTextSupport m_canvasTextSupport;

    /**
     * The constructor.
     *
     * @param canvas a concrete canvas with a graphics context.
     */
    public RenderableLabelFactory(final Graphics2DMapCanvas canvas) {
        m_canvas = canvas;
        m_canvasTextSupport = new Graphics2DCanvasTextSupport(canvas.getGraphics());
    }

    /**
     * This method constructs a renderable label on a specified geometry.
     *
     * @param label a label.
     * @return a renderable label.
     */
    public IRenderableLabel createRenderableLabel(final ILabelInfo label) {
        IRenderableLabel result;
        if (label == null) {
            result = null;
        }
        else{
            LabelInfoWithGeometry newLabel = preProcessGeometry(label);
            if (newLabel == null) {
               result = null;
            }
            else{
                IFeatureGeometry referenceGeometry = newLabel.getReferenceGeometry();
                // The type is that of the preprocessed geometry. Clipping may change it, and arcs
                // have already become MULTI_CURVE. Any other type, such as a single curve or
                // polygon, throws.
                switch(referenceGeometry.getType()) {
                    case POINT:
                    case MULTI_POINT:
                    case ROUNDED_RECTANGLE:
                    case RECTANGLE:
                    case ELLIPSE:
                    case LEGACY_TEXT:
                    case MULTI_POLYGON:
                    case MULTI_FEATURE_GEOMETRY:
                        // place the label at a specific point of a geometry
                        IDirectPositionMutator mutator =
                            m_canvas.createDirectPositionMutator(referenceGeometry.getSpatialInfo());
                        // The point is copied because the mutator transforms in place.
                        // Transforming the stored label point directly would change the reference
                        // data.
                        DirectPosition dp = newLabel.getLabelPoint().getCopy();
                        mutator.transform(dp, dp);
                        result = createRenderableLabel(newLabel.getLabelInfo(), dp);
                        break;
                    case MULTI_CURVE:
                        IMultiCurve multiCurve = (IMultiCurve)referenceGeometry;
                        result = createRenderableLabel(newLabel, multiCurve);
                        break;
                    default:
                        throw new MappingRuntimeException("ComEx_InvalidEnumValue", 
                                                          referenceGeometry.getType(),
                                                          referenceGeometry.getType().getClass().getName());
                }
            }
        }
        return result;
    }

    private IRenderableLabel createRenderableLabel(final LabelInfoWithGeometry newLabel,
        final IMultiCurve multiCurve) {
        IRenderableLabel result;
        // Only the longest member curve is labelled. Its spatial info defines the canvas transform
        // for all its points.
        ICurve longestCurve = CentroidUtilities.getLongestCurve(multiCurve);
        IDirectPositionMutator mutator =
            m_canvas.createDirectPositionMutator(longestCurve.getSpatialInfo());
        // A null orientation type falls back to PARALLEL.
        LabelRelativeOrientationType orientationType = LabelRelativeOrientationType.PARALLEL;
        if (newLabel.getLabelInfo().getProperties().getOrientationType() != null) {
            orientationType = newLabel.getLabelInfo().getProperties().getOrientationType();
        }

        // if PARALLEL, attach the label at the longest curve's midpoint
        // if FOLLOW_PATH, wrap the label around the path (if possible)
        IDirectPositionList pts;
        switch(orientationType) {
            case PARALLEL:
                // Work on a copy, because the reference geometry and rotation are overwritten
                // below and the caller's label must stay untouched.
                ILabelInfo copy = newLabel.getLabelInfo().getCopy();
                DirectPosition labelPoint = calculateLabelPoint(longestCurve);
                mutator.transform(labelPoint, labelPoint);
                // The point given to the new reference geometry is already in canvas coordinates,
                // even though it carries the curve's spatial info.
                copy.getProperties().setReferenceGeometry(new Point(longestCurve.getSpatialInfo(), labelPoint));

                // if a rotation is not specified, then determine it here
                Angle angle = copy.getProperties().getRotation();
                // Only when no rotation is set is one derived from the middle segment of the curve
                // in canvas space. An explicit rotation always wins.
                if (angle == null) {
                    pts = new DirectPositionArray(longestCurve.asLineString().getControlPoints());
                    pts.applyMutator(mutator);
                    copy.getProperties().setRotation(getAngleAtLabelPoint(pts));
                }
                result = createRenderableLabel(copy, labelPoint);
                break;
            case FOLLOW_PATH:
                pts = new DirectPositionArray(longestCurve.asLineString().getControlPoints());
                pts.applyMutator(mutator);
                try{
                    // A non-text label throws here. It is turned into null so that label is
                    // skipped instead of failing the whole render.
                    result = createRenderableLabel(newLabel.getLabelInfo(), pts);
                }catch(final MappingRuntimeException ex){
                    // unable to place the label along this geometry
                    result = null;
                }
                break;
            default:
                throw new IllegalStateException();
        }
        return result;
    }

    /**
     * This method adjusts the reference geometry and label point according to the
     * label's recalculation type.
     *
     * @param label a label info object.
     * @return a label info object and reference geometry pair, or null if the label should not be drawn.
     */
    private LabelInfoWithGeometry preProcessGeometry(final ILabelInfo label) {

        // get the representative point
        IFeatureGeometry referenceGeometry = label.getProperties().getReferenceGeometry();
        DirectPosition labelPoint = referenceGeometry.getRepresentativePoint();

        // if the geometry is a LEGACY_ARC, then convert it to a multi curve object
        if (referenceGeometry.getType() == GeometryType.LEGACY_ARC) {
            // Arcs are converted here so that later clipping, the label point and the MULTI_CURVE
            // branch in createRenderableLabel all work on curves. The label point then lies on the
            // longest curve rather than at the representative point.
            referenceGeometry = ((ILegacyArc)referenceGeometry).asMultiCurve();
            labelPoint = calculateLabelPoint(referenceGeometry);
        }

        // A null recalculation type is treated as OUT_OF_VIEW. Any value other than ALWAYS and
        // OUT_OF_VIEW leaves the geometry and point unchanged.
        RecalculationType recalculationType = RecalculationType.OUT_OF_VIEW;
        if (label.getProperties().getRecalculationType() != null) {
            recalculationType = label.getProperties().getRecalculationType();
        }

        switch(recalculationType) {
            case ALWAYS:
                // if the position of the label is recalculated then
                // clip the reference geometry to the map view
                if (referenceGeometry.getType() == GeometryType.MULTI_FEATURE_GEOMETRY) {
                    // Multi feature geometries are not clipped. They are replaced by the rectangle
                    // of their envelope's overlap with the view, and the centroid is taken from
                    // that rectangle.
                    referenceGeometry = getReferenceGeometry((IMultiFeatureGeometry)referenceGeometry,
                                                             m_canvas.getMapView().getView());
                }
                else{
                    referenceGeometry = GeometryOperations.clip(referenceGeometry, m_canvas.getMapView().getView());
                }

                // if the intersection is empty, then do not draw the label
                if (referenceGeometry == null || referenceGeometry.isEmpty()) {
                    return null;
                }

                // recalculate the draw point
                labelPoint = calculateLabelPoint(referenceGeometry);
                break;
            case OUT_OF_VIEW:
                boolean allowOutOfView = false;
                if (label.getProperties().allowOutOfView() != null) {
                    allowOutOfView = label.getProperties().allowOutOfView();
                }

                // only recalculate if the reference geometry is not entirely inside the view
                // if there is no intersection between the reference geometry and the map view, return null
                if (allowOutOfView && !m_canvas.getMapView().getView().contains(referenceGeometry.getEnvelope())) {
                    if (referenceGeometry.getType() == GeometryType.MULTI_FEATURE_GEOMETRY) {
                        referenceGeometry = getReferenceGeometry((IMultiFeatureGeometry)referenceGeometry,
                                                                 m_canvas.getMapView().getView());
                    }
                    else{
                        referenceGeometry = GeometryOperations.clip(referenceGeometry, m_canvas.getMapView().getView());
                    }
                    if (referenceGeometry == null || referenceGeometry.isEmpty()) {
                        return null;
                    }

                    // recalculate the draw point
                    labelPoint = calculateLabelPoint(referenceGeometry);
                }
        }
        return new LabelInfoWithGeometry(label, referenceGeometry, labelPoint);
    }

    /**
     * This method constructs a reference geometry from a multi feature geometry.  Currently the resulting
     * geometry is a rectangle covering the intersection of the envelope with the map view, or null if
     * there is no intersection.
     */
    private static IFeatureGeometry getReferenceGeometry(final IMultiFeatureGeometry mfg,
                                                         final Envelope mapView) {
        // get the intersection rectangle
        Envelope intersection = mfg.getEnvelope().getIntersection(mapView);

        // if empty, then return null as the reference geometry
        if (intersection == null || intersection.isEmpty()) {
            return null;
        }

        // build a new rectangle from the intersection of the envelope
        return new GeometryFactory(intersection.getSpatialInfo()).newRectangle(intersection);
    }

    /**
     * This method calculates the 'draw point' for the label.
     * This point should always exist on the geometry (if line work).
     */
    private static DirectPosition calculateLabelPoint(final IGeometry featureGeometry) {
        DirectPosition result;
        switch(featureGeometry.getType()) {
            case MULTI_CURVE:
                result = calculateLabelPoint(CentroidUtilities.getLongestCurve((IMultiCurve)featureGeometry));
                break;
            case CURVE:
                result = calculateLabelPoint(((ICurve)featureGeometry).asLineString());
                break;
            case LINE_STRING:
                // use the midpoint of the middle segment of the line string
                ILineString ls = (ILineString)featureGeometry;
                // The segment chosen is the middle one, or the one just before the middle. For 4
                // points, index = 1, so the midpoint of points 1 and 2 is used. For 5 points it is
                // also 1. A line string with fewer than 2 control points gives index -1.
                int index = ls.getControlPointCount()/2 - 1;
                result = CentroidUtilities.getMidpoint(ls.getControlPoint(index, new DirectPosition()),
                                                       ls.getControlPoint(index+1, new DirectPosition()));
                break;
            default:
                result = CentroidUtilities.calculateCentroid(featureGeometry);
                break;
        }
        return result;
    }

    private static Angle getAngleAtLabelPoint(final IDirectPositionList dpList) {
        // take the two points of the middle segment of the list
        int index = dpList.size() / 2 - 1;
        DirectPosition dp1 = dpList.getDirectPosition(index, new DirectPosition());
        DirectPosition dp2 = dpList.getDirectPosition(index + 1, new DirectPosition());

        // Order the two points left to right. On a vertical segment (equal x), put the larger y
        // first so the label reads upward on screen.
        if ((dp1.getX() > dp2.getX()) ||
            (Double.compare(dp1.getX(), dp2.getX()) == 0 &&
             dp1.getY() < dp2.getY())) {
            // swap direct positions
            DirectPosition tmp = dp1;
            dp1 = dp2;
            dp2 = tmp;
        }
        // Screen y grows downward, so the y delta is negated to give a counter-clockwise map
        // angle. Points run left to right, so the angle stays within (-pi/2, pi/2] and the text
        // never reads upside down. Example: dp1 (0,10), dp2 (10,0) gives atan2(10, 10) = pi/4.
        double angle = Math.atan2(-(dp2.getY() - dp1.getY()), (dp2.getX() - dp1.getX()));
        return new Angle(angle, AngularUnit.RADIAN);
    }

    /**
     * This method create text on path.
     */
    private IRenderableLabel createRenderableLabel(final ILabelInfo label,
                                                   final IDirectPositionList pts) {
        LabelProperties labelProperties = label.getProperties();

        int dpi = m_canvas.getGraphics().getDPI();

        // get the alignment properties
        HorizontalAlignment horizontalAlignment = LabelUtilities.getHorizontalAlignment(labelProperties);
        VerticalAlignment verticalAlignment = LabelUtilities.getVerticalAlignment(labelProperties);

        double xOffset =
            getHorizontalAlignmentOffset(horizontalAlignment,
                                         labelProperties.getXOffset(),
                                         dpi);
        double yOffset =
            getVerticalAlignmentOffset(verticalAlignment,
                                       labelProperties.getYOffset(),
                                       dpi);

        // offset the DirectPositionList if either offset is not zero
        if (xOffset != 0 || yOffset != 0) {
            // The translation is applied in place to the list passed in, shifting the whole path
            // by the offsets in pixels.
            pts.applyMutator(AffineTransform.getTranslateInstance(xOffset, yOffset));
        }

        // the label info object can only be text
        if (label instanceof TextLabelInfo) {
            TextLabelInfo textLabelInfo = (TextLabelInfo)label;

            StyledText[] mergedText = LabelUtilities.getMergedText(textLabelInfo);

            // Any other count, including zero, throws UnsupportedOperationException. The
            // FOLLOW_PATH caller does not catch this.
            if (mergedText.length != 1) {
                // only a single merged text can be placed along a path
                throw new UnsupportedOperationException();
            }

            // return the label text on path
            return new Graphics2DPathText(mergedText[0],
                                          pts,
                                          horizontalAlignment, verticalAlignment,
                                          m_canvas.getGraphics(),
                                          false,
                                          label);
        }
        // only text information can be placed along a path.
        throw new MappingRuntimeException("MapEx_UnableToPlaceNonTextAlongPath");
    }

    /**
     * This method create text on a specific point.
     */
    private IRenderableLabel createRenderableLabel(final ILabelInfo label,
                                                   final DirectPosition dp) {
        LabelProperties labelProperties = label.getProperties();

        int dpi = m_canvas.getGraphics().getDPI();

        // get the alignment properties
        HorizontalAlignment horizontalAlignment = LabelUtilities.getHorizontalAlignment(labelProperties);
        VerticalAlignment verticalAlignment = LabelUtilities.getVerticalAlignment(labelProperties);

        double xOffset =
            getHorizontalAlignmentOffset(horizontalAlignment,
                                         labelProperties.getXOffset(),
                                         dpi);
        double yOffset =
            getVerticalAlignmentOffset(verticalAlignment,
                                       labelProperties.getYOffset(),
                                       dpi);
        Angle angle = LabelUtilities.getRotation(labelProperties);
        java.awt.geom.AffineTransform transform = createAffineTransform(xOffset, yOffset, angle);

        // the label info object can only be text
        if (label instanceof TextLabelInfo) {
            TextLabelInfo textLabelInfo = (TextLabelInfo)label;

            StyledText[] mergedText = LabelUtilities.getMergedText(textLabelInfo);

            // break up the text into lines
            //
            // if multiLineTextMode or any of its properties are not set, the defaults
            // (MAX_VALUE, null and single line spacing) are used
            int maxCharacterLength = Integer.MAX_VALUE;
            PaperLength maxPaperLength = null;
            MultiLineTextMode multiLineTextMode = textLabelInfo.getProperties().getMultiLineTextMode();
            LineSpacing lineSpacing = LineSpacing.SINGLE;
            if (multiLineTextMode != null) {
                if (multiLineTextMode.getMaxCharacterLength() != null) {
                    maxCharacterLength = multiLineTextMode.getMaxCharacterLength();
                }
                maxPaperLength = multiLineTextMode.getMaxPaperLength();
                if (multiLineTextMode.getLineSpacing() != null) {
                    lineSpacing = multiLineTextMode.getLineSpacing();
                }
            }
            StyledText[][] brokenText =
                m_canvas.getTextLineBreaker().breakString(mergedText, maxCharacterLength, maxPaperLength, dpi);

            IRenderableLabel result =
              m_canvasTextSupport.createRenderableLabel(brokenText,
                                                        dp,
                                                        transform,
                                                        horizontalAlignment,
                                                        verticalAlignment,
                                                        LabelUtilities.getJustification(textLabelInfo.getProperties()),
                                                        label,
                                                        lineSpacing);
           return result;
        }

        // only text labels are supported
        throw new IllegalArgumentException();
    }

    private static double getHorizontalAlignmentOffset(final HorizontalAlignment horizontalAlignment,
                                                       final PaperLength offset,
                                                       final Integer dotsPerInch) {
        double result = 0.0;
        // A null or zero offset, or a centered or middle alignment, yields 0. The switch is only
        // reached for a non-zero offset, so an unexpected enum value goes unnoticed when there is
        // no offset.
        if (offset != null && offset.getValue() != 0.0) {
            switch (horizontalAlignment) {
                case RIGHT:
                    // With right alignment the text extends left of the anchor, so a positive
                    // offset moves it further left, to keep the gap on the text side.
                    result = -PaperUnit.convert(offset.getValue(),
                                                offset.getUnit(),
                                                PaperUnit.PIXEL,
                                                dotsPerInch);
                    break;
                case LEFT:
                    result = PaperUnit.convert(offset.getValue(),
                                               offset.getUnit(),
                                               PaperUnit.PIXEL,
                                               dotsPerInch);
                    break;
               case CENTER:
                    // no offset for centered labels
                    break;
               default:
                    throw new MappingRuntimeException("ComEx_InvalidEnumValue",
                                                      horizontalAlignment,
                                                      horizontalAlignment.getClass().getName());
            }
        }
        return result;
    }

    private static double getVerticalAlignmentOffset(final VerticalAlignment verticalAlignment,
                                                     final PaperLength offset,
                                                     final Integer dotsPerInch) {
        double result = 0.0;
        if (offset != null && offset.getValue() != 0.0) {
            switch (verticalAlignment) {
                case MIDDLE:
                    // no offset for middle-aligned labels
                    break;
                case TOP:
                    result = PaperUnit.convert(offset.getValue(),
                                               offset.getUnit(),
                                               PaperUnit.PIXEL,
                                               dotsPerInch);
                    break;
                case BOTTOM:
                case BASELINE:
                    // Bottom and baseline put the text above the anchor, so the offset is negated
                    // to move up on a y-down device. Top moves down by the positive amount.
                    result = -PaperUnit.convert(offset.getValue(),
                                                offset.getUnit(),
                                                PaperUnit.PIXEL,
                                                dotsPerInch);
                    break;
                default:
                    throw new MappingRuntimeException("ComEx_InvalidEnumValue",
                                                      verticalAlignment,
                                                      verticalAlignment.getClass().getName());
            }
        }
        return result;
    }


    private static java.awt.geom.AffineTransform createAffineTransform(final double xOffset,
                                                                       final double yOffset,
                                                                       final Angle rotationObj) {
        java.awt.geom.AffineTransform result = java.awt.geom.AffineTransform.getTranslateInstance(xOffset, yOffset);
        if (rotationObj != null) {
            // the rotation angle is negated
            double rotation = -rotationObj.getNormalizedValue(AngularUnit.RADIAN);
            result.rotate(rotation);
        }
        return result;
    }

    /**
     * Gives you the reference geometry and label point along with the label.
     */
    private static class LabelInfoWithGeometry {

        private final ILabelInfo m_labelInfo;
        private final IFeatureGeometry m_referenceGeometry;
        private final DirectPosition m_labelPoint;

        private LabelInfoWithGeometry(final ILabelInfo labelInfo,
                                      final IFeatureGeometry referenceGeometry,
                                      final DirectPosition labelPoint) {
            m_labelInfo = labelInfo;
            m_referenceGeometry = referenceGeometry;
            m_labelPoint = labelPoint;
        }

        public ILabelInfo getLabelInfo() {
            return m_labelInfo;
        }

        public IFeatureGeometry getReferenceGeometry() {
            return m_referenceGeometry;
        }

        public DirectPosition getLabelPoint() {
            return m_labelPoint;
        }
    }
}
