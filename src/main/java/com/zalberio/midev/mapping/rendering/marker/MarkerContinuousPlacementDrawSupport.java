package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.ParallelShape;
import com.zalberio.midev.style.rendering.CanvasSupport;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Helper class offering support to draw marker style as “continuous marker placement”
 */
public final class MarkerContinuousPlacementDrawSupport {
    /**
     * offset smaller than this value would be treated as zero
     */
    private static final double MIN_OFFSET_VALUE = 0.5d;

    /**
     * Prevent creation.
     */
    private MarkerContinuousPlacementDrawSupport() {
        //NOOP
    }

    /**
     * Draws marker style as “continuous marker placement”. Some simulated blocks would be drawn continuously
     * along the specified shape.
     *
     * @param g2d         {@link Graphics2D} used to draw
     * @param blockDraw   block style needed to place
     * @param shape       the target shape
     * @param startOffset the start offset
     */
    public static void draw(Graphics2D g2d, BlockDraw blockDraw, Shape shape, double startOffset) {
        // A null shape or an empty block style draws nothing.
        if (shape == null || blockDraw.isEmpty()) {
            return;
        }
        // Offsets under 0.5 in magnitude are treated as zero, so the shape is used as given and
        // not wrapped in a ParallelShape.
        if (Math.abs(blockDraw.getOffset()) >= MIN_OFFSET_VALUE) {
            shape = new ParallelShape(shape, blockDraw.getOffset(), 0);
        }
        // With a flatness of 2.0 the iterator returns only MOVETO, LINETO and CLOSE, so the switch
        // needs no curve cases.
        PathIterator iterator = shape.getPathIterator(null, 2.0d);
        //draw
        double lastX = 0.0d;
        double lastY = 0.0d;
        double x = 0.0d;
        double y = 0.0d;
        double moveToX = 0.0d;
        double moveToY = 0.0d;
        double[] coords = new double[6];
        double leftover = 0.0d;
        double totalLength = 0.0d;
        // This flag is false only right after a MOVETO, which just sets the pen position and draws
        // nothing.
        boolean shouldDraw = true;
        while (!iterator.isDone()) {
            switch (iterator.currentSegment(coords)) {
                case PathIterator.SEG_CLOSE:
                    x = moveToX;
                    y = moveToY;
                    shouldDraw = true;
                    break;
                case PathIterator.SEG_MOVETO:
                    moveToX = coords[0];// save
                    moveToY = coords[1];// save
                    shouldDraw = false;
                    // Each subpath starts fresh: no block is carried over from the previous one,
                    // and the start offset is measured again from this subpath's first point.
                    leftover = 0.0d;
                    totalLength = 0.0d;
                    break;
                case PathIterator.SEG_LINETO:
                    x = coords[0];
                    y = coords[1];
                    shouldDraw = true;
                    break;
                default:
                    break;
            }

            if (shouldDraw) {
                // Skip the first startOffset units of each subpath. For example, with startOffset
                // 5 and a first segment of length 8, leftoverSave is 5 and the ratio is 5/8, so
                // drawing starts 5 units along that segment.
                if (totalLength < startOffset) {
                    double des = Point2D.distance(lastX, lastY, x, y);
                    double leftoverSave = startOffset - totalLength;
                    totalLength += des;
                    // A segment that ends at or before the offset is only measured. Drawing begins
                    // on the segment that crosses the offset.
                    if (totalLength > startOffset) {
                        double ratioToFarEnd = leftoverSave / des;
                        lastX = lastX + ratioToFarEnd * (x - lastX);
                        lastY = lastY + ratioToFarEnd * (y - lastY);
                        leftover = drawSegment(g2d, blockDraw, lastX, lastY, x, y, leftover);
                    }
                } else {
                    leftover = drawSegment(g2d, blockDraw, lastX, lastY, x, y, leftover);
                }
            }
            // The pen position always moves to the segment's first coordinate pair. A CLOSE writes
            // no coordinates, so coords still holds the previous point.
            lastX = coords[0];
            lastY = coords[1];

            iterator.next();
        }
    }

