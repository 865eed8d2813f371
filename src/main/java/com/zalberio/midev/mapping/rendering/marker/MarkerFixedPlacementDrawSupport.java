/*
 * Draws fixed-placement markers along a shape: a start symbol at the first point of each subpath,
 * a node symbol at each following vertex, and an end symbol at the final point of each shape part.
 * draw walks the unflattened path iterator of every part returned by
 * RendererUtilities.normalizeShape, remembering the previous point and the previous segment type
 * to decide which symbol a vertex gets. For a curved first or last segment, the symbol's direction
 * comes from a flattened copy of just that curve, built by constructShapeForCubicAndQuadOnly and
 * read by getNextFlattedPoint or getSecondLastFlattedPoint. drawStartOrEnd positions and
 * optionally rotates the start and end symbols, while drawNodes draws the node image unrotated and
 * centred on the vertex.
 */
package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.mapping.rendering.PointStyleDrawSupport;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.OrientationMode;
import com.zalberio.midev.style.rendering.CanvasSupport;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Helper class offering support to draw marker style as “fixed marker placement”
 */
public final class MarkerFixedPlacementDrawSupport {
    /**
     * Prevent creation.
     */
    private MarkerFixedPlacementDrawSupport() {
        //NOOP
    }

    /**
     * Draws marker style as “fixed marker placement”.StartEnd symbol would be drawn on start and end point
     * while the specified node symbol would be put on the nodes.
     *
     * @param g                     {@link Graphics2D} used to draw.
     * @param start                 Start symbol.
     * @param nodes                 Node symbol.
     * @param end                   End symbol.
     * @param startOrientationMode  Start orientation mode.
     * @param endOrientationMode    End orientation mode.
     * @param startJustification    Start justification.
     * @param endJustification      End justification.
     * @param shape                 Target shape.
     */
    public static void draw(Graphics2DWithDPI g, PointStyleDrawSupport start, PointStyleDrawSupport nodes,
                            PointStyleDrawSupport end,
                            OrientationMode startOrientationMode,
                            OrientationMode endOrientationMode,
                            Justification startJustification,
                            Justification endJustification, Shape shape) {
        // A null shape draws nothing; null or empty symbols are skipped later in drawStartOrEnd
        // and drawNodes, so any of the three symbols may be absent.
        if (shape == null) {
            return;
        }

        List<Shape> shapeList = RendererUtilities.normalizeShape(shape);
        // coords is shared across parts and, after the loop, still holds the last segment's
        // points, which the final-segment switch reuses for curves.
        float[] coords = new float[6];
        for (Shape shapePart : shapeList) {
            PathIterator iterator = shapePart.getPathIterator(null);
            float startX = 0.0f;
            float startY = 0.0f;
            float currentX = 0.0f;
            float currentY = 0.0f;
            //MOVETO point for close op
            float moveToX = 0.0f;
            float moveToY = 0.0f;
            // Integer.MIN_VALUE matches no PathIterator constant, so neither the start check nor
            // the final switch fires before a real segment has been read; a part with no segments
            // gets no end symbol.
            int previousSegToken = Integer.MIN_VALUE;
            int currentSegToken = Integer.MIN_VALUE;

            while (!iterator.isDone()) {
                // startX/startY become the point where the current segment begins; after the loop
                // they hold the start of the last segment.
                startX = currentX;
                startY = currentY;
                currentSegToken = iterator.currentSegment(coords);
                switch (currentSegToken) {
                    // A close segment's start vertex gets a node symbol, then the current point
                    // returns to the saved moveTo point where the closing edge ends.
                    case PathIterator.SEG_CLOSE:
                        drawNodes(g.getGraphics(), nodes, startX, startY);
                        currentX = moveToX;
                        currentY = moveToY;
                        break;
                    case PathIterator.SEG_CUBICTO:
                        currentX = coords[4];
                        currentY = coords[5];
                        // A curve right after a move starts the subpath, so the start symbol goes
                        // at startX/startY, aimed at the first flattened point of the curve rather
                        // than at its control points; any other curve gets a node at its start
                        // vertex.
                        if (previousSegToken == PathIterator.SEG_MOVETO) {
                            float[] next = getNextFlattedPoint(startX, startY, coords, currentSegToken);
                            drawStartOrEnd(g, start, startOrientationMode, startJustification, startX, startY, next[0], next[1], true);
                        } else {
                            drawNodes(g.getGraphics(), nodes, startX, startY);
                        }
                        break;
                    case PathIterator.SEG_QUADTO:
                        currentX = coords[2];
                        currentY = coords[3];
                        if (previousSegToken == PathIterator.SEG_MOVETO) {
                            float[] next = getNextFlattedPoint(startX, startY, coords, currentSegToken);
                            drawStartOrEnd(g, start, startOrientationMode, startJustification, startX, startY, next[0], next[1], true);
                        } else {
                            drawNodes(g.getGraphics(), nodes, startX, startY);
                        }
                        break;
                    case PathIterator.SEG_LINETO:
                        currentX = coords[0];
                        currentY = coords[1];
                        // Example: for move A, line B, line C, line D, this branch draws the start
                        // symbol at A pointing to B, later segments draw nodes at B and C, and the
                        // end symbol at D is drawn after the loop.
                        if (previousSegToken == PathIterator.SEG_MOVETO) {
                            drawStartOrEnd(g, start, startOrientationMode, startJustification, startX, startY, currentX, currentY, true);
                        } else {
                            drawNodes(g.getGraphics(), nodes, startX, startY);
                        }
                        break;
                    // The move point is kept so a later close segment can return to it; no symbol
                    // is drawn here.
                    case PathIterator.SEG_MOVETO:
                        moveToX = coords[0];// save
                        moveToY = coords[1];// save
                        currentX = coords[0];
                        currentY = coords[1];
                        break;
                    default:
                        break;
                }
                previousSegToken = currentSegToken;
                iterator.next();
            }
            //final segment
            switch (currentSegToken) {
                // After the loop currentSegToken is the last segment's type; for a closed path the
                // end symbol sits on the moveTo point, oriented along the closing edge from the
                // last vertex.
                case PathIterator.SEG_CLOSE:
                    drawStartOrEnd(g, end, endOrientationMode, endJustification, startX, startY, moveToX, moveToY, false);
                    break;
                case PathIterator.SEG_CUBICTO:
                    // For a curve, the end symbol is oriented from the second-last flattened point
                    // to the curve's end, using the curve's points still in coords and its start
                    // in startX/startY.
                    float[] beforeLast = getSecondLastFlattedPoint(startX, startY, coords, currentSegToken);
                    drawStartOrEnd(g, end, endOrientationMode, endJustification, beforeLast[0], beforeLast[1], currentX, currentY, false);
                    break;
                case PathIterator.SEG_QUADTO:
                    float[] beforeLast2 = getSecondLastFlattedPoint(startX, startY, coords, currentSegToken);
                    drawStartOrEnd(g, end, endOrientationMode, endJustification, beforeLast2[0], beforeLast2[1], currentX, currentY, false);
                    break;
                case PathIterator.SEG_LINETO:
                    drawStartOrEnd(g, end, endOrientationMode, endJustification, startX, startY, currentX, currentY, false);
                    break;
                // A trailing move has no segment to orient along, so no end symbol is drawn.
                case PathIterator.SEG_MOVETO:
                    break;
                default:
                    break;
            }
        }
    }

