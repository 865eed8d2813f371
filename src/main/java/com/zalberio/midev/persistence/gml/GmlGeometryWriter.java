/*
 * Writes geometries through an IXmlWriter as nested start and end elements, closing each element
 * it opens before its parent. The two feature-geometry switches dispatch on the geometry type to
 * per-type writers. Those writers open their element with startGeometry, recurse into members and
 * close what they opened. The version argument travels down unchanged: a null version means GML 2,
 * and with GML 3.0.0 it selects gml:coordinates text, while later versions produce pos and posList
 * text. The srsName flag reaches the outermost element; nested calls pass false, except that
 * legacy shapes put it on their envelope. One id writer and one id QName serve every GML 3 element
 * of an instance.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.ILineString;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterException;

import java.math.BigDecimal;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * Writes geometries as GML 2 or GML 3 elements; the counterpart of {@link GmlGeometryReader}.
 * {@link Gml2GeometryWriter} and {@link Gml3GeometryWriter} publish it.
 * <p>
 * Coordinates: GML 2 and GML 3.0.0 (or no version given) use <code>gml:coordinates</code>
 * ("x,y[,z] x,y[,z]"), which keeps z values; GML 3.1.1 and 3.2.1 use <code>gml:pos</code>,
 * <code>gml:posList</code>, <code>gml:lowerCorner</code> and <code>gml:upperCorner</code>, two
 * values a position, latitude first where {@link YxOrder} says so. The srsName, when asked for,
 * stands on the outermost element only; members take it from there. GML 3 geometry elements get
 * an id from the {@link IGmlIdWriter}. The legacy shapes (rectangle, ellipse, arc, rounded
 * rectangle) are written as the mxp elements of GML 3; GML 2 writes them as the polygons or curves
 * they stand for.
 */
public class GmlGeometryWriter
{
    /**
     * Namespace of the mxp elements that startMxp writes for the legacy shapes; it is fixed and
     * does not follow the configured GML namespace.
     */
    private static final String MXP_NAMESPACE = "http://www.zalberio.com/mxp";

    private final ICoordSysFormat m_format;
    private final String m_gmlNamespace;
    private final IGmlIdWriter m_idWriter;
    /**
     * Built once from the configured GML namespace, so gml:id attributes share the namespace of
     * the elements; it is handed to the id writer for every GML 3 geometry element.
     */
    private final QName m_idName;

    /**
     * Writes srsNames with {@link DefaultCoordSysFormat} in the GML namespace
     * <code>http://www.opengis.net/gml</code>.
     *
     * @param idWriter writes the gml:id of GML 3 geometries
     */
    public GmlGeometryWriter(final IGmlIdWriter idWriter)
    {
        this(new DefaultCoordSysFormat(), GmlAttributes.GML_NAMESPACE_URI, idWriter);
    }

    /**
     * @param format turns coordinate systems into srsNames
     * @param gmlNamespace the GML namespace of the written elements
     * @param idWriter writes the gml:id of GML 3 geometries
     */
    public GmlGeometryWriter(final ICoordSysFormat format, final String gmlNamespace, final IGmlIdWriter idWriter)
    {
        m_format = format;
        m_gmlNamespace = gmlNamespace;
        m_idWriter = idWriter;
        m_idName = new QName(gmlNamespace, GmlElements.ID, GmlAttributes.DEFAULT_GML_PREFIX);
    }

    // ------------------------------------------------------------------ feature geometries