    /**
     * Returns leftover
     */
    private static double drawSegment(Graphics2D g2d, BlockDraw blockDraw, double fromX, double fromY, double toX, double toY, double leftover) {
        //calculate radian of one line
        //transform with this radian
        double radian = CanvasSupport.calculateRadian(fromX, fromY, toX, toY);
        AffineTransform at = AffineTransform.getRotateInstance(radian);

        Rectangle2D bm = blockDraw.getRectSimulateBlock();
        Rectangle2D transformedBm = at.createTransformedShape(bm).getBounds2D();
        // This anchor is the middle of the block's left edge. After rotation it is measured from
        // the rotated bounds' corner, which is the point drawImage uses.
        Point2D center = new Point2D.Double(bm.getMinX(), 0.5d * (bm.getMinY() + bm.getMaxY()));
        center = at.transform(center, null);
        double transformedX = center.getX() - transformedBm.getMinX();
        double transformedY = center.getY() - transformedBm.getMinY();
        //draw images
        double segmentLength = Point2D.distance(fromX, fromY, toX, toY);
        // Zero-length or NaN segments draw nothing, and the leftover passes through unchanged to
        // the next segment.
        if (segmentLength == 0.0d || Double.isNaN(segmentLength)) {
            return leftover;
        }
        blockDraw.prepareDrawForSegment(radian);//prepare
        double blockWidth = blockDraw.getWidth();
        double startX = fromX;
        double startY = fromY;
        //move the start back so the block left over from the previous segment is continued
        if (leftover > 0) {
            // The start moves back by (blockWidth - leftover), so the partly drawn block from the
            // previous segment continues here. The previous overhang is clipped away there.
            double ratioToFarEnd = (blockWidth - leftover) / segmentLength;
            startX = startX - ratioToFarEnd * (toX - fromX);
            startY = startY - ratioToFarEnd * (toY - fromY);
        }
        // note that line length may include last leftover area
        double totalLength = Point2D.distance(startX, startY, toX, toY);
        // This is one block width expressed as a fraction of the extended line, used as the step
        // per block.
        double ratioOneBlock = blockWidth / totalLength;
        double dX = ratioOneBlock * (toX - startX);
        double dY = ratioOneBlock * (toY - startY);
        //visual block into blocks along the line = ceil;
        Shape oldClip = g2d.getClip();
        // The clip limits blocks to a band around this segment, so blocks that overshoot its ends
        // are cut off.
        Shape newClip = createClip(blockDraw.getHeight(), fromX, fromY, toX, toY);
        g2d.setClip(newClip);

        // Ceil means the last block may run past the segment end. For example, a width of 10 and a
        // length of 25 gives 3 steps.
        int steps = (int) Math.ceil(totalLength / blockWidth);
        for (int i = 0; i < steps; i++) {
            double currentX = startX + i * dX;
            double currentY = startY + i * dY;
            g2d.drawImage(blockDraw.getPreparedImage(), null, (int) (currentX - transformedX), (int) (currentY - transformedY));
        }
        g2d.setClip(oldClip);
        // This equals steps * blockWidth - totalLength, the part of the last block past the
        // segment end. For 3 steps of width 10 over 25 it returns 5, which the next segment uses
        // to continue that block.
        return blockWidth * (steps - totalLength / blockWidth);
    }

    /**
     * Helper method to create clip area for a shape.
     */
    private static Shape createClip(double height, double fromX, double fromY, double toX, double toY) {
        double left;
        double up;
        double radian;
        // atan cannot handle a vertical segment, so it is set to PI/2 from the upper endpoint.
        if (fromX == toX) {// vertical shape part
            left = fromY < toY ? fromX : toX;
            up = fromY < toY ? fromY : toY;
            radian = 0.5d * Math.PI;
        } else {
            // atan returns a value between -PI/2 and PI/2, so the rectangle must start at the
            // endpoint with the smaller x. Rotating around that point then lays it along the
            // segment.
            left = fromX < toX ? fromX : toX;
            up = fromX < toX ? fromY : toY;
            radian = Math.atan((toY - fromY) / (toX - fromX));
        }
        double width = Point2D.distance(fromX, fromY, toX, toY);

        // The band has the segment's length and is centred on the line across its height.
        Rectangle2D clipRect = new Rectangle2D.Double(left, up - 0.5d * height, width, height);
        Shape shape = AffineTransform.getRotateInstance(radian, left, up).createTransformedShape(clipRect);
        return shape;
    }
}
