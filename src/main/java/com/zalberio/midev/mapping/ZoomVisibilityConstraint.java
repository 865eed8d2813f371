package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * Represents a permitted range of <em>zoom levels</em> in which to show a Map, Theme or Legend.
 * Two endpoints define the permitted range, with each endpoint being <em>inclusive</em> or
 * <em>exclusive</em>, as shown below:
 * 
 * <pre>
 *              &quot;inclusive&quot;         &quot;exclusive&quot;
 *      zoomed out | MAX  | MIN  | zoomed in
 * </pre>
 * 
 * <P>
 * The default sense of the range is that it is <CODE>inclusive-min, exclusive max</CODE>.
 * 
 * <P>
 * A zoom value of <code>null</code> is considered legal, and leaves that end of the range
 * unbounded.
 * </P>
 * 
 * @see com.zalberio.midev.mapping.IVisibilityConstraint
 */
public final class ZoomVisibilityConstraint implements IVisibilityConstraint {

    /**
     * The smallest difference in double values that is considered to indicate that their
     * magnitudes differ.
     */
    private static final double EPSILON = 1.0E-10;

    /** Set when the visibility constraint is enabled. */
    private boolean m_isEnabled = true;

    /** The minimum zoom level (inclusive or exclusive depending on the setting of the isMinInclusive
     * property.
     */
    private Length m_minZoom;

    /** The maximum zoom level (inclusive or exclusive depending on the setting of the isMaxInclusive
     * property.
     */
    private Length m_maxZoom;

    /** Indicates that the end points of the range of permitted zooms may be inclusive or exclusive */
    private boolean m_isMinInclusive;

    /** Indicates that the end points of the range of permitted zooms may be inclusive or exclusive */
    private boolean m_isMaxInclusive;

    /**
     * Creates a new empty zoom visibility constraint.
     * 
     * @param minZoom
     *            the minimum zoom level at which this constraint will apply. If this value is null
     *            then there is no minimum limit for the application of the Visibility, other than
     *            that enforced by the mapviewer.
     * @param maxZoom
     *            The maximum zoom level at which this visibility will apply. If this value is null
     *            then there is no maximum limit for the application of the Visibility
     */
    public ZoomVisibilityConstraint(Length minZoom, Length maxZoom) {
        // Defaults to an inclusive minimum and exclusive maximum, so a zoom equal to maxZoom is
        // hidden.
        this(minZoom, maxZoom, true, false);
    }

    /**
     * Creates a new zoom visibility constraint with the given end points and inclusiveness.
     */
    public ZoomVisibilityConstraint(Length minZoom, Length maxZoom, boolean isMinInclusive, boolean isMaxInclusive) {
        // Either end may be null to leave it unbounded; the order of minZoom and maxZoom is not
        // validated.
        m_minZoom = minZoom;
        m_maxZoom = maxZoom;
        m_isMinInclusive = isMinInclusive;
        m_isMaxInclusive = isMaxInclusive;
    }

    /**
     * Deep copy constructor.
     * 
     * @param toCopy
     *            The zoom visibility constraint to copy.
     */
    private ZoomVisibilityConstraint(ZoomVisibilityConstraint toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        m_isEnabled = toCopy.m_isEnabled;
        // The Length references are shared between original and copy, so the copy is only as deep
        // as Length is immutable.
        m_minZoom = toCopy.m_minZoom;
        m_maxZoom = toCopy.m_maxZoom;
        m_isMinInclusive = toCopy.m_isMinInclusive;
        m_isMaxInclusive = toCopy.m_isMaxInclusive;
    }

    /**
     * Retrieves a copy of the zoom visibility constraint.
     * 
     * @return Returns a deep copy of the zoom visibility constraint.
     */
    @Override
    public ZoomVisibilityConstraint getCopy() {
        return new ZoomVisibilityConstraint(this);
    }

    /**
     * @see IVisibilityConstraint#closestVisible(com.zalberio.midev.feature.MapView)
     */
    @Override
    public MapView closestVisible(MapView mapView) {
        // When disabled the view is always returned unchanged, since isVisible then reports true.
        if (isVisible(mapView)) {
            return mapView;
        }

        // Snap the zoom to the nearest end point of the permitted range: the
        // max zoom when the view's zoom reaches or exceeds it, otherwise the min zoom.
        Length length = mapView.getZoom();
        // Zoom values are compared via Length.compareTo, so differing units are handled by Length
        // rather than by raw values.
        if (
            m_maxZoom != null && length.compareTo(m_maxZoom) >= 0
        ) {
            // The max end point is converted into the view's own unit; an exclusive max is scaled
            // by 1 - 1e-10 so the result falls just inside the range.
            double value = m_maxZoom.getValue(length.getUnit()) *
                (m_isMaxInclusive ? 1 : (1 - EPSILON));
            Length converted = new Length(value, length.getUnit());
            return new MapView(mapView.getCenter(), converted, mapView.getPaperDimension());
        } else {
            // Reached whenever the view fails and is below the maximum, so it fails the minimum,
            // which is then set. An exclusive min is scaled by 1 + 1e-10.
            double value = m_minZoom.getValue(length.getUnit()) * (m_isMinInclusive ? 1 : (1 + EPSILON));
            Length converted = new Length(value, length.getUnit());
            return new MapView(mapView.getCenter(), converted, mapView.getPaperDimension());
        }
    }

