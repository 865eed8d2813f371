package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyArc;
import com.zalberio.midev.geometry.ILegacyEllipse;
import com.zalberio.midev.geometry.ILegacyRoundedRectangle;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRectangle;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterException;

/**
 * Publishes GML 3.* geometry fragments.
 * <p>
 * Example publish:
 * <code>writeFeatureGeometry(xmlWriter, fg)</code>
 * <p>
 * Resulting fragment: <code>
 * &lt;gml:MultiPoint srsName="MIFMT:8">
 *    &lt;gml:pointMember>
 *       &lt;gml:Point>
 *          &lt;gml:coordinates>6472.63,2383.61&lt;/gml:coordinates>
 *       &lt;/gml:Point>
 *    &lt;/gml:pointMember>
 * &lt;/gml:MultiPoint>
 * </code>
 * Supported objects:
 * <ul>Point</ul>
 * <ul>Curve (from Point[])</ul>
 * <ul>Ring</ul>
 * <ul>MultiPoint</ul>
 * <ul>MultiCurve</ul>
 * <ul>MultiSurface (from MultiPolygon)</ul>
 * <ul>Surface (from Polygon)</ul>
 *  
 */
public class Gml3GeometryWriter {

    /**
     * Every public method delegates to this shared writer. Most fix the version to GML_3_0_0; only
     * the feature geometry, envelope and boundedBy methods let the caller choose it.
     */
    private final GmlGeometryWriter m_writer;
    
    /**
     * Creates new instance using default CoordSys formatter {@link DefaultCoordSysFormat}
     * and the specified <code>idWriter</code>.
     * 
     * @param idWriter The id writer
     */
    public Gml3GeometryWriter(final IGmlIdWriter idWriter) {
        // Unlike Gml2GeometryWriter, the caller supplies the id writer; the formatter and
        // namespace are left to GmlGeometryWriter's defaults.
        m_writer = new GmlGeometryWriter(idWriter);
    }
    
    /**
     *  Creates new instance using specified formatter, namespace and id writer.
     * @param format Formatter responsible of coordinate system conversion from 
     * <code>CoordSys</code> to the representation in resulting GML document. 
     * <code>format(coordSys)</code> will be used.
     * @param gmlDefaultNamespace writer will use as root attribute value of 'xmlns' and 
     * prefix for elements.
     * @param idWriter see <code>IGmlIdWriter</code> javadoc
     */
    public Gml3GeometryWriter(final ICoordSysFormat format, final String gmlDefaultNamespace, 
            final IGmlIdWriter idWriter) {
        // The namespace is given by the caller, so GML 3.2 output can use GML_3_2_NAMESPACE_URI
        // while earlier versions use GML_NAMESPACE_URI.
        m_writer = new GmlGeometryWriter(format, gmlDefaultNamespace, idWriter);
    }

    /**
     * Writes the feature geometry, included by IFeatureGeometryCollection. 
     * The resulting fragment: <code>
     * &lt;gml:MultiPoint>
     *    &lt;gml:pointMembers>
     *       &lt;gml:Point>
     *       ...
     *       &lt;/gml:Point>
     *       ...      
     *    &lt;/gml:pointMembers>
     * &lt;/gml:MultiPoint>
     * &lt;gml:MultiCurve>
     *    &lt;gml:curveMembers>
     *       &lt;gml:LineString>
     *       ...
     *       &lt;/gml:LineString>
     *       ...      
     *    &lt;/gml:curveMembers>
     * &lt;/gml:MultiCurve>
     * &lt;gml:MultiSurface>
     *    &lt;gml:surfaceMembers>
     *       &lt;gml:Polygon>
     *       ...
     *       &lt;/gml:Polygon>
     *       ...      
     *    &lt;/gml:surfaceMembers>
     * &lt;/gml:MultiSurface>
     * </code>
     * 
     * @param xmlWriter The xml writer
     * @param featureGeometry The feature geometry
     * @param writeSRSName if this is true, a srsName for this feature geometry will be generated
     * @param minorVersion If not <code>null</code>, it's used to validate that the 
     * feature geometry is encodable in this <code>minorVersion</code>
     * @throws XmlWriterException Thrown if the <code>featureGeometry</code> cannot be written
     */
    public void writeFeatureGeometry(final IXmlWriter xmlWriter, final IFeatureGeometry featureGeometry, 
            final boolean writeSRSName, final GML3MinorVersions minorVersion) throws XmlWriterException {
        // minorVersion is passed through as given, including null.
        m_writer.writeFeatureGeometryGML3(xmlWriter, featureGeometry, writeSRSName, minorVersion);
    }