    public void writeFeatureGeometryGML2(final IXmlWriter w, final IFeatureGeometry g, final boolean writeSRSName)
            throws XmlWriterException
    {
        // GML 2 has no element for the legacy shapes. Rectangle, ellipse and rounded rectangle are
        // converted with asMultiPolygon and the arc with asMultiCurve before writing, and any
        // other type throws.
        switch (g.getType())
        {
            case POINT:
                // A null version makes writePoint open the element without gml:id and write its
                // position as gml:coordinates.
                writePoint(w, (IPoint) g, writeSRSName, null);
                break;
            case MULTI_POINT:
                writeMultiPointGML2(w, (IMultiPoint) g, writeSRSName);
                break;
            case MULTI_CURVE:
                writeMultiLineString(w, (IMultiCurve) g, writeSRSName);
                break;
            case MULTI_POLYGON:
                writeMultiPolygonGML2(w, (IMultiPolygon) g, writeSRSName);
                break;
            case MULTI_FEATURE_GEOMETRY:
                writeMultiFeatureGeometryGML2(w, (IMultiFeatureGeometry) g, writeSRSName);
                break;
            case RECTANGLE:
                writeMultiPolygonGML2(w, ((IRectangle) g).asMultiPolygon(), writeSRSName);
                break;
            case ELLIPSE:
                writeMultiPolygonGML2(w, ((ILegacyEllipse) g).asMultiPolygon(), writeSRSName);
                break;
            case ROUNDED_RECTANGLE:
                writeMultiPolygonGML2(w, ((ILegacyRoundedRectangle) g).asMultiPolygon(), writeSRSName);
                break;
            case LEGACY_ARC:
                writeMultiLineString(w, ((ILegacyArc) g).asMultiCurve(), writeSRSName);
                break;
            default:
                throw unsupported(g);
        }
    }

    public void writeFeatureGeometryGML3(final IXmlWriter w, final IFeatureGeometry g, final boolean writeSRSName,
            final GML3MinorVersions version) throws XmlWriterException
    {
        // Multi-geometries pass a null version on as it is, where usesCoordinates treats it like
        // GML 3.0.0. A point instead gets GML_3_0_0 explicitly, because writePoint reads null as
        // GML 2 and would drop the gml:id.
        switch (g.getType())
        {
            case POINT:
                writePoint(w, (IPoint) g, writeSRSName, version == null ? GML3MinorVersions.GML_3_0_0 : version);
                break;
            case MULTI_POINT:
                writeMultiPointGML3(w, (IMultiPoint) g, writeSRSName, version);
                break;
            case MULTI_CURVE:
                writeMultiCurve(w, (IMultiCurve) g, writeSRSName, version);
                break;
            case MULTI_POLYGON:
                // MULTI_POLYGON is written as a MultiSurface with one surfaceMembers element, not
                // as a MultiPolygon with polygonMember elements.
                writeMultiSurface(w, (IMultiPolygon) g, writeSRSName, version);
                break;
            case MULTI_FEATURE_GEOMETRY:
                writeMultiFeatureGeometryGML3(w, (IMultiFeatureGeometry) g, writeSRSName, version);
                break;
            case RECTANGLE:
                writeRectangle(w, (IRectangle) g, writeSRSName, version);
                break;
            case ELLIPSE:
                writeEllipse(w, (ILegacyEllipse) g, writeSRSName, version);
                break;
            case LEGACY_ARC:
                writeArc(w, (ILegacyArc) g, writeSRSName, version);
                break;
            case ROUNDED_RECTANGLE:
                writeRoundedRect(w, (ILegacyRoundedRectangle) g, writeSRSName, version);
                break;
            default:
                throw unsupported(g);
        }
    }

    /**
     * Returned rather than thrown, so each switch can end its default branch with "throw
     * unsupported(g)".
     */
    private static XmlWriterException unsupported(final IGeometry g)
    {
        return new XmlWriterException("The geometry type " + g.getType() + " cannot be written as GML");
    }

    // ------------------------------------------------------------------ points and lines

    /**
     * @param version null for GML 2
     */
    public void writePoint(final IXmlWriter w, final IPoint point, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        // Only a non-null version marks GML 3 and adds the gml:id; the same version then chooses
        // between coordinates and pos.
        startGeometry(w, GmlElements.POINT, point.getCoordSys(), writeSRSName, version != null);
        writePosition(w, point.getDirectPosition(), point.getCoordSys(), version);
        w.writeEndElement();
    }