    /**
     * @see com.zalberio.midev.mapping.IVisibilityConstraint#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return m_isEnabled;
    }

    /**
     * Enable or disable the map constraint
     * @param isEnabled
     *            <code>true</code> to enable the zoom visibility constraint, <code>false</code> to
     *            disable it.
     */
    public void setEnabled(boolean isEnabled) {
        m_isEnabled = isEnabled;
    }

    /**
     * Gets the minimum zoom for the constraint
     * @return Returns the minimum permitted zoom for the constraint
     */
    public Length getMinZoom() {
        return m_minZoom;
    }

    /**
     * Sets the minimum zoom for the constraint
     * @param minZoom
     *            The minimum permitted zoom for the constraint
     */
    public void setMinZoom(Length minZoom) {
        this.m_minZoom = minZoom;
    }

    /**
     * Gets the maximum permitted zoom for this constraint
     * @return returns the maximum permitted zoom for this constraint
     */
    public Length getMaxZoom() {
        return m_maxZoom;
    }

    /**
     * Sets the maximum permitted zoom for this constraint
     * @param maxZoom
     *            The maximum permitted zoom for this constraint
     */
    public void setMaxZoom(Length maxZoom) {
        this.m_maxZoom = maxZoom;
    }

    /**
     * Gets whether the min zoom is inclusive
     * 
     * @return Returns <code>true</code> if the min zoom is inclusive, <code>false</code> if it is
     *     exclusive.
     */
    public boolean isMinInclusive() {
        return m_isMinInclusive;
    }

    /**
     * Sets whether the min zoom is inclusive
     * 
     * @param minInclusive
     *            Set to <code>true</code> if the min zoom is inclusive, <code>false</code> if it
     *            is exclusive.
     */
    public void setMinInclusive(boolean minInclusive) {
        m_isMinInclusive = minInclusive;
    }

    /**
     * Gets whether the max zoom is inclusive
     * 
     * @return Returns <code>true</code> if the max zoom is inclusive, <code>false</code> if it is
     *     exclusive.
     */
    public boolean isMaxInclusive() {
        return m_isMaxInclusive;
    }

    /**
     * Sets whether the max end point is inclusive
     * 
     * @param maxInclusive
     *            Set to <code>true</code> if the max zoom is inclusive, <code>false</code> if it
     *            is exclusive.
     */
    public void setMaxInclusive(boolean maxInclusive) {
        m_isMaxInclusive = maxInclusive;
    }

    /**
     * @see IVisibilityConstraint#isVisible(com.zalberio.midev.feature.MapView)
     */
    @Override
    public boolean isVisible(MapView mapView) {

        if (this.isEnabled()) {
            if (m_minZoom != null) {
                // A positive result means the view's zoom is below the minimum; equality fails
                // only for an exclusive minimum.
                int result = m_minZoom.compareTo(mapView.getZoom());
                if (result > 0 || (!m_isMinInclusive && result == 0)) {
                    return false;
                }
            }

            if (m_maxZoom != null) {
                // A negative result means the view's zoom is above the maximum; equality fails
                // only for an exclusive maximum.
                int result = m_maxZoom.compareTo(mapView.getZoom());
                if (result < 0 || (!m_isMaxInclusive && result == 0)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ZoomVisibilityConstraint that = (ZoomVisibilityConstraint) o;

        if (m_isEnabled != that.m_isEnabled) {
            return false;
        }
        if (m_isMinInclusive != that.m_isMinInclusive) {
            return false;
        }
        if (m_isMaxInclusive != that.m_isMaxInclusive) {
            return false;
        }

        // Lengths are compared with equals, not compareTo, so equal distances held in different
        // units may not count as equal here.
        if (
            m_minZoom == null && that.m_minZoom != null
            || m_minZoom != null && that.m_minZoom == null
        ) {
            return false;
        } else if (m_minZoom != null && !m_minZoom.equals(that.m_minZoom)) {
            return false;
        }

        if (
            m_maxZoom == null && that.m_maxZoom != null
            || m_maxZoom != null && that.m_maxZoom == null
        ) {
            return false;
        } else if (m_maxZoom != null && !m_maxZoom.equals(that.m_maxZoom)) {
            return false;
        }

        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 17;
        if (m_isEnabled) {
            result = 29 * result + 11;
        }
        if (m_isMinInclusive) {
            result = 29 * result + 7;
        }
        if (m_isMaxInclusive) {
            result = 29 * result + 13;
        }
        // Null end points add nothing to the hash, matching equals where null matches only null.
        if (m_minZoom != null) {
            result = 29 * result + m_minZoom.hashCode();
        }
        if (m_maxZoom != null) {
            result = 29 * result + m_maxZoom.hashCode();
        }
        return result;
    }

    /**
     * Retrieves a string representation of the zoom visibility constraint.
     * 
     * @return Returns a string describing the zoom visibility constraint.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Zoom Visibility Constraints: [");
        sb.append(m_isEnabled ? "enabled" : "disabled");
        sb.append(", min zoom (");
        sb.append(m_isMinInclusive ? "inclusive" : "exclusive");
        sb.append("): ");
        sb.append(m_minZoom);
        sb.append(", max zoom (");
        sb.append(m_isMaxInclusive ? "inclusive" : "exclusive");
        sb.append("): ");
        sb.append(m_maxZoom);
        sb.append(']');

        return sb.toString();
    }
}