    /**
     * Writes the feature geometry, included by IFeatureGeometryCollection. 
     * The resulting fragment: <code>
     * &lt;gml:MultiPoint>
     *    &lt;gml:pointMembers>
     *       &lt;gml:Point>
     *       ...
     *       &lt;/gml:Point>
     *       ...      
     *    &lt;/gml:pointMembers>
     * &lt;/gml:MultiPoint>
     * &lt;gml:MultiCurve>
     *    &lt;gml:curveMembers>
     *       &lt;gml:LineString>
     *       ...
     *       &lt;/gml:LineString>
     *       ...      
     *    &lt;/gml:curveMembers>
     * &lt;/gml:MultiCurve>
     * &lt;gml:MultiSurface>
     *    &lt;gml:surfaceMembers>
     *       &lt;gml:Polygon>
     *       ...
     *       &lt;/gml:Polygon>
     *       ...      
     *    &lt;/gml:surfaceMembers>
     * &lt;/gml:MultiSurface>
     * </code>
     * 
     * @param xmlWriter The xml writer
     * @param featureGeometry The feature geometry
     * @param minorVersion If not <code>null</code>, it's used to validate that the 
     * feature geometry is encodable in this <code>minorVersion</code>
     * @throws XmlWriterException Thrown if the <code>featureGeometry</code> cannot be written
     */
    public void writeFeatureGeometry(final IXmlWriter xmlWriter, final IFeatureGeometry featureGeometry,
            final GML3MinorVersions minorVersion) throws XmlWriterException {
        // This overload always asks for an srsName on the outer geometry.
        m_writer.writeFeatureGeometryGML3(xmlWriter, featureGeometry, true, minorVersion);
    }
    