    public void writeLineString(final IXmlWriter w, final ILineString lineString, final boolean writeSRSName) throws XmlWriterException
    {
        // Always written with gml:coordinates and without gml:id, whatever GML version the caller
        // is producing; a line string is left open, never closed.
        startGeometry(w, GmlElements.LINE_STRING, lineString.getCoordSys(), writeSRSName, false);
        writeCoordinates(w, lineString.getControlPoints(), false);
        w.writeEndElement();
    }

    /**
     * Writes the ring as a LinearRing with <code>gml:coordinates</code>, which GML 2 and GML 3
     * both know.
     */
    public void writeLinearRing(final IXmlWriter w, final IRing ring, final boolean writeSRSName) throws XmlWriterException
    {
        // The null version sends the ring's positions through gml:coordinates.
        writeLinearRing(w, ring, writeSRSName, null);
    }

    private void writeLinearRing(final IXmlWriter w, final IRing ring, final boolean writeSRSName, final GML3MinorVersions version)
    {
        // Opened with startGml, not startGeometry, so the LinearRing gets no gml:id. Its positions
        // are closed by repeating the first one when the list does not already end on it.
        startGml(w, GmlElements.LINEAR_RING);
        writeSrsName(w, ring.getCoordSys(), writeSRSName);
        writePositions(w, ring.asLineString().getControlPoints(), ring.getCoordSys(), version, true);
        w.writeEndElement();
    }

    /**
     * Writes a GML 3 Ring: one curve member holding the ring's segments.
     */
    public void writeRing(final IXmlWriter w, final IRing ring, final boolean writeSRSName) throws XmlWriterException
    {
        // The Ring and its curveMember get no gml:id, but the nested Curve does. That Curve writes
        // gml:coordinates because GML_3_0_0 is passed, and it writes no srsName since the Ring
        // carries it.
        startGml(w, GmlElements.RING);
        writeSrsName(w, ring.getCoordSys(), writeSRSName);
        startGml(w, GmlElements.CURVE_MEMBER);
        writeCurve(w, ring, false, GML3MinorVersions.GML_3_0_0);
        w.writeEndElement();
        w.writeEndElement();
    }

    public void writeCurve(final IXmlWriter w, final ICurve curve, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        // Each segment becomes a LineStringSegment from its line-string form, in iteration order.
        // Segments are written open, and all of them take their axis order from the curve's
        // coordinate system.
        startGeometry(w, GmlElements.CURVE, curve.getCoordSys(), writeSRSName, true);
        startGml(w, GmlElements.SEGMENTS);
        for (ICurveSegment segment : curve)
        {
            startGml(w, GmlElements.LINE_STRING_SEGMENT);
            writePositions(w, segment.asLineString().getControlPoints(), curve.getCoordSys(), version, false);
            w.writeEndElement();
        }
        w.writeEndElement();
        w.writeEndElement();
    }

    // ------------------------------------------------------------------ polygons

    public void writePolygonGML2(final IXmlWriter w, final IPolygon polygon, final boolean writeSRSName) throws XmlWriterException
    {
        startGeometry(w, GmlElements.POLYGON, polygon.getCoordSys(), writeSRSName, false);
        // GML 2 names the boundaries outerBoundaryIs and innerBoundaryIs; the null version writes
        // their rings as gml:coordinates.
        writeRings(w, polygon, GmlElements.OUTER_BOUNDARY_IS, GmlElements.INNER_BOUNDARY_IS, null);
        w.writeEndElement();
    }

    public void writePolygonGML3(final IXmlWriter w, final IPolygon polygon, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        startGeometry(w, GmlElements.POLYGON, polygon.getCoordSys(), writeSRSName, true);
        // GML 3 names the boundaries exterior and interior; the version decides between
        // coordinates and posList for every ring.
        writeRings(w, polygon, GmlElements.EXTERIOR, GmlElements.INTERIOR, version);
        w.writeEndElement();
    }

    private void writeRings(final IXmlWriter w, final IPolygon polygon, final String exterior, final String interior,
            final GML3MinorVersions version)
    {
        // The exterior ring comes first, then each interior ring in iterator order. Each ring is
        // wrapped in its own boundary element and written without srsName, so a polygon without
        // holes gets only the exterior element.
        startGml(w, exterior);
        writeLinearRing(w, polygon.getExteriorRing(), false, version);
        w.writeEndElement();
        for (Iterator<IRing> iter = polygon.getInteriorRingIterator(); iter.hasNext();)
        {
            startGml(w, interior);
            writeLinearRing(w, iter.next(), false, version);
            w.writeEndElement();
        }
    }

