package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * <p>
 * Represents a permitted range of <em>scales</em> in which to display a &lt;Map&gt;,
 * &lt;Theme&gt; or &lt;Legend&gt;. Two endpoints define the permitted range, with each
 * endpoint being <em>inclusive</em> or <em>exclusive</em>, as shown below.</p>
 * 
 * <pre>
 *            &quot;inclusive&quot;         &quot;exclusive&quot;
 * zoomed out | scale | scale | | zoomed in
 *           MAX       MIN
 * </pre>
 * 
 * <P>
 * The default sense of the range is that it is <CODE>inclusive-min, exclusive max</CODE>. That is,
 * zoomed far in, drawing will occur (as the scale gets smaller) and zoomed far out drawing will stop
 * once the scale reaches the MAX scale (the maximum scale of the visibility range - NOT meaning the
 * map is maximized on the screen).</p>
 * 
 * @see com.zalberio.midev.mapping.IVisibilityConstraint
 */
public final class ScaleVisibilityConstraint implements IVisibilityConstraint {

    /**
     * The smallest difference in double values that is considered to indicate that their
     * magnitudes differ.
     */
    private static final double EPSILON = 1.0E-10;

    /** Set when the visibility constraint is enabled. */
    private boolean m_isEnabled = true;

    /**
     * The minimum of the range of permitted <em>scale factors</em>, e.g. <EM>1:1M</EM>is to large
     * the scale; to use this constant one would set m_minScale to <EM>1/1,000,000</EM>.
     */
    private Double m_minScale;

    /**
     * The maximum of the range of permitted <em>scale factors</em>,
     * e.g. <EM>1:100K</EM>is to large the scale; to use this constant
     * one would set m_maxScale to <EM>1/100,000</EM>.
     */
    private Double m_maxScale;

    /** Indicates that the end points of the range of permitted scale may be inclusive or exclusive */
    private boolean m_isMinInclusive;

    /** Indicates that the end points of the range of permitted scale may be inclusive or exclusive */
    private boolean m_isMaxInclusive;

    /**
     * Creates a new empty scale visibility constraint.
     * 
     * @param minScale
     *            The minimum of the range of permitted <em>scale factors</em>,
     *            e.g. <EM>1:1m</EM>is to big the scale; to use this constant use <EM>1/1000000</EM>.
     *            To omit the minimum, pass <CODE>null</CODE>.
     * @param maxScale
     *            The maximum of the range of permitted <em>scale factors</em>, e.g. <EM>1:100k</EM> is to
     *            big the scale; to use this constant use <EM>1/100000</EM>. To omit the maximum, pass
     *            <CODE>null</CODE>.
     */
    public ScaleVisibilityConstraint(Double minScale, Double maxScale) {
        // Without explicit inclusiveness the range is inclusive at the minimum and exclusive at
        // the maximum, so a view whose scale equals the maximum is hidden while one equal to the
        // minimum is shown.
        this(minScale, maxScale, true, false);
    }

    /**
     * Creates a new empty scale visibility constraint.
     * 
     * @param minScale
     *            The minimum of the range of permitted <em>scale factors</em>,
     *            e.g. <EM>1:1m</EM>is to big the scale; to use this constant use <EM>1/1000000</EM>.
     *            To omit the minimum, pass <CODE>null</CODE>.
     * @param maxScale
     *            The maximum of the range of permitted <em>scale factors</em>, e.g. <EM>1:100k</EM> is to
     *            big the scale; to use this constant use <EM>1/100000</EM>. To omit the maximum, pass
     *            <CODE>null</CODE>.
     * @param isMinInclusive
     *            Indicates whether the minimum end point is inclusive or exclusive of the allowable range.
     * @param isMaxInclusive
     *            Indicates whether the maximum end point is inclusive or exclusive of the allowable range.
     */
    public ScaleVisibilityConstraint(Double minScale, Double maxScale, boolean isMinInclusive,
                                     boolean isMaxInclusive) {
        // Both end points may be null, and each null leaves that end unbounded; nothing here
        // checks that the minimum is below the maximum.
        m_minScale = minScale;
        m_maxScale = maxScale;
        m_isMinInclusive = isMinInclusive;
        m_isMaxInclusive = isMaxInclusive;
    }

    /**
     * Deep copy constructor.
     * 
     * @param scaleVisibilityConstraint
     *            The scale visibility constraint to copy.
     */
    private ScaleVisibilityConstraint(
            ScaleVisibilityConstraint scaleVisibilityConstraint) {
        // The copy shares the Double instances, which are immutable, so sharing them is enough for
        // the copy to be independent of the source.
        ArgumentValidator.assertNotNullReference("scaleVisibilityConstraint", scaleVisibilityConstraint);
        m_minScale = scaleVisibilityConstraint.m_minScale;
        m_maxScale = scaleVisibilityConstraint.m_maxScale;
        m_isEnabled = scaleVisibilityConstraint.m_isEnabled;
        m_isMinInclusive = scaleVisibilityConstraint.m_isMinInclusive;
        m_isMaxInclusive = scaleVisibilityConstraint.m_isMaxInclusive;
    }

