package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionList;

import java.awt.geom.Point2D;

/**
 * A path made from a set of points.
 */
public class TextPath {
    /** Set of PathSegments that describe this path. */
    private final PathSegment[] m_segments;
    /** Length of the path. */
    private final double m_pathLength;


    /**
     * Constructs a TextPath from an array of PathSegments and a length.
     * @param segments array of PathSegments
     * @param length path length
     */
    private TextPath(PathSegment[] segments, double length) {
        m_segments = segments;
        m_pathLength = length;
    }


    /**
     * Constructs a TextPath from an array of point locations.
     * @param source an array of point locations
     */
    public TextPath(IDirectPositionList source) {
        m_segments = new PathSegment[source.size()];
        DirectPosition tmpPtIn1 = new DirectPosition();
        DirectPosition tmpPtIn2 = new DirectPosition();

        // Calculate a PathSegment for the start-point of the source point array.
        source.getDirectPosition(0, tmpPtIn1);
        // The first segment has zero path length and an angle of 0; a segment's angle describes
        // the line leading into its end point. An empty source list fails here.
        m_segments[0] = new PathSegment(tmpPtIn1.getX(), tmpPtIn1.getY(), 0, 0);

        // Calculate a PathSegment for the rest of the source point array.
        double pathLength = 0;
        for (int i = 1; i < m_segments.length; i++) {
            source.getDirectPosition(i - 1, tmpPtIn1);
            source.getDirectPosition(i, tmpPtIn2);
            pathLength += Point2D.distance(tmpPtIn1.getX(), tmpPtIn1.getY(), tmpPtIn2.getX(), tmpPtIn2.getY());
            double deltaY = tmpPtIn2.getY() - tmpPtIn1.getY();
            double deltaX = tmpPtIn2.getX() - tmpPtIn1.getX();
            // atan2 gives the direction from the previous point to this one, in radians between
            // -pi and pi.
            m_segments[i] = new PathSegment(tmpPtIn2.getX(), tmpPtIn2.getY(), pathLength, Math.atan2(deltaY, deltaX));
        }
        m_pathLength = pathLength;
    }


    /** @return the path length */
    public double getLength() {
        return m_pathLength;
    }


    /**
     * Reverses the path in a new TextPath.
     * @return the new TextPath
     */
    public TextPath reverse() {
        PathSegment[] segments = new PathSegment[m_segments.length];
        for (int i = 0; i < m_segments.length; i++) {
            double angle;
            if (0 == i) {
                angle = 0;
            } else {
                // Angle from the point at m_segments.length - i to the point before it, i.e. the
                // original segment traversed backwards.
                double deltaY = m_segments[m_segments.length - i - 1].getY() - m_segments[m_segments.length - i].getY();
                double deltaX = m_segments[m_segments.length - i - 1].getX() - m_segments[m_segments.length - i].getX();
                angle = Math.atan2(deltaY, deltaX);
            }
            segments[i] = new PathSegment(m_segments[m_segments.length - i - 1].getX(),
                                          m_segments[m_segments.length - i - 1].getY(),
                                          m_pathLength - m_segments[m_segments.length - i - 1].getPathLength(),
                                          angle);
        }
        return new TextPath(segments, m_pathLength);
    }


    /**
     * Gets the point location at the path length provided.
     * @param length path length
     * @return point location
     */
    public Point2D pointAtLength(double length) {
        Point2D result;
        // A zero-length path only has a point at length 0; any other length gives null.
        if (m_pathLength == 0) {
            if (length == 0) {
                result = new Point2D.Double(m_segments[0].getX(), m_segments[0].getY());
            } else {
                result = null;
            }
        } else {
            int upperIndex;
            upperIndex = findUpperIndex(length);

            if (upperIndex == 0) {
                result = new Point2D.Double(m_segments[0].getX(), m_segments[0].getY());
            } else {
                // Lengths beyond the end extrapolate along the last segment.
                if (upperIndex == Integer.MAX_VALUE) {
                    upperIndex = m_segments.length - 1;
                } else if (upperIndex == -1) {
                    // Negative lengths extrapolate backwards along the first segment.
                    upperIndex = 1;
                }

                PathSegment s2 = m_segments[upperIndex];
                PathSegment s1 = m_segments[upperIndex - 1];

                double offset = length - s1.getPathLength();

                double length2 = s2.getPathLength() - s1.getPathLength();
                // For example, s1 at 2, s2 at 6 and length 3 give a fraction of 0.25 along the
                // segment. Repeated points give a zero length2 and a non-finite result.
                double fraction = offset / length2;
                double x = s1.getX() + fraction * (s2.getX() - s1.getX());
                double y = s1.getY() + fraction * (s2.getY() - s1.getY());
                result = new Point2D.Double(x, y);
            }
        }
        return result;
    }


    /**
     * Gets the angle at a given path length value.
     *
     * @param length the path length
     * @return the angle
     */
    public double angleAtLength(double length) {
        int upperIndex = findUpperIndex(length);

        if (upperIndex == 0) {
            // Index 0 has no incoming segment, so the first real segment's angle is used.
            upperIndex = 1;
        } else if (upperIndex == -1) {
            upperIndex = 1;
        } else if (upperIndex == Integer.MAX_VALUE) {
            upperIndex = m_segments.length - 1;
        }

        return m_segments[upperIndex].getAngle();
    }


    /**
     * Finds the index of the next segment upwards from a given length
     *
     * @param pathLength the path length
     * @return the index of the next segment upwards
     */
    private int findUpperIndex(double pathLength) {
        int upperIndex;
        // -1 marks lengths before the start, and Integer.MAX_VALUE marks lengths past the end.
        // Callers map both to end segments.
        if (pathLength < 0) {
            upperIndex = -1;
        } else {
            upperIndex = Integer.MAX_VALUE;
            // Linear search for the first point whose path length reaches the given length. It
            // relies on path lengths being non-decreasing.
            for (int i = 0; upperIndex == Integer.MAX_VALUE && i < m_segments.length; i++) {
                if (m_segments[i].getPathLength() >= pathLength) {
                    upperIndex = i;
                }
            }
        }
        return upperIndex;
    }


    /**
     * Describes a segment of a path.
     */
    private static class PathSegment {
        /** x coordinate of the end point. */
        private final double m_x;
        /** y coordinate of the end point. */
        private final double m_y;
        /** Path length to the end point. */
        private final double m_pathLength;
        /** The angle of the segment. */
        private final double m_angle;


        /**
         * Constructs a PathSegment.
         * @param x x coordinate of the end point
         * @param y y coordinate of the end point
         * @param pathLength path length to the end point
         * @param angle angle of the segment
         */
        private PathSegment(double x, double y, double pathLength, double angle) {
            m_x = x;
            m_y = y;
            m_pathLength = pathLength;
            m_angle = angle;
        }


        /** @return x coordinate of the end point */
        private double getX() {
            return m_x;
        }


        /** @return y coordinate of the end point */
        private double getY() {
            return m_y;
        }


        /** @return path length to the end point */
        private double getPathLength() {
            return m_pathLength;
        }


        /** @return angle.*/
        public double getAngle() {
            return m_angle;
        }
    }
}