    // ------------------------------------------------------------------ envelopes

    /**
     * Writes a GML 2 Box.
     */
    public void writeBox(final IXmlWriter w, final Envelope envelope, final boolean writeSRSName) throws XmlWriterException
    {
        startGml(w, GmlElements.BOX);
        writeSrsName(w, envelope.getCoordSys(), writeSRSName);
        // The null version gives a Box its two corners as one gml:coordinates text.
        writeCorners(w, envelope, null);
        w.writeEndElement();
    }

    /**
     * Writes a GML 3 Envelope; writes nothing for a null or empty envelope, which has no corners
     * to give.
     */
    public void writeEnvelope(final IXmlWriter w, final Envelope envelope, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        if (envelope == null || envelope.isEmpty())
        {
            return;
        }
        startGml(w, GmlElements.ENVELOPE);
        writeSrsName(w, envelope.getCoordSys(), writeSRSName);
        writeCorners(w, envelope, version);
        w.writeEndElement();
    }

    /**
     * Writes <code>gml:boundedBy</code> holding a Box (element {@link GmlElements#BOX}, GML 2) or
     * an Envelope; a null or empty envelope is written as the GML null value "unknown".
     */
    public void writeBoundedBy(final IXmlWriter w, final Envelope envelope, final boolean writeSRSName, final String element,
            final GML3MinorVersions version) throws XmlWriterException
    {
        // The element name chooses the form: only GmlElements.BOX gives a GML 2 Box, and any other
        // value gives a GML 3 Envelope.
        final boolean box = GmlElements.BOX.equals(element);
        startGml(w, GmlElements.BOUNDED_BY);
        if (envelope == null || envelope.isEmpty())
        {
            // In Box mode the null element is written in its lowercase spelling, in Envelope mode
            // in its uppercase one, each holding the value unknown. An empty envelope therefore
            // never reaches writeEnvelope's own empty check.
            writeGml(w, box ? GmlElements.NULL_LOWCASE : GmlElements.NULL_UPPERCASE, GmlAttributes.UNKNOWN);
        }
        else if (box)
        {
            writeBox(w, envelope, writeSRSName);
        }
        else
        {
            writeEnvelope(w, envelope, writeSRSName, version);
        }
        w.writeEndElement();
    }

    private void writeCorners(final IXmlWriter w, final Envelope envelope, final GML3MinorVersions version)
    {
        // Lower left (1,2) and upper right (3,4) give the coordinates text "1,2 3,4". In a later
        // GML 3 version with a YX system they give lowerCorner "2 1" and upperCorner "4 3".
        if (usesCoordinates(version))
        {
            writeGml(w, GmlElements.COORDINATES, tuple(envelope.getLowerLeft()) + ' ' + tuple(envelope.getUpperRight()));
        }
        else
        {
            final boolean yx = YxOrder.isYxOrder(envelope.getCoordSys());
            writeGml(w, GmlElements.LOWER_CORNER, pos(envelope.getLowerLeft(), yx));
            writeGml(w, GmlElements.UPPER_CORNER, pos(envelope.getUpperRight(), yx));
        }
    }

    // ------------------------------------------------------------------ multi-geometries

