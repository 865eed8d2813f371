package com.zalberio.midev.mapping.rendering;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * The line parallel to a shape's outline at a distance: each (flattened) segment is moved sideways by
 * the offset, to the left of its direction for a positive offset in a y-down device space, and the
 * moved segments are joined at the points where they meet (a mitre), or cut off (a bevel) where that
 * point would lie more than {@link #MITER_LIMIT} offsets away.
 */
public final class ParallelShape extends Path2D.Double {

    private static final long serialVersionUID = 1L;

    private static final double MITER_LIMIT = 4.0;

    private static final double DEFAULT_FLATNESS = 0.25;

    /**
     * @param source   the shape to follow
     * @param offset   the distance from the source, in the source's units; the sign picks the side
     * @param flatness how finely curves of the source are flattened; 0 or less for the default
     */
    public ParallelShape(Shape source, double offset, double flatness) {
        // A flattening iterator yields only move, line and close segments, so the default branch
        // skips nothing that carries points.
        PathIterator iterator = source.getPathIterator(null, flatness > 0 ? flatness : DEFAULT_FLATNESS);
        double[] coords = new double[6];
        List<double[]> subpath = new ArrayList<double[]>();
        while (!iterator.isDone()) {
            switch (iterator.currentSegment(coords)) {
                case PathIterator.SEG_MOVETO:
                    // A move starts a new subpath; the one gathered so far is emitted open first.
                    appendOffset(subpath, offset, false);
                    subpath.clear();
                    subpath.add(new double[] {coords[0], coords[1]});
                    break;
                case PathIterator.SEG_LINETO:
                    double[] last = subpath.isEmpty() ? null : subpath.get(subpath.size() - 1);
                    // Repeated points are skipped: a zero-length segment would divide by a zero
                    // length and give NaN offsets.
                    if (last == null || last[0] != coords[0] || last[1] != coords[1]) {
                        subpath.add(new double[] {coords[0], coords[1]});
                    }
                    break;
                case PathIterator.SEG_CLOSE:
                    appendOffset(subpath, offset, true);
                    subpath.clear();
                    break;
                default:
                    break;
            }
            iterator.next();
        }
        // Emits the last subpath when the path does not end with a close.
        appendOffset(subpath, offset, false);
    }

    private void appendOffset(List<double[]> points, double offset, boolean closed) {
        // A closing point equal to the first is dropped, since the wrap-around segment already
        // joins them and a zero-length segment has no direction.
        if (closed && points.size() > 2) {
            double[] first = points.get(0);
            double[] last = points.get(points.size() - 1);
            if (first[0] == last[0] && first[1] == last[1]) {
                points = points.subList(0, points.size() - 1);
            }
        }
        int n = points.size();
        // A lone point or an empty subpath has no direction to offset along, so nothing is
        // emitted.
        if (n < 2) {
            return;
        }
        // A ring of n points has n segments, the last running from the last point back to the
        // first.
        int segments = closed ? n : n - 1;
        // the moved segments: start and end of each
        double[][] moved = new double[segments][4];
        for (int i = 0; i < segments; i++) {
            double[] a = points.get(i);
            double[] b = points.get((i + 1) % n);
            double dx = b[0] - a[0];
            double dy = b[1] - a[1];
            double length = Math.hypot(dx, dy);
            // The normal (dy, -dx) is scaled to the offset: for (0, 0) to (10, 0) with offset 2
            // the segment moves to y = -2, which is to its left in y-down space.
            double nx = dy / length * offset;
            double ny = -dx / length * offset;
            moved[i][0] = a[0] + nx;
            moved[i][1] = a[1] + ny;
            moved[i][2] = b[0] + nx;
            moved[i][3] = b[1] + ny;
        }
        if (closed) {
            // A closed ring starts at the joint of its last and first segments, so closePath ends
            // where the first segment begins; a bevel adds its second point.
            double[] start = join(moved[segments - 1], moved[0], offset);
            moveTo(start[0], start[1]);
            if (start.length > 2) {
                lineTo(start[2], start[3]);
            }
        } else {
            moveTo(moved[0][0], moved[0][1]);
        }
        // A bevel contributes both the end of one moved segment and the start of the next.
        for (int i = 0; i + 1 < segments; i++) {
            double[] joint = join(moved[i], moved[i + 1], offset);
            lineTo(joint[0], joint[1]);
            if (joint.length > 2) {
                lineTo(joint[2], joint[3]);
            }
        }
        if (closed) {
            closePath();
        } else {
            lineTo(moved[segments - 1][2], moved[segments - 1][3]);
        }
    }

    /**
     * @return the meeting point of two moved segments, or the end of the first and the start of the
     *         second where they are parallel or meet too far away
     */
    private static double[] join(double[] s, double[] t, double offset) {
        // The denominator is the cross product of the two directions; near zero they are parallel.
        // u places the meeting point along s. At a right-angle turn with offset 2, the meeting
        // point lies 2 from the end of s, within the limit of 8.
        double d1x = s[2] - s[0];
        double d1y = s[3] - s[1];
        double d2x = t[2] - t[0];
        double d2y = t[3] - t[1];
        double denominator = d1x * d2y - d1y * d2x;
        if (Math.abs(denominator) > 1e-12) {
            double u = ((t[0] - s[0]) * d2y - (t[1] - s[1]) * d2x) / denominator;
            double x = s[0] + u * d1x;
            double y = s[1] + u * d1y;
            if (Math.hypot(x - s[2], y - s[3]) <= MITER_LIMIT * Math.abs(offset)) {
                return new double[] {x, y};
            }
        } else if (s[2] == t[0] && s[3] == t[1]) {
            return new double[] {s[2], s[3]};
        }
        return new double[] {s[2], s[3], t[0], t[1]};
    }
}
