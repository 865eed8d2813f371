package com.zalberio.midev.mapping.rendering.geom.clip;

import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * A shape of device-space point lists cut to a clip region, so that very large coordinates never reach
 * Java2D. Regions are clipped ring by ring to the clip rectangle (Sutherland-Hodgman), so the cut edges
 * run along the clip rectangle, which lies outside the screen; lines are cut segment by segment
 * ({@link LineClipper}) into pieces inside the clip rectangle. A geometry whose points lie wholly in the
 * clip rectangle is kept as it is, and one whose points miss the screen is empty.
 */
public final class ClippedShape extends Path2D.Double {

    private static final long serialVersionUID = 1L;

    /**
     * @param geometry   the point lists of the geometry in device space
     * @param screen     the screen rectangle
     * @param clipRegion the rectangle to cut to; it holds the screen
     * @param cache      scratch arrays for the points
     */
    public ClippedShape(VectorGeometry geometry, Rectangle2D screen, Rectangle2D clipRegion, ArrayCache<double[]> cache) {
        boolean isRegion = geometry.isRegion();
        // Even-odd lets inner rings cut holes whatever the direction of each ring; lines use
        // non-zero.
        setWindingRule(isRegion ? WIND_EVEN_ODD : WIND_NON_ZERO);
        // Rewound first so reading starts at the first point list, whatever was read before.
        geometry.rewind();
        int count = geometry.getPointListCount();
        double[][] lists = new double[count][];
        Rectangle2D bounds = null;
        for (int i = 0; i < count; i++) {
            IPointList pointList = geometry.getNextPointList();
            int n = pointList.getPointCount();
            // Two doubles per point, x then y; at least two so the cache is never asked for an
            // empty array.
            double[] pts = cache.acquire(Math.max(2 * n, 2));
            pointList.getNextPoints(pts, 0, n);
            lists[i] = pts;
            for (int p = 0; p < n; p++) {
                // Bounds start at the first point of the first non-empty list; empty lists add
                // nothing.
                if (bounds == null) {
                    bounds = new Rectangle2D.Double(pts[0], pts[1], 0, 0);
                } else {
                    bounds.add(pts[2 * p], pts[2 * p + 1]);
                }
            }
        }
        // Rewound again so the second pass meets the lists in the same order; it reads only their
        // counts, and the points come from lists.
        geometry.rewind();
        try {
            // With no points, or bounds wholly off the screen, the shape stays empty; the finally
            // block still runs.
            if (bounds == null || !intersectsOrTouches(bounds, screen)) {
                return;
            }
            // If every point is in the clip rectangle, nothing is cut and rings and lines are
            // copied as they are.
            boolean inside = clipRegion.contains(bounds);
            LineClipper clipper = new LineClipper(clipRegion);
            for (int i = 0; i < count; i++) {
                int n = geometry.getNextPointList().getPointCount();
                if (inside) {
                    appendPoints(lists[i], n, isRegion);
                } else if (isRegion) {
                    appendClippedRing(lists[i], n, clipRegion, cache);
                } else {
                    appendClippedLine(lists[i], n, clipper);
                }
            }
        } finally {
            // Runs on every exit, the early return included, so the geometry is left rewound and
            // every acquired array goes back to the cache; slots never filled are null.
            geometry.rewind();
            for (double[] pts : lists) {
                if (pts != null) {
                    cache.release(pts);
                }
            }
        }
    }

    /**
     * Unlike Rectangle2D.intersects, which is false for zero width or height, this accepts shared
     * edges and flat bounds such as a vertical line or a single point.
     */
    private static boolean intersectsOrTouches(Rectangle2D a, Rectangle2D b) {
        return a.getMaxX() >= b.getMinX() && a.getMinX() <= b.getMaxX() && a.getMaxY() >= b.getMinY() && a.getMinY() <= b.getMaxY();
    }

    private void appendPoints(double[] pts, int n, boolean close) {
        if (n == 0) {
            return;
        }
        moveTo(pts[0], pts[1]);
        for (int p = 1; p < n; p++) {
            lineTo(pts[2 * p], pts[2 * p + 1]);
        }
        if (close) {
            closePath();
        }
    }