    //flatted must be CUBICTO or QUADTO segment.
    private static float[] getNextFlattedPoint(float moveToX, float moveToY, float[] equationTo, int previousTokenType) {
        // The curve is flattened alone with flatness 2.0; the first flattened segment is the move
        // to the curve start, so after one next() the buffer holds the end of the first line,
        // returned in out[0] and out[1].
        Shape shapeSingle = constructShapeForCubicAndQuadOnly(moveToX, moveToY, equationTo, previousTokenType);
        PathIterator iterator = getFlattedPathIterator(shapeSingle);
        float[] out = new float[6];
        iterator.currentSegment(out);
        iterator.next();
        iterator.currentSegment(out);
        return out;
    }

    //flatted must be CUBICTO or QUADTO segment.
    private static float[] getSecondLastFlattedPoint(float moveToX, float moveToY, float[] equationTo, int previousTokenType) {
        Shape shapeSingle = constructShapeForCubicAndQuadOnly(moveToX, moveToY, equationTo, previousTokenType);
        PathIterator iterator = getFlattedPathIterator(shapeSingle);
        float[] bufferBefore = new float[6];
        float[] buffer = new float[6];
        // Each pass first copies the point read on the previous pass into bufferBefore, so when
        // the iterator ends buffer has the curve's end and bufferBefore the flattened point just
        // before it; with a single flattened line that is the curve start.
        while (!iterator.isDone()) {
            bufferBefore[0] = buffer[0];
            bufferBefore[1] = buffer[1];
            iterator.currentSegment(buffer);
            iterator.next();
        }
        return bufferBefore;
    }

    private static PathIterator getFlattedPathIterator(Shape shape) {
        return shape.getPathIterator(null, 2.0d);
    }