    /**
     * Writes the Point element of GML. For example:
     * 
     * <code>&lt;gml:Point><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>130.959726 35.622557&lt;/gml:coordinates><br/>
     * &lt;/gml:Point></code>
     * 
     * @param xmlWriter The xml writer
     * @param point The point geometry to write
     * @throws XmlWriterException Thrown if the <code>point</code> cannot be written
     */
    public void writePoint(final IXmlWriter xmlWriter, final IPoint point) throws XmlWriterException {
        // The version is fixed to GML_3_0_0, the lowest declared version; callers cannot pick
        // another one for a single point.
        m_writer.writePoint(xmlWriter, point, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Writes the LinearRing element of GML. For example:
     * 
     * <code>&lt;LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:posList>126,32,126,32.1,126.2,32.1,129,35,127,33,127,31,127,31.3,126.7,31.3,126,32&lt;/gml:posList><br/>
     * &lt;/LinearRing></code>
     * 
     * @param xmlWriter The xml writer
     * @param ring The ring geometry to write
     * @throws XmlWriterException Thrown if the <code>ring</code> cannot be written
     */
    public void writeLinearRing(final IXmlWriter xmlWriter, final IRing ring) throws XmlWriterException {
        // No version argument is passed; this is the same call Gml2GeometryWriter.writeLinearRing
        // makes.
        m_writer.writeLinearRing(xmlWriter, ring, true);
    }
    
    /**
     * Writes the Polygon element of GML. For example:
     * 
     * <code>&lt;Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:posList>10,20.1,30&lt;/gml:posList><br/>
     * &lt;/gml:LinearRing><br/>
     * &lt;/gml:exterior><br/>
     * &nbsp;&nbsp; &lt;interior><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:posList>11,21.1,31&lt;/gml:posList><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&lt;/interior><br/>
     * &lt;/Polygon></code>
     * 
     * @param xmlWriter The xml writer
     * @param polygon The polygon to be written
     * @throws XmlWriterException Thrown if the <code>polygon</code> cannot be written
     */
    public void writePolygon(final IXmlWriter xmlWriter, final IPolygon polygon) throws XmlWriterException {
        // This uses the GML3 polygon method fixed to GML_3_0_0, unlike writeFeatureGeometry, which
        // accepts any version.
        m_writer.writePolygonGML3(xmlWriter, polygon, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Writes the Envelope of GML3. For example:
     * 
     * <code>&lt;Envelope srsName="WGS84(DD)"><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;lowerCorner>20 30&lt;/lowerCorner><br/>
     * &lt;upperCorner>100 200&lt;/upperCorner>
     * &lt;/Envelope></code>
     * 
     * @param xmlWriter The xml writer
     * @param envelope The envelope geometry to write
     * @param minorVersion Not <code>null</code> - filter to skip unexpressible envelopes
     * @throws XmlWriterException Thrown if the <code>envelope</code> cannot be written
     */
    public void writeEnvelope(final IXmlWriter xmlWriter, final Envelope envelope, final GML3MinorVersions minorVersion) 
            throws XmlWriterException {
        // The caller's minorVersion decides whether the envelope can be expressed; the javadoc
        // requires it to be non-null.
        m_writer.writeEnvelope(xmlWriter, envelope, true, minorVersion);
    }
    
    /**
     * Writes envelope-described <boundedBy> element.
     * 
     * @param xmlWriter Destination writer for the GML content
     * @param env the envelope to write
     * @param minorVersion Not <code>null</code> - filter to skip unexpressible envelopes
     * @throws XmlWriterException Thrown if the <code>envelope</code> cannot be written
     */
    public void writeBoundedBy(final IXmlWriter xmlWriter, final Envelope env, final GML3MinorVersions minorVersion) 
            throws XmlWriterException {
        // The bound is written as an ENVELOPE element with the caller's version; the GML2 writer
        // passes BOX and null.
        m_writer.writeBoundedBy(xmlWriter, env, true, GmlElements.ENVELOPE, minorVersion);
    }
    
    /**
     * Writes the MultiPoints element of GML. For example:
     * 
     * <code>&lt;gml:MultiPoint><br/>
     * &nbsp;&nbsp;&lt;gml:pointMember><br/>
     * &nbsp;&nbsp;&lt;gml:Point>&lt;gml:coordinates>126,31&lt;/gml:coordinated>&lt;/gml:Point><br/>
     * &nbsp;&nbsp;&lt;/gml:pointMember><br/>
     * &nbsp;&nbsp;&lt;gml:pointMember><br/>
     * &nbsp;&nbsp;&lt;gml:Point>&lt;gml:coordinates>87,53&lt;/gml:coordinated>&lt;/gml:Point><br/>
     * &nbsp;&nbsp;&lt;/gml:pointMember><br/>
     * ...<br/>
     * &lt;/gml:MultiPoint></code>
     * 
     * @param xmlWriter The xml writer
     * @param multiPoints The multiPoints geometry to write
     * @throws XmlWriterException Thrown if the <code>multiPoints</code> cannot be written
     */
    public void writeMultiPoint(final IXmlWriter xmlWriter, final IMultiPoint multiPoints) throws XmlWriterException {
        // The version is fixed to GML_3_0_0, the same as the other single-geometry methods here.
        m_writer.writeMultiPointGML3(xmlWriter, multiPoints, true, GML3MinorVersions.GML_3_0_0);
    }

    /**
     * Writes a MultiPolygon element
     * 
     * <code>&lt;MultiPolygon><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:polygonMember><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:posList>10,20.1,30&lt;/gml:posList><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:posList>11,21.1,31&lt;/gml:posList><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:polygonMember><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:polygonMember><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:posList>12,22.1,32&lt;/gml:posList><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:interior><br/> &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:posList>13,23.1,33&lt;/gml:posList><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:polygonMember><br/>
     * &lt;/gml:MultiPolygon></code>
     * 
     * @param xmlWriter The xml writer
     * @param multiPolygon The multiPolygon geometry to write
     * @throws XmlWriterException Thrown
     */
    public void writeMultiPolygon(final IXmlWriter xmlWriter, final IMultiPolygon multiPolygon) throws XmlWriterException {
        // This writes the MultiPolygon element; writeMultiSurface takes the same input and writes
        // MultiSurface.
        m_writer.writeMultiPolygonGML3(xmlWriter, multiPolygon, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Writes Curve geometry. It is required more primitive GM_Curve geometry then the LineString
     * (GM_Arc, GM_Circle, GM_Ring).
     * 
     * @param xmlWriter The xml writer
     * @param curve The curve
     * @throws XmlWriterException Thrown
     */
    public void writeCurve(final IXmlWriter xmlWriter, final ICurve curve) throws XmlWriterException {
        // Fixed to GML_3_0_0 like the other curve, ring-shaped and legacy shape methods that take
        // a version.
        m_writer.writeCurve(xmlWriter, curve, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Writes <code>ring</code> geometry, including the case of implemented with ILineString object,
     * to <code>xmlWriter</code> as <code>Ring</code> element.
     * 
     * @param xmlWriter Output of GML publisher
     * @param ring The ring
     * @throws XmlWriterException Thrown
     */
    public void writeRing(final IXmlWriter xmlWriter, final IRing ring) throws XmlWriterException {
        // writeRing takes no version argument, unlike writeCurve.
        m_writer.writeRing(xmlWriter, ring, true);
    }
    
    /**
     * Writes <code>multiCurve</code> geometry to <code>xmlWriter</code> 
     * as <code>MultiCurve</code> element.
     * 
     * @param xmlWriter The xml writer
     * @param multiCurve The multiCurve
     * @throws XmlWriterException Thrown
     */
    public void writeMultiCurve(final IXmlWriter xmlWriter, final IMultiCurve multiCurve) throws XmlWriterException {
        // Fixed to GML_3_0_0; the GML2 writer writes the same input as MultiLineString.
        m_writer.writeMultiCurve(xmlWriter, multiCurve, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Writes <code>multiPolygon</code> geometry object to <code>xmlWriter</code> 
     * as <code>MultiSurface</code>.
     * 
     * @param xmlWriter The xml writer
     * @param multiPolygon The multiPolygon
     * <code>gml</code> prefix already declared.
     * @throws XmlWriterException Thrown
     */
    public void writeMultiSurface(final IXmlWriter xmlWriter, final IMultiPolygon multiPolygon) throws XmlWriterException {
        // The same IMultiPolygon input as writeMultiPolygon, written as MultiSurface.
        m_writer.writeMultiSurface(xmlWriter, multiPolygon, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Writes <code>multiGeom</code> to <code>xmlWriter</code> by elements:
     * MultiGeometry, MultiPoint, MultiCurve, MultiSurface.
     * 
     * @param xmlWriter The xml writer
     * @param multiGeom The multi feature geometry
     * @throws XmlWriterException Thrown
     */
    public void writeMultiFeatureGeometry(final IXmlWriter xmlWriter, final IMultiFeatureGeometry multiGeom) 
            throws XmlWriterException {
        // No version argument is passed here, although writeFeatureGeometry accepts one.
        m_writer.writeMultiFeatureGeometryGML3(xmlWriter, multiGeom, true);
    }
    
    /**
     * Write a Rectangle <code>rect</code> element to <code>xmlWriter</code> publisher. 
     * @param xmlWriter Output of GML publisher
     * @param rect The rectangle
     * exterior boundary ring coordinates (namely, <code>gml:coord</code> <code>gml:X</code>
     * and <code>gml:Y</code> tags).
     * @throws XmlWriterException Thrown
     */
    public void writeRectangle(final IXmlWriter xmlWriter, final IRectangle rect) 
            throws XmlWriterException {
        // The rectangle is written with the version fixed to GML_3_0_0, as for every legacy shape
        // below.
        m_writer.writeRectangle(xmlWriter, rect, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Write a Ellipse <code>ellipse</code> element to <code>xmlWriter</code> publisher. 
     * @param xmlWriter Output of GML publisher
     * @param ellipse The ellipse
     * exterior boundary ring coordinates (namely, <code>gml:coord</code> <code>gml:X</code>
     * and <code>gml:Y</code> tags).
     * @throws XmlWriterException Thrown
     */
    public void writeEllipse(final IXmlWriter xmlWriter, final ILegacyEllipse ellipse) 
            throws XmlWriterException {
        // Fixed to GML_3_0_0.
        m_writer.writeEllipse(xmlWriter, ellipse, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Write a Arc <code>arc</code> element to <code>xmlWriter</code> publisher. 
     * @param xmlWriter Output of GML publisher
     * @param arc The arc
     * exterior boundary ring coordinates (namely, <code>gml:coord</code> <code>gml:X</code>
     * and <code>gml:Y</code> tags).
     * @throws XmlWriterException Thrown
     */
    public void writeArc(final IXmlWriter xmlWriter, final ILegacyArc arc) 
            throws XmlWriterException {
        // Fixed to GML_3_0_0.
        m_writer.writeArc(xmlWriter, arc, true, GML3MinorVersions.GML_3_0_0);
    }
    
    /**
     * Write a Rounded Rectangle <code>roundedRect</code> element to <code>xmlWriter</code> publisher. 
     * @param xmlWriter Output of GML publisher
     * @param roundedRect The Round Rectangle
     * exterior boundary ring coordinates (namely, <code>gml:coord</code> <code>gml:X</code>
     * and <code>gml:Y</code> tags).
     * @throws XmlWriterException Thrown
     */
    public void writeRoundedRect(final IXmlWriter xmlWriter, final ILegacyRoundedRectangle roundedRect) 
            throws XmlWriterException{
        // Fixed to GML_3_0_0.
        m_writer.writeRoundedRect(xmlWriter, roundedRect, true, GML3MinorVersions.GML_3_0_0);
    }
}