    private void appendClippedLine(double[] pts, int n, LineClipper clipper) {
        double[] segment = new double[4];
        // The pen is down while the last end drawn is an original point, so the next segment can
        // continue the same subpath.
        boolean penDown = false;
        double lastX = java.lang.Double.NaN;
        double lastY = java.lang.Double.NaN;
        for (int p = 0; p + 1 < n; p++) {
            segment[0] = pts[2 * p];
            segment[1] = pts[2 * p + 1];
            segment[2] = pts[2 * p + 2];
            segment[3] = pts[2 * p + 3];
            int result = clipper.clipLineSegment(segment);
            if (result == LineClipper.OUTSIDE) {
                penDown = false;
                continue;
            }
            // A new subpath starts after a gap, or where clipping moved the start of the segment
            // onto the edge.
            if (!penDown || segment[0] != lastX || segment[1] != lastY) {
                moveTo(segment[0], segment[1]);
            }
            lineTo(segment[2], segment[3]);
            lastX = segment[2];
            lastY = segment[3];
            // a segment whose end was moved onto the edge leaves the region there
            penDown = segment[2] == pts[2 * p + 2] && segment[3] == pts[2 * p + 3];
        }
    }

    private void appendClippedRing(double[] pts, int n, Rectangle2D clip, ArrayCache<double[]> cache) {
        // A pass can add a crossing point before each input point, so a ring of n points can grow
        // to 2n points, 4n doubles; the 8 extra give slack. Example: 3 points need at most 12
        // doubles and get 20.
        double[] in = cache.acquire(Math.max(4 * n + 8, 8));
        double[] out = cache.acquire(Math.max(4 * n + 8, 8));
        try {
            // Copied so the caller's array, released by the constructor, is not written over.
            System.arraycopy(pts, 0, in, 0, 2 * n);
            int count = n;
            // Stops early once a pass leaves no points, when the ring lies wholly outside that
            // edge.
            for (int edge = 0; edge < 4 && count > 0; edge++) {
                // Grows out to hold the worst case for the current count before the pass.
                if (out.length < 4 * count + 8) {
                    cache.release(out);
                    out = cache.acquire(4 * count + 8);
                }
                count = clipAgainstEdge(in, count, out, edge, clip);
                double[] swap = in;
                in = out;
                out = swap;
                // After the swap, out is the former input; it is grown to match in before the next
                // pass.
                if (out.length < in.length) {
                    cache.release(out);
                    out = cache.acquire(in.length);
                }
            }
            // The clipped ring is closed; a ring cut away entirely adds nothing.
            appendPoints(in, count, true);
        } finally {
            cache.release(in);
            cache.release(out);
        }
    }

    /**
     * One Sutherland-Hodgman pass: keeps the part of the ring on the inner side of one edge of the
     * clip rectangle (0 left, 1 right, 2 top (min y), 3 bottom (max y)).
     */
    private static int clipAgainstEdge(double[] in, int n, double[] out, int edge, Rectangle2D clip) {
        int count = 0;
        // Starting with the last point as the previous one also clips the closing edge from the
        // last point back to the first.
        double prevX = in[2 * (n - 1)];
        double prevY = in[2 * (n - 1) + 1];
        boolean prevInside = isInside(prevX, prevY, edge, clip);
        for (int p = 0; p < n; p++) {
            double x = in[2 * p];
            double y = in[2 * p + 1];
            boolean inside = isInside(x, y, edge, clip);
            // A crossing is added only where the edge from the previous point changes side, and
            // before the current point, so the ring keeps its order.
            if (inside != prevInside) {
                double t = crossing(prevX, prevY, x, y, edge, clip);
                out[count * 2] = prevX + t * (x - prevX);
                out[count * 2 + 1] = prevY + t * (y - prevY);
                count++;
            }
            if (inside) {
                out[count * 2] = x;
                out[count * 2 + 1] = y;
                count++;
            }
            prevX = x;
            prevY = y;
            prevInside = inside;
        }
        return count;
    }

    /**
     * Points on the clip line count as inside.
     */
    private static boolean isInside(double x, double y, int edge, Rectangle2D clip) {
        switch (edge) {
            case 0:
                return x >= clip.getMinX();
            case 1:
                return x <= clip.getMaxX();
            case 2:
                return y >= clip.getMinY();
            default:
                return y <= clip.getMaxY();
        }
    }

    /**
     * Called only when the two points lie on different sides, so their coordinates differ and the
     * division is never by zero. Example: edge 0 with minX 0, from x = -10 to x = 30, gives t =
     * 0.25.
     */
    private static double crossing(double x0, double y0, double x1, double y1, int edge, Rectangle2D clip) {
        switch (edge) {
            case 0:
                return (clip.getMinX() - x0) / (x1 - x0);
            case 1:
                return (clip.getMaxX() - x0) / (x1 - x0);
            case 2:
                return (clip.getMinY() - y0) / (y1 - y0);
            default:
                return (clip.getMaxY() - y0) / (y1 - y0);
        }
    }
}