    public void writeMultiPointGML2(final IXmlWriter w, final IMultiPoint multiPoint, final boolean writeSRSName) throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_POINT, multiPoint.getCoordSys(), writeSRSName, false);
        // Each point gets its own pointMember and is written with a null version, so a member has
        // neither gml:id nor srsName.
        for (IPoint point : multiPoint)
        {
            startGml(w, GmlElements.POINT_MEMBER);
            writePoint(w, point, false, null);
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    public void writeMultiPointGML3(final IXmlWriter w, final IMultiPoint multiPoint, final boolean writeSRSName,
            final GML3MinorVersions version) throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_POINT, multiPoint.getCoordSys(), writeSRSName, true);
        // GML 3 groups all points under one pointMembers element rather than one member element
        // per point; each point still gets its own gml:id.
        startGml(w, GmlElements.POINT_MEMBERS);
        for (IPoint point : multiPoint)
        {
            writePoint(w, point, false, version == null ? GML3MinorVersions.GML_3_0_0 : version);
        }
        w.writeEndElement();
        w.writeEndElement();
    }

    /**
     * Writes a GML 2 MultiLineString, each curve as one LineString.
     */
    public void writeMultiLineString(final IXmlWriter w, final IMultiCurve multiCurve, final boolean writeSRSName)
            throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_LINE_STRING, multiCurve.getCoordSys(), writeSRSName, false);
        // Each curve, whatever its segments, is flattened through asLineString into a single
        // LineString inside its own lineStringMember.
        for (ICurve curve : multiCurve)
        {
            startGml(w, GmlElements.LINE_STRING_MEMBER);
            writeLineString(w, curve.asLineString(), false);
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    public void writeMultiCurve(final IXmlWriter w, final IMultiCurve multiCurve, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_CURVE, multiCurve.getCoordSys(), writeSRSName, true);
        // All curves go under one curveMembers element. Each curve keeps its segments and gets its
        // own gml:id.
        startGml(w, GmlElements.CURVE_MEMBERS);
        for (ICurve curve : multiCurve)
        {
            writeCurve(w, curve, false, version);
        }
        w.writeEndElement();
        w.writeEndElement();
    }

    public void writeMultiPolygonGML2(final IXmlWriter w, final IMultiPolygon multiPolygon, final boolean writeSRSName)
            throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_POLYGON, multiPolygon.getCoordSys(), writeSRSName, false);
        for (IPolygon polygon : multiPolygon)
        {
            startGml(w, GmlElements.POLYGON_MEMBER);
            writePolygonGML2(w, polygon, false);
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    public void writeMultiPolygonGML3(final IXmlWriter w, final IMultiPolygon multiPolygon, final boolean writeSRSName,
            final GML3MinorVersions version) throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_POLYGON, multiPolygon.getCoordSys(), writeSRSName, true);
        // Unlike writeMultiSurface, each polygon gets its own polygonMember element, as in GML 2,
        // but its boundaries and ids follow GML 3.
        for (IPolygon polygon : multiPolygon)
        {
            startGml(w, GmlElements.POLYGON_MEMBER);
            writePolygonGML3(w, polygon, false, version);
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    public void writeMultiSurface(final IXmlWriter w, final IMultiPolygon multiPolygon, final boolean writeSRSName,
            final GML3MinorVersions version) throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_SURFACE, multiPolygon.getCoordSys(), writeSRSName, true);
        // All polygons share one surfaceMembers element, with no per-polygon member element.
        startGml(w, GmlElements.SURFACE_MEMBERS);
        for (IPolygon polygon : multiPolygon)
        {
            writePolygonGML3(w, polygon, false, version);
        }
        w.writeEndElement();
        w.writeEndElement();
    }

    public void writeMultiFeatureGeometryGML2(final IXmlWriter w, final IMultiFeatureGeometry multi, final boolean writeSRSName)
            throws XmlWriterException
    {
        startGeometry(w, GmlElements.MULTI_GEOMETRY, multi.getCoordSys(), writeSRSName, false);
        // Members go back through writeFeatureGeometryGML2, so a nested multi-geometry recurses
        // with the same rules and a legacy shape is converted there.
        for (IFeatureGeometry member : multi)
        {
            startGml(w, GmlElements.GEOMETRY_MEMBER);
            writeFeatureGeometryGML2(w, member, false);
            w.writeEndElement();
        }
        w.writeEndElement();
    }

    public void writeMultiFeatureGeometryGML3(final IXmlWriter w, final IMultiFeatureGeometry multi, final boolean writeSRSName)
            throws XmlWriterException
    {
        // The public form fixes GML_3_0_0, so its members write gml:coordinates, and points get
        // gml:id.
        writeMultiFeatureGeometryGML3(w, multi, writeSRSName, GML3MinorVersions.GML_3_0_0);
    }

    private void writeMultiFeatureGeometryGML3(final IXmlWriter w, final IMultiFeatureGeometry multi, final boolean writeSRSName,
            final GML3MinorVersions version)
    {
        startGeometry(w, GmlElements.MULTI_GEOMETRY, multi.getCoordSys(), writeSRSName, true);
        startGml(w, GmlElements.GEOMETRY_MEMBERS);
        for (IFeatureGeometry member : multi)
        {
            // The version given here reaches every member through writeFeatureGeometryGML3,
            // including members nested deeper.
            writeFeatureGeometryGML3(w, member, false, version);
        }
        w.writeEndElement();
        w.writeEndElement();
    }

    // ------------------------------------------------------------------ legacy shapes (mxp)

    public void writeRectangle(final IXmlWriter w, final IRectangle rect, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        startMxp(w, MxpElements.RECTANGLE);
        // The mxp element holds only the envelope, so any srsName lands on that envelope and not
        // on the mxp element.
        writeShapeEnvelope(w, rect, writeSRSName, version);
        w.writeEndElement();
    }

    public void writeEllipse(final IXmlWriter w, final ILegacyEllipse ellipse, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        startMxp(w, MxpElements.ELLIPSE);
        // Only the envelope of the rectangle that getRectangle returns goes into the element;
        // nothing else about the ellipse is written.
        writeShapeEnvelope(w, ellipse.getRectangle(), writeSRSName, version);
        w.writeEndElement();
    }

    /**
     * Both angles are written in the start angle's unit, the one the reader applies to both.
     */
    public void writeArc(final IXmlWriter w, final ILegacyArc arc, final boolean writeSRSName, final GML3MinorVersions version)
            throws XmlWriterException
    {
        startMxp(w, MxpElements.ARC);
        writeShapeEnvelope(w, arc.getRectangle(), writeSRSName, version);
        // A start of 90 degrees with an end of pi radians writes startAngle 90 and an endAngle of
        // about 180, both in degrees. A start in any other unit is first turned into degrees, and
        // the end then follows it.
        final Angle start = codedAngle(arc.getStartAngle());
        final Angle end = arc.getEndAngle();
        writeAngle(w, start, MxpElements.START_ANGLE);
        writeAngle(w, new Angle(AngularUnit.convert(end.getValue(), end.getUnit(), start.getUnit()), start.getUnit()), MxpElements.END_ANGLE);
        w.writeEndElement();
    }

    /**
     * The mxp element has one corner radius: the x radius is written.
     */
    public void writeRoundedRect(final IXmlWriter w, final ILegacyRoundedRectangle roundedRect, final boolean writeSRSName,
            final GML3MinorVersions version) throws XmlWriterException
    {
        startMxp(w, MxpElements.ROUNDED_RECT);
        writeShapeEnvelope(w, roundedRect.getRectangle(), writeSRSName, version);
        // A null radius leaves the element without a cornerRadius, because writePaperLength writes
        // nothing for null.
        writePaperLength(w, roundedRect.getXRadius(), MxpElements.CORNER_RADIUS);
        w.writeEndElement();
    }

    // The reader takes the srsName of a legacy shape from its envelope, so an srsName goes there.
    private void writeShapeEnvelope(final IXmlWriter w, final IRectangle rect, final boolean writeSRSName, final GML3MinorVersions version)
    {
        // The rectangle's corners and spatial info are copied into a new Envelope so writeEnvelope
        // can be reused. For an empty envelope nothing is written, and the mxp element stays
        // without content.
        writeEnvelope(w, new Envelope(rect.getLowerLeft(), rect.getUpperRight(), rect.getSpatialInfo()), writeSRSName, version);
    }

    /**
     * Writes <code>&lt;mxp:element uom="mapinfo:length ..."&gt;value&lt;/mxp:element&gt;</code>;
     * nothing for a null length.
     */
    public void writePaperLength(final IXmlWriter w, final PaperLength length, final String element) throws XmlWriterException
    {
        if (length == null)
        {
            return;
        }
        startMxp(w, element);
        // The uom is MapInfoCodespaceHandler's text for the unit. The value goes through
        // XmlConvert rather than number(), so its notation follows XmlConvert.
        w.writeAttributeString(MxpAttributes.UOM, MapInfoCodespaceHandler.toString(length.getUnit()));
        w.writeString(XmlConvert.toString(length.getValue()));
        w.writeEndElement();
    }

    /**
     * Writes <code>&lt;mxp:element uom="mapinfo:angle ..."&gt;value&lt;/mxp:element&gt;</code> in
     * degrees or radians (other units are converted to degrees); nothing for a null angle.
     */
    public void writeAngle(final IXmlWriter w, final Angle angle, final String element) throws XmlWriterException
    {
        if (angle == null)
        {
            return;
        }
        // The conversion comes first, so the uom can only name degrees or radians.
        final Angle coded = codedAngle(angle);
        startMxp(w, element);
        w.writeAttributeString(MxpAttributes.UOM, MapInfoCodespaceHandler.toString(coded.getUnit()));
        w.writeString(XmlConvert.toString(coded.getValue()));
        w.writeEndElement();
    }

    // The angle in a unit the mapinfo:angle code space names.
    private static Angle codedAngle(final Angle angle)
    {
        // Degrees and radians return the same instance unchanged, so they gain no conversion
        // rounding. Every other unit goes through AngularUnit.convert into degrees.
        if (angle.getUnit() == AngularUnit.DEGREE || angle.getUnit() == AngularUnit.RADIAN)
        {
            return angle;
        }
        return new Angle(AngularUnit.convert(angle.getValue(), angle.getUnit(), AngularUnit.DEGREE), AngularUnit.DEGREE);
    }

    // ------------------------------------------------------------------ elements and coordinates

    private void startGml(final IXmlWriter w, final String element)
    {
        // Every GML element uses the default gml prefix with the configured namespace; a custom
        // gmlNamespace changes the URI but not the prefix.
        w.writeStartElement(GmlAttributes.DEFAULT_GML_PREFIX, element, m_gmlNamespace);
    }

    private void writeGml(final IXmlWriter w, final String element, final String value)
    {
        w.writeElementString(GmlAttributes.DEFAULT_GML_PREFIX, element, m_gmlNamespace, value);
    }

    private static void startMxp(final IXmlWriter w, final String element)
    {
        // mxp elements use the fixed MXP_NAMESPACE whatever GML namespace was configured.
        w.writeStartElement(MxpAttributes.MXP, element, MXP_NAMESPACE);
    }

    // Starts a geometry element: its gml:id (GML 3) and srsName.
    private void startGeometry(final IXmlWriter w, final String element, final CoordSys coordSys, final boolean writeSRSName,
            final boolean gml3)
    {
        startGml(w, element);
        if (gml3)
        {
            // The id is written while the start tag is still open, before srsName and before any
            // child element.
            m_idWriter.writeIdAttribute(w, m_idName);
        }
        writeSrsName(w, coordSys, writeSRSName);
    }

    private void writeSrsName(final IXmlWriter w, final CoordSys coordSys, final boolean writeSRSName)
    {
        // A null coordinate system writes no srsName even when one is asked for.
        if (writeSRSName && coordSys != null)
        {
            w.writeAttributeString(GmlAttributes.SRS_NAME, m_format.format(coordSys));
        }
    }

    // GML 2 (no version) and GML 3.0.0 write gml:coordinates; later versions pos and posList.
    private static boolean usesCoordinates(final GML3MinorVersions version)
    {
        // Null and GML_3_0_0 give true, and any other version gives false.
        return version == null || version == GML3MinorVersions.GML_3_0_0;
    }

    private void writePosition(final IXmlWriter w, final DirectPosition dp, final CoordSys coordSys, final GML3MinorVersions version)
    {
        if (usesCoordinates(version))
        {
            writeGml(w, GmlElements.COORDINATES, tuple(dp));
        }
        else
        {
            // Only the pos path honours YX order; gml:coordinates always writes x first.
            writeGml(w, GmlElements.POS, pos(dp, YxOrder.isYxOrder(coordSys)));
        }
    }

    private void writePositions(final IXmlWriter w, final IDirectPositionList dpl, final CoordSys coordSys, final GML3MinorVersions version,
            final boolean closed)
    {
        if (usesCoordinates(version))
        {
            writeCoordinates(w, dpl, closed);
            return;
        }
        // The axis order is decided once per list from the coordinate system, and one
        // DirectPosition is passed to every getDirectPosition call.
        final boolean yx = YxOrder.isYxOrder(coordSys);
        final StringBuilder text = new StringBuilder();
        final DirectPosition dp = new DirectPosition();
        // posList carries two numbers per position, so z values are dropped here, unlike in
        // gml:coordinates.
        for (int i = 0; i < dpl.size(); i++)
        {
            if (i > 0)
            {
                text.append(' ');
            }
            text.append(pos(dpl.getDirectPosition(i, dp), yx));
        }
        // The ring (0,0) (1,0) (1,1) becomes "0 0 1 0 1 1 0 0". If the list already ends with
        // (0,0), nothing is appended.
        if (closed && needsClosing(dpl))
        {
            text.append(' ').append(pos(dpl.getDirectPosition(0, dp), yx));
        }
        writeGml(w, GmlElements.POS_LIST, text.toString());
    }

    /**
     * Positions are separated by single spaces and the numbers of a position by commas. A closed
     * triangle gives "0,0 1,0 1,1 0,0", with a third number wherever z is set.
     */
    private void writeCoordinates(final IXmlWriter w, final IDirectPositionList dpl, final boolean closed)
    {
        final StringBuilder text = new StringBuilder();
        final DirectPosition dp = new DirectPosition();
        for (int i = 0; i < dpl.size(); i++)
        {
            if (i > 0)
            {
                text.append(' ');
            }
            text.append(tuple(dpl.getDirectPosition(i, dp)));
        }
        if (closed && needsClosing(dpl))
        {
            text.append(' ').append(tuple(dpl.getDirectPosition(0, dp)));
        }
        writeGml(w, GmlElements.COORDINATES, text.toString());
    }

    // GML rings repeat their first position at the end.
    private static boolean needsClosing(final IDirectPositionList dpl)
    {
        // Lists with fewer than two positions are left as they are.
        if (dpl.size() < 2)
        {
            return false;
        }
        final DirectPosition first = dpl.getDirectPosition(0, new DirectPosition());
        final DirectPosition last = dpl.getDirectPosition(dpl.size() - 1, new DirectPosition());
        // Only x and y are compared, so ends that differ only in z count as closed.
        return first.getX() != last.getX() || first.getY() != last.getY();
    }

    // "x,y" or "x,y,z" for gml:coordinates (default separators).
    private static String tuple(final DirectPosition dp)
    {
        // Each number goes through number(), so 1.0 appears as "1". z is added only when the
        // position has it set.
        final StringBuilder text = new StringBuilder().append(number(dp.getX())).append(',').append(number(dp.getY()));
        if (dp.zSet())
        {
            text.append(',').append(number(dp.getZ()));
        }
        return text.toString();
    }

    // "x y", or "y x" in YX axis order, for gml:pos and its kin.
    private static String pos(final DirectPosition dp, final boolean yx)
    {
        // x=5 and y=50 give "5 50", or "50 5" when yx is true.
        return yx ? number(dp.getY()) + ' ' + number(dp.getX()) : number(dp.getX()) + ' ' + number(dp.getY());
    }

    // Plain decimal notation: the reader parses no exponents.
    private static String number(final double value)
    {
        // BigDecimal.valueOf takes the decimal form of Double.toString, so 0.1 stays "0.1".
        // stripTrailingZeros turns 2.50 into 2.5, and toPlainString writes 1.0E7 as "10000000". A
        // NaN or infinite value makes BigDecimal.valueOf throw NumberFormatException.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