    private static Shape constructShapeForCubicAndQuadOnly(float x, float y, float[] equationTo, int previousTokenType) {
        // Only quad and cubic segments are accepted; any other type throws
        // UnsupportedOperationException, so callers must check the type first.
        if (previousTokenType != PathIterator.SEG_CUBICTO && previousTokenType != PathIterator.SEG_QUADTO) {
            throw new UnsupportedOperationException();
        }
        GeneralPath path = new GeneralPath();
        path.moveTo(x, y);
        switch (previousTokenType) {
            case PathIterator.SEG_QUADTO:
                path.quadTo(equationTo[0], equationTo[1], equationTo[2], equationTo[3]);
                break;
            case PathIterator.SEG_CUBICTO:
                path.curveTo(equationTo[0], equationTo[1], equationTo[2], equationTo[3], equationTo[4], equationTo[5]);
                break;
            default:
                break;
        }
        return path;
    }

    private static void drawStartOrEnd(Graphics2DWithDPI g, PointStyleDrawSupport pointStyleDraw, OrientationMode mode,
                                       Justification justification, double fromX, double fromY, double toX, double toY, boolean isStart) {

        if (pointStyleDraw == null || pointStyleDraw.isEmpty()) {
            return;
        }
        // Find the position to draw.
        Rectangle2D bound = pointStyleDraw.getBaseBound2D();
        // oriRect has the symbol's size but sits at the origin, so the justification anchor and
        // rotation below are measured from the symbol's own top-left corner.
        Rectangle2D oriRect = new Rectangle2D.Double(0d, 0d, bound.getWidth(), bound.getHeight());

        double pointJustificationX = 0.0d;
        double pointJustificationY = 0.0d;
        //Only support EnumJustification.CENTER/LEFT/RIGHT currently.
        switch (justification) {
            case CENTER:
                pointJustificationX = oriRect.getCenterX();
                pointJustificationY = oriRect.getCenterY();
                break;
            case LEFT:
                pointJustificationX = oriRect.getMinX();
                pointJustificationY = 0.5d * (oriRect.getMinY() + oriRect.getMaxY());
                break;
            case RIGHT:
                pointJustificationX = oriRect.getMaxX() - 1.0;
                pointJustificationY = 0.5d * (oriRect.getMinY() + oriRect.getMaxY());
                break;
            default:
                throw new UnsupportedOperationException();
        }
        // A start symbol is placed on the segment's first point and an end symbol on its last;
        // both points still define the segment direction.
        double targetPixelX = isStart ? fromX : toX;
        double targetPixelY = isStart ? fromY : toY;
        // Apply start justification and orientation.
        double transformedToX = 0.0d;
        double transformedToY = 0.0d;
        double radian = 0.0d;
        switch (mode) {
            // Without rotation the position is the target minus the anchor, e.g. a 10x6 symbol
            // with CENTER anchor (5,3) at target (100,50) goes to (95,47).
            case HORIZONTAL:
                radian = 0d;
                transformedToX = targetPixelX - pointJustificationX;
                transformedToY = targetPixelY - pointJustificationY;
                break;
            // The anchor is rotated with the symbol, and its offset from the rotated bounding
            // box's top-left corner is subtracted from the target. Example with a 90 degree
            // rotation, mapping (x,y) to (-y,x): the 10x6 box spans x -6..0 and y 0..10, anchor
            // (5,3) becomes (-3,5), the offset is (3,5), and target (100,50) yields (97,45).
            case MATCH_SEGMENT:
                radian = CanvasSupport.calculateRadian(fromX, fromY, toX, toY);
                AffineTransform justificationAt = AffineTransform.getRotateInstance(radian);
                Rectangle2D transformedBound = justificationAt.createTransformedShape(oriRect).getBounds2D();
                Point2D center = new Point2D.Double(pointJustificationX, pointJustificationY);
                center = justificationAt.transform(center, null);
                double dx = center.getX() - transformedBound.getMinX();
                double dy = center.getY() - transformedBound.getMinY();
                transformedToX = targetPixelX - dx;
                transformedToY = targetPixelY - dy;
                break;
            default:
                throw new UnsupportedOperationException();
        }
        // The same radian is handed to render, so HORIZONTAL passes an identity rotation.
        AffineTransform at = AffineTransform.getRotateInstance(radian);
        pointStyleDraw.render(g, at, transformedToX, transformedToY);
    }

    private static void drawNodes(Graphics2D g2d, PointStyleDrawSupport node, double fromX, double fromY) {
        if (node == null || node.isEmpty()) {
            return;
        }
        // The base image is prepared before it is read; half its bound width and height centre it
        // on the vertex, with the position truncated to whole pixels.
        node.prepareBaseImage();
        //center
        double x = 0.5 * node.getBaseBound2D().getWidth();
        double y =  0.5 *node.getBaseBound2D().getHeight();
        g2d.drawImage(node.getBaseImage(), null, (int) (fromX - x), (int) (fromY - y));
    }
}
