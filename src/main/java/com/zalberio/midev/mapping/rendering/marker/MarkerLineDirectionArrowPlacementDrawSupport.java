/*
 * Draws at most one direction arrow per shape part, centred on a segment near the middle of the
 * part and rotated to that segment's direction. draw collects one point per path segment of each
 * part from RendererUtilities.normalizeShape, searches segments outward from the middle for one
 * long enough, and hands it to drawStyle, which computes the rotated placement.
 */
package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.mapping.rendering.PointStyleDrawSupport;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.style.rendering.CanvasSupport;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class offering support to draw marker style as “line direction arrow marker” placement.
 */
public final class MarkerLineDirectionArrowPlacementDrawSupport {

    /**
     * Prevent creation.
     */
    private MarkerLineDirectionArrowPlacementDrawSupport() {
        //NOOP
    }

    /**
     * Draws marker style as “line direction arrow marker” placement.
     *
     * @param g          {@link java.awt.Graphics2D} used to draw.
     * @param styleDraw  Marker symbol used to draw on the segment.
     * @param shape      Target shape.
     */
    public static void draw(Graphics2DWithDPI g, PointStyleDrawSupport styleDraw, Shape shape) {
        if (shape == null || styleDraw == null || styleDraw.isEmpty()) {
            return;
        }
        List<Shape> shapeList = RendererUtilities.normalizeShape(shape);
        float[] coords = new float[6];
        for (Shape shapePart : shapeList) {
            PathIterator iterator = shapePart.getPathIterator(null);
            // Each entry is the first coordinate pair the segment left in coords; consecutive
            // entries form the candidate segments.
            List<Float[]> nodesList = new ArrayList<>();
            while (!iterator.isDone()) {
                iterator.currentSegment(coords);
                nodesList.add(new Float[]{coords[0], coords[1]});
                iterator.next();
            }
            int size = nodesList.size();
            double arrowWidth = styleDraw.getBaseBound2D().getWidth();

            if (size > 0) {
                // The search alternates around the middle: q=0 uses middleIndex, q=1 the index
                // before, q=2 the one after, and so on. For five points middleIndex is 2, giving
                // segments 2-3, 1-2, 3-4, 0-1; start 4 is skipped because index 5 is out of range.
                int middleIndex = (size - 1) >> 1;
                //one arrow at most
                for (int q = 0; q < size; q++) {
                    int startIndex = middleIndex + (q % 2 == 0 ? q / 2 : -(q / 2 + 1));
                    int endIndex = startIndex + 1;
                    if (startIndex < 0 || startIndex >= size || endIndex < 0 || endIndex >= size) {
                        continue;
                    }
                    Float[] start = nodesList.get(startIndex);
                    Float[] end = nodesList.get(endIndex);
                    double dx = end[0] - start[0];
                    double dy = end[1] - start[1];
                    double segmentLength = Math.sqrt(dx * dx + dy * dy);
                    // Only a segment longer than three times the arrow's width gets the arrow, and
                    // the break stops the search, so a part whose segments are all shorter gets
                    // none.
                    if (segmentLength > 3 * arrowWidth) {
                        drawStyle(g, styleDraw, start[0], start[1], end[0], end[1]);
                        break;
                    }
                }
            }
        }
    }

    private static void drawStyle(Graphics2DWithDPI g, PointStyleDrawSupport pointStyleDraw,
                                  double fromX, double fromY, double toX, double toY) {
        Rectangle2D bound = pointStyleDraw.getBaseBound2D();
        Rectangle2D oriRect = new Rectangle2D.Double(0d, 0d, bound.getWidth(), bound.getHeight());


        double pointJustificationX = oriRect.getCenterX();
        double pointJustificationY = oriRect.getCenterY();

        // dx and dy are the segment's midpoint, the target for the arrow's centre.
        double dx = (fromX + toX) / 2d;
        double dy = (fromY + toY) / 2d;
        double radian = 0.0d;
        AffineTransform justificationAt = null;
        radian = CanvasSupport.calculateRadian(fromX, fromY, toX, toY);

        justificationAt = AffineTransform.getRotateInstance(radian);
        Rectangle2D transformedBound = justificationAt.createTransformedShape(oriRect).getBounds2D();
        Point2D center = new Point2D.Double(pointJustificationX, pointJustificationY);
        center = justificationAt.transform(center, null);
        // The centre is rotated with the symbol and its offset from the rotated bounding box's
        // top-left corner is subtracted from the midpoint, giving the position passed to render
        // along with the same rotation.
        double deltaX = center.getX() - transformedBound.getMinX();
        double deltaY = center.getY() - transformedBound.getMinY();
        double transformedToX = dx - deltaX;
        double transformedToY = dy - deltaY;
        AffineTransform at = AffineTransform.getRotateInstance(radian);
        pointStyleDraw.render(g, at, transformedToX, transformedToY);
    }

}