    /**
     * Retrieves a copy of the scale visibility constraint.
     * 
     * @return Returns a deep copy of the scale visibility constraint.
     */
    @Override
    public ScaleVisibilityConstraint getCopy() {
        return new ScaleVisibilityConstraint(this);
    }

    /**
     * Adjusts the zoom so that the map view precisely fits into the allowable scale range as
     * described by this visibility constraint.
     */
    @Override
    public MapView closestVisible(MapView mapView) {
        // A disabled constraint always reports visible, so this returns the view unchanged without
        // reading the scale or touching either end point.
        if (isVisible(mapView)) {
            return mapView;
        }
        // This scale is computed from zoom, paper width and resolution, while isVisible reads
        // mapView.getScale(), so the two tests rely on those values agreeing.
        double scale = calculateScale(mapView);
        // Too far out is tested first; any other failure falls through to the minimum branch.
        if (m_maxScale != null && scale >= m_maxScale) {
            // For an exclusive maximum the target is pulled just inside, e.g. max 1/100,000 times
            // (1 - 1e-10), so the result does not land on the excluded end point.
            return adjustToScale(mapView, m_maxScale * (m_isMaxInclusive ? 1 : (1 - EPSILON)));
        } else {
            // This branch is reached only when the view is not visible and is below the maximum,
            // so it fails the minimum, which is then set. An exclusive minimum is nudged up by a
            // factor of 1 + 1e-10.
            return adjustToScale(mapView, m_minScale * (m_isMinInclusive ? 1 : (1 + EPSILON)));
        }
    }

    /**
     * Returns a map view created by adjusting the zoom to the given scale (the paper dimension is
     * unchanged).
     * 
     * @param mapView
     *            The map view that is to be adjusted.
     * @param scale
     *            The scale (ratio of map width to paper width) to be used for the adjusted
     *            map view.
     * @return Returns the adjusted map view.
     */
    private MapView adjustToScale(MapView mapView, double scale) {
        // Convert the scaled paper width to inches at the map resolution.
        double value = PaperUnit.convert(
            mapView.getPaperDimension().getWidth() * scale,
            mapView.getPaperDimension().getUnit(), PaperUnit.INCH,
            mapView.getDisplayOptions().getMapResolution());
        
        // The new zoom is expressed in the same unit as the incoming zoom, so callers see no
        // change of units.
        Length zoom = new Length(LinearUnit.convert(value, LinearUnit.INCH,
            mapView.getZoom().getUnit()), mapView.getZoom().getUnit());
        // Only the zoom changes; the centre and paper dimension are carried over from the input
        // view.
        return new MapView(mapView.getCenter(), zoom, mapView.getPaperDimension());
    }

    /**
     * @see com.zalberio.midev.mapping.IVisibilityConstraint#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        return m_isEnabled;
    }

    /**
     * Sets whether or not the scale visibility constraint is enabled.
     * 
     * @param isEnabled
     *            <code>true</code> to enable the scale visibility constraint,
     *            <code>false</code> to disable it.
     */
    public void setEnabled(boolean isEnabled) {
        m_isEnabled = isEnabled;
    }

    /**
     * Retrieves the minimum scale factor.
     * 
     * @return Returns the minimum permitted scale factor.
     */
    public Double getMinScale() {
        return m_minScale;
    }

    /**
     * Sets the minimum scale factor.
     * 
     * @param minScale
     *            The minimum permitted scale factor.
     */
    public void setMinScale(Double minScale) {
        m_minScale = minScale;
    }

    /**
     * Retrieves the maximum scale factor.
     * 
     * @return Returns the maximum permitted scale factor.
     */
    public Double getMaxScale() {
        return m_maxScale;
    }

    /**
     * Sets the maximum scale factor.
     * 
     * @param maxScale
     *            The maximum permitted scale factor.
     */
    public void setMaxScale(Double maxScale) {
        m_maxScale = maxScale;
    }

    /**
     * Retrieves whether the minimum end point is inclusive or exclusive of the allowable range.
     * 
     * @return Returns <code>true</code> if the end point is inclusive, <code>false</code> if it is
     *     exclusive.
     */
    public boolean isMinInclusive() {
        return m_isMinInclusive;
    }

