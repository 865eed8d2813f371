/*
 * Presents an Oracle JGeometry as an IRectangle by pairing it with a separate rectangle object.
 * getJGeometry hands back the stored JGeometry, and every other method forwards unchanged to the
 * rectangle. The two parts are never compared or synchronized, so the caller must supply a
 * rectangle that describes the same shape.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Area;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.Length;

import oracle.spatial.geometry.JGeometry;

/** The Geometry implementation for an Oracle Spatial JGeometry
 * which can also be interpreted as an IRectangle. It implements IOraFeatureGeometry
 * and also wraps a genericized
 * {@link com.zalberio.midev.geometry.IRectangle}.
 */
final public class OraRectangle
implements IOraFeatureGeometry, IRectangle {

    /**
     * Kept only so getJGeometry can return it; no other method reads it.
     */
    private final JGeometry m_jGeometry;
    /**
     * The delegate that answers every geometry query, so its state, such as coordinate system and
     * representative point, is this object's state.
     */
    private final IRectangle m_rectangle;

    /** Constructor.
     * @param jGeometry  The JGeometry instance to wrap.
     * @param rectangle  The rectangle to delegate to.
     */
    public OraRectangle(JGeometry jGeometry, IRectangle rectangle) {
        // References are stored as given, with no copy or null check; a null rectangle makes every
        // delegating method throw NullPointerException.
        m_jGeometry = jGeometry;
        m_rectangle = rectangle;
    }

    /**
     * Returns the same instance passed to the constructor, so changes made through it affect this
     * object.
     */
    public JGeometry getJGeometry() {
        return m_jGeometry;
    }

    public DirectPosition getLowerLeft() {
        return m_rectangle.getLowerLeft();
    }

    public DirectPosition getUpperRight() {
        return m_rectangle.getUpperRight();
    }

    public Length getWidth(ComputationType ct) {
        return m_rectangle.getWidth(ct);
    }

    public Length getHeight(ComputationType ct) {
        return m_rectangle.getHeight(ct);
    }

    public IMultiPolygon asMultiPolygon() {
        return m_rectangle.asMultiPolygon();
    }

    /**
     * The copy comes from the delegate alone, so it carries no link to this object's JGeometry.
     */
    public IRectangle getCopy() {
        return m_rectangle.getCopy();
    }

    /**
     * Reprojection happens in the delegate; the JGeometry is neither reprojected nor attached to
     * the result.
     */
    public IRectangle getCopy(CoordSys coordSys) {
        return m_rectangle.getCopy(coordSys);
    }

    public DirectPosition getRepresentativePoint()
    throws InvalidGeometryException {
        return m_rectangle.getRepresentativePoint();
    }

    /**
     * Only the delegate is updated; the wrapped JGeometry keeps whatever it held before.
     */
    public void setRepresentativePoint(DirectPosition position)
    throws InvalidGeometryException {
        m_rectangle.setRepresentativePoint(position);
    }

    public void initializeRepresentativePoint()
    throws InvalidGeometryException {
        m_rectangle.initializeRepresentativePoint();
    }

    public boolean zSet() {
        return m_rectangle.zSet();
    }

    public boolean zAllSet() {
        return m_rectangle.zAllSet();
    }

    public boolean mSet() {
        return m_rectangle.mSet();
    }

    public boolean mAllSet() {
        return m_rectangle.mAllSet();
    }

    public int getDimension() {
        return m_rectangle.getDimension();
    }

    public Envelope getEnvelope() {
        return m_rectangle.getEnvelope();
    }

    public boolean isEmpty() {
        return m_rectangle.isEmpty();
    }

    public SpatialInfo getSpatialInfo() {
        return m_rectangle.getSpatialInfo();
    }

    public CoordSys getCoordSys() {
        return m_rectangle.getCoordSys();
    }

    /**
     * Reports the delegate's type, so the result depends only on the rectangle.
     */
    public GeometryType getType() {
        return m_rectangle.getType();
    }

    public boolean isTransient() {
        return m_rectangle.isTransient();
    }

    public boolean contains(DirectPosition location) {
        return m_rectangle.contains(location);
    }

    public Area getArea(ComputationType ct) {
        return m_rectangle.getArea(ct);
    }

    public Length getPerimeter(ComputationType ct) {
        return m_rectangle.getPerimeter(ct);
    }

}
