/*
 * Checks two rendering shapes. ClippedShapeFactory turns a line in map coordinates into a screen
 * Shape clipped to a region around the fixture view. ParallelShape offsets a path sideways by a
 * distance. The helper subpaths counts a shape's separate pieces by its move-to segments.
 */
package com.zalberio.midev.mapping.rendering;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.XYDirectPositionArray;
import com.zalberio.midev.mapping.MapFixture;
import com.zalberio.midev.mapping.rendering.geom.ClippedShapeFactory;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class ShapeTest
{
    private static int subpaths(Shape shape)
    {
        int count = 0;
        // Six doubles is the most any PathIterator segment type fills, so this one buffer serves
        // every segment.
        double[] coords = new double[6];
        for (PathIterator i = shape.getPathIterator(null); !i.isDone(); i.next())
        {
            if (i.currentSegment(coords) == PathIterator.SEG_MOVETO)
            {
                count++;
            }
        }
        return count;
    }

    @Test
    void aLineLeavingAndReenteringTheViewIsCutIntoTwoPiecesInsideTheClipRegion()
    {
        // The line starts at x 10, runs far out to x 500 and comes back to x 90, so it crosses the
        // right edge of the clip region twice.
        XYDirectPositionArray points = new XYDirectPositionArray(3);
        points.add(10, 50);
        points.add(500, 50);
        points.add(90, 60);
        IMultiCurve line = new MultiCurve(MapFixture.PLANE, new LineString(MapFixture.PLANE, points));
        Shape shape = new ClippedShapeFactory(MapFixture.view()).toShape(line, AffineTransform.IDENTITY);

        // Leaving and re-entering the region splits the line into two pieces, each starting with
        // its own move-to.
        assertEquals(2, subpaths(shape));
        Rectangle2D bounds = shape.getBounds2D();
        // the clip region is the 100 x 100 screen grown by 6 pixels
        assertEquals(106, bounds.getMaxX(), 1e-9);
        // The leftmost point keeps its own x of 10, since it lies inside the view.
        assertEquals(10, bounds.getMinX(), 1e-9);
    }

    @Test
    void parallelShapeRunsBesideTheLineAndMitresItsCorner()
    {
        Shape corner = new java.awt.geom.Path2D.Double(new Line2D.Double(0, 0, 10, 0));
        ((java.awt.geom.Path2D.Double) corner).lineTo(10, 10);
        // The path runs right along y 0 to (10,0) and then down to (10,10), offset by 2.
        Rectangle2D bounds = new ParallelShape(corner, 2, 0).getBounds2D();
        // left of the direction of travel in y-down space: above the first leg, right of the second
        assertEquals(-2, bounds.getMinY(), 1e-9);
        assertEquals(12, bounds.getMaxX(), 1e-9);
        assertEquals(0, bounds.getMinX(), 1e-9);
        // Bounds of x 0 to 12 and y -2 to 10 mean the first leg moved up by 2 and the second right
        // by 2, meeting at the mitred corner (12,-2).
        assertEquals(10, bounds.getMaxY(), 1e-9);

        // a negative offset is on the other side
        assertEquals(3, new ParallelShape(new Line2D.Double(0, 0, 10, 0), -3, 0).getBounds2D().getMinY(), 1e-9);
    }
}