    /**
     * Sets whether the minimum end point is inclusive or exclusive of the allowable range.
     * 
     * @param minInclusive
     *            Set to <code>true</code> if the end point is inclusive, <code>false</code> if it
     *            is exclusive.
     */
    public void setMinInclusive(boolean minInclusive) {
        m_isMinInclusive = minInclusive;
    }

    /**
     * Retrieves whether the maximum end point is inclusive or exclusive of the allowable range.
     * 
     * @return Returns <code>true</code> if the end point is inclusive, <code>false</code> if it is
     *     exclusive.
     */
    public boolean isMaxInclusive() {
        return m_isMaxInclusive;
    }

    /**
     * Sets whether the maximum end point is inclusive or exclusive of the allowable range.
     * 
     * @param maxInclusive
     *            Set to <code>true</code> if the end point is inclusive, <code>false</code> if it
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
            double scale = mapView.getScale();

            if (m_minScale != null) {
                // Comparing with Double.compareTo rather than < treats NaN as greater than every
                // value, so a NaN scale passes the minimum test and fails the maximum test.
                int result = m_minScale.compareTo(Double.valueOf(scale));
                // A result above zero means the scale is below the minimum; equality fails only
                // when the minimum is exclusive.
                if (result > 0 || (!m_isMinInclusive && result == 0)) {
                    return false;
                }
            }

            if (m_maxScale != null) {
                int result = m_maxScale.compareTo(Double.valueOf(scale));
                // A result below zero means the scale is above the maximum; equality fails only
                // when the maximum is exclusive.
                if (result < 0 || (!m_isMaxInclusive && result == 0)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Retrieves the scale ratio for the supplied map view.
     * 
     * @param mapView
     *            The map view from which the scale ratio will be obtained.
     * @return Returns the scale ratio, which is the world width in inches divided by the image width
     *     in inches (at the map resolution).
     */
    private double calculateScale(MapView mapView) {
        // Get the map width in inches.
        double mapWidth = mapView.getZoom().getValue(LinearUnit.INCH);
        // Get the map image width in inches at the map resolution.
        double imageWidth = PaperUnit.convert(
            mapView.getPaperDimension().getWidth(),
            mapView.getPaperDimension().getUnit(), PaperUnit.INCH,
            mapView.getDisplayOptions().getMapResolution());
        // Calculate the scale factor.
        return mapWidth / imageWidth;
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

        ScaleVisibilityConstraint that = (ScaleVisibilityConstraint) o;

        if (m_isEnabled != that.m_isEnabled) {
            return false;
        }
        if (m_isMinInclusive != that.m_isMinInclusive) {
            return false;
        }
        if (m_isMaxInclusive != that.m_isMaxInclusive) {
            return false;
        }
        // Null-safe comparison of the scales uses Double.compare, so NaN equals NaN and 0.0
        // differs from -0.0, matching Double.hashCode below.
        if (m_minScale == null ? that.m_minScale != null
                : that.m_minScale == null
                    || Double.compare(m_minScale.doubleValue(), that.m_minScale.doubleValue()) != 0) {
            return false;
        }
        if (m_maxScale == null ? that.m_maxScale != null
                : that.m_maxScale == null
                    || Double.compare(m_maxScale.doubleValue(), that.m_maxScale.doubleValue()) != 0) {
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
        // Flags add a term only when true, so a disabled constraint and an enabled one with the
        // same other fields still hash differently by the 17 versus 29*17+11 start.
        if (m_isEnabled) {
            result = 29 * result + 11;
        }
        if (m_isMinInclusive) {
            result = 29 * result + 7;
        }
        if (m_isMaxInclusive) {
            result = 29 * result + 13;
        }
        // A null end point adds nothing, consistent with equals treating null only as equal to
        // null.
        if (m_minScale != null) {
            result = 29 * result + Double.valueOf(m_minScale.doubleValue()).hashCode();
        }
        if (m_maxScale != null) {
            result = 29 * result + Double.valueOf(m_maxScale.doubleValue()).hashCode();
        }
        return result;
    }

    /**
     * Retrieves a string representation of the scale visibility constraint.
     * 
     * @return Returns a string describing the scale visibility constraint.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Scale Visibility Constraints: ["); //$NON-NLS-1$
        sb.append(m_isEnabled ? "enabled" : "disabled"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(", min scale ("); //$NON-NLS-1$
        sb.append(m_isMinInclusive ? "inclusive" : "exclusive"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("): "); //$NON-NLS-1$
        sb.append(m_minScale);
        sb.append(", max scale ("); //$NON-NLS-1$
        sb.append(m_isMaxInclusive ? "inclusive" : "exclusive"); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append("): "); //$NON-NLS-1$
        sb.append(m_maxScale);
        sb.append(']');

        return sb.toString();
    }
}
