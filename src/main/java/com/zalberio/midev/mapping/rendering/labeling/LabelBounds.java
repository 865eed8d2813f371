package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.mapping.rendering.util.Graphics2DUtilities;
import com.zalberio.midev.util.DoubleRect;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Immutable representation of bounds.  May consist of simple rectangular bounds or more complex ring bounds.
 */
public final class LabelBounds {
    /** Array of x,y coordinates [][x0,y0,x1,y1 ...].  First index denotes the ring index. */
    private final double[][] m_corners;
    /** Overall MBR. */
    private final DoubleRect m_mbr;


    /**
     * Constructs a LabelBounds from a set of width and height with transformation matrix.
     * @param width the width
     * @param height the height
     * @param affineTransform transformation matrix
     */
    public LabelBounds(double width, double height, AffineTransform affineTransform) {
        m_mbr = new DoubleRect();

        // The corners of the unrotated box.
        m_corners = new double[][] {
	        {
	            0, 0,
	            width, 0,
	            width, height,
	            0, height
	        }
        };

        // Calculate the new rotated bounds.
        if ((affineTransform != null) && !affineTransform.isIdentity()) {
            // Transforms the four corner points in place, overwriting the unrotated coordinates;
            // an identity or null transform leaves the axis-aligned box as is.
            affineTransform.transform(m_corners[0], 0, m_corners[0], 0, 4);
        }

        // Calculate the MBR.
        calculateMbr();
    }


    /**
     * Constructs a LabelBounds from rectangle with transformation matrix.
     * @param box the rectangle bounds
     * @param affineTransform transformation matrix
     */
    public LabelBounds(DoubleRect box, AffineTransform affineTransform) {
        m_mbr = new DoubleRect();

        // The corners of the unrotated box.
        m_corners = new double[][] {
	        {
	            box.getMinX(), box.getMinY(),
                box.getMaxX(), box.getMinY(),
	            box.getMaxX(), box.getMaxY(),
                box.getMinX(), box.getMaxY()
	        }
        };

        // Calculate the new rotated bounds.
        if ((affineTransform != null) && !affineTransform.isIdentity()) {
            // Same in-place transform of the four corners as in the width and height constructor.
            affineTransform.transform(m_corners[0], 0, m_corners[0], 0, 4);
        }

        // Calculate the MBR.
        calculateMbr();
    }


    /**
     * Constructs a LabelBounds from an array of LabelBounds.
     * @param bounds array of LabelBounds
     */
    public LabelBounds(LabelBounds[] bounds) {
        m_mbr = new DoubleRect();

        // Combine all the bounds into one list.
        final List<double[]> list = new ArrayList<double[]>(bounds.length);
        for (int i = 0; i < bounds.length; i++) {
            // Each source ring is kept as a separate ring rather than merged into one polygon, so
            // intersects tests ring against ring. The arrays are shared with the source bounds,
            // not copied.
            list.addAll(Arrays.asList(bounds[i].m_corners));
        }
        // An empty input array gives zero rings; calculateMbr then leaves the MBR as it was
        // initialised and intersects always returns false.
        m_corners = list.toArray(new double[list.size()][]);

        calculateMbr();
    }


    /**
     * Whether this LabelBounds intersects another LabelBounds.
     * @param other another LabelBounds
     * @return true if intersects, false otherwise.
     */
    public boolean intersects(LabelBounds other) {
        for (double[] ring1 : m_corners) {
            for (double[] ring2 : other.m_corners) {
                // Returns on the first pair of crossing rings, so the cost is at most rings times
                // other rings.
                if (Graphics2DUtilities.isRingCrossRing(ring1, m_mbr, ring2, other.m_mbr)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Gets the MBR of this LabelBounds.
     * @return the MBR.
     */
    public DoubleRect getMBR() {
        // Returns the internal rectangle itself; callers that change it also change this object's
        // bounds.
        return m_mbr;
    }


    /** Calculates the MBR of this LabelBounds. */
    private void calculateMbr() {
        m_mbr.initBounds();
        for (double[] aM_corner : m_corners) {
            for (int point = 0; point < aM_corner.length;) {
                // Reads x then y per iteration, so each ring must have an even number of values.
                m_mbr.merge(aM_corner[point++], aM_corner[point++]);
            }
        }
    }
}
