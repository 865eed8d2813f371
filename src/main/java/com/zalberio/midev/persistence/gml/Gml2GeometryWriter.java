package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILineString;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterException;

/**
 * Publishes GML 2.1.2 geometry fragments.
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
 * <ul>LineString (from Point[])</ul>
 * <ul>LinearRing (from Ring)</ul>
 * <ul>Polygon</ul>
 * <ul>MultiPoint</ul>
 * <ul>MultiLineString (from MultiCurve)</ul>
 * <ul>MultiPolygon</ul>
 * Curves are converted to arrays of Points, therefore there is no loss of
 * information included in generated GML document but resulting GML 
 * geometry has different type: <code>&lt;LineString></code>, e.g.
 * <code>
 * &lt;gml:LineString srsName="MIFMT:8">
 *     &lt;coordinates>
 *     :
 *  &lt;/coordinates>
 * &lt;/gml:LineString>
 * </code>
 */
public class Gml2GeometryWriter
{
    /**
     * Every public method delegates to this shared writer. GML2 output is chosen by the GML2-named
     * methods, or by a null minor version where the method takes one.
     */
    private final GmlGeometryWriter m_writer;
    
    /**
     * Creates new instance using default CoordSys formatter {@link DefaultCoordSysFormat}.
     */
    public Gml2GeometryWriter()
    {
        // Both constructors pass a NoIdWriter, so id handling is the same whichever formatter is
        // used.
        m_writer = new GmlGeometryWriter(new NoIdWriter());
    }
    
    /**
     * Creates new instance.
     * 
     * @param format Formatter responsible of coordinate system conversion from 
     * {@link com.zalberio.midev.coordsys.CoordSys} to the representation in
     * resulting GML document. <code>format(coordSys)</code> will be used.
     */
    public Gml2GeometryWriter(final ICoordSysFormat format)
    {
        // The namespace is fixed to GML_NAMESPACE_URI, never the 3.2 namespace. Only the
        // coordinate system formatter can be chosen.
        m_writer = new GmlGeometryWriter(format, GmlAttributes.GML_NAMESPACE_URI, new NoIdWriter());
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
     * @throws XmlWriterException Thrown if the <code>featureGeometry</code> cannot be written
     */
    public void writeFeatureGeometry(final IXmlWriter xmlWriter, final IFeatureGeometry featureGeometry) throws XmlWriterException
    {
        // This overload always asks for an srsName on the outer geometry.
        m_writer.writeFeatureGeometryGML2(xmlWriter, featureGeometry, true);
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
     * @throws XmlWriterException Thrown if the <code>featureGeometry</code> cannot be written
     */
    public void writeFeatureGeometry(final IXmlWriter xmlWriter, final IFeatureGeometry featureGeometry, final boolean writeSRSName)
            throws XmlWriterException
    {
        // writeSRSName is passed through unchanged; false leaves the srsName choice off for this
        // geometry.
        m_writer.writeFeatureGeometryGML2(xmlWriter, featureGeometry, writeSRSName);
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
    public void writePoint(final IXmlWriter xmlWriter, final IPoint point) throws XmlWriterException
    {
        // The null minor version means no GML3 version is applied. The third argument true is the
        // same srsName flag as in writeFeatureGeometry.
        m_writer.writePoint(xmlWriter, point, true, null);
    }

    /**
     * Writes the LineString element of GML. For example:
     * 
     * <code>&lt;LineString><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>6472.63,2383.61 &nbsp;..... 6480.91,2396.23&lt;/gml:coordinates><br/>
     * &lt;/LineString></code>
     * 
     * @param xmlWriter The xml writer
     * @param curve The curve geometry to write
     * @throws XmlWriterException Thrown if the <code>curve</code> cannot be written
     */
    public void writeLineString(final IXmlWriter xmlWriter, final ILineString curve) throws XmlWriterException
    {
        // No GML2-specific method or version argument is used. Gml3GeometryWriter has no line
        // string method of its own, so this is the only caller shown.
        m_writer.writeLineString(xmlWriter, curve, true);
    }

    /**
     * Writes the LinearRing element of GML. For example:
     * 
     * <code>&lt;LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>126,32,126,32.1,126.2,32.1,129,35,127,33,127,31,127,31.3,126.7,31.3,126,32 &lt;/gml:coordinates><br/>
     * &lt;/LinearRing></code>
     * 
     * @param xmlWriter The xml writer
     * @param ring The ring geometry to write
     * @throws XmlWriterException Thrown if the <code>ring</code> cannot be written
     */
    public void writeLinearRing(final IXmlWriter xmlWriter, final IRing ring) throws XmlWriterException
    {
        // This is the same call Gml3GeometryWriter.writeLinearRing makes, so both writers produce
        // the same ring output.
        m_writer.writeLinearRing(xmlWriter, ring, true);
    }

    /**
     * Writes the Polygon element of GML. For example:
     * 
     * <code>&lt;Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:outerBoundaryIs><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>10,20.1,30&lt;/gml:coordinates><br/>
     * &lt;/gml:LinearRing><br/>
     * &lt;/gml:outerBoundaryIs><br/>
     * &nbsp;&nbsp; &lt;innerBoundaryIs><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>11,21.1,31&lt;/gml:coordinates><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&lt;/innerBoundaryIs><br/>
     * &lt;/Polygon></code>
     * 
     * @param xmlWriter The xml writer
     * @param polygon The polygon to be written
     * @throws XmlWriterException Thrown if the <code>polygon</code> cannot be written
     */
    public void writePolygon(final IXmlWriter xmlWriter, final IPolygon polygon) throws XmlWriterException
    {
        // This uses the GML2 polygon method; writePolygonGML3 is its GML3 counterpart and takes a
        // minor version.
        m_writer.writePolygonGML2(xmlWriter, polygon, true);
    }

    /**
     * Writes the Envelope of GML2. For example:
     * 
     * <code>&lt;gml:Box srsName="WGS84(DD)"><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>20,30 100,200&lt;/gml:coordinates><br/>
     * &lt;/gml:Box></code>
     * 
     * @param xmlWriter The xml writer
     * @param envelope The envelope geometry to write
     * @throws XmlWriterException Thrown if the <code>envelope</code> cannot be written
     */
    public void writeBox(final IXmlWriter xmlWriter, final Envelope envelope) throws XmlWriterException
    {
        // GML2 envelopes are written as Box; Gml3GeometryWriter writes Envelope through
        // writeEnvelope instead.
        m_writer.writeBox(xmlWriter, envelope, true);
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
    public void writeMultiPoint(final IXmlWriter xmlWriter, final IMultiPoint multiPoints) throws XmlWriterException
    {
        // This uses the GML2 variant with no version argument; the GML3 writer calls
        // writeMultiPointGML3 with GML_3_0_0.
        m_writer.writeMultiPointGML2(xmlWriter, multiPoints, true);
    }

    /**
     * Writes the MultiLineString element of GML requiring furthermore namespace
     * 
     * <p>For example <code>MultiLineString</code> element in <code>gml</code> namespace:
     * <pre><code>&lt;gml:MultiLineString srsName="wgs84"><br/>
     * &nbsp;&nbsp;&lt;gml:lineStringMember><br/>
     * &nbsp;&nbsp;&nbsp;<code>&lt;LineString></code><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;<code>&lt;gml:coordinates></code><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;6472.63,2383.61 ... 6480.91,2396.23<br/>
     * &nbsp;&nbsp;&nbsp;<code>&lt;/gml:coordinates></code><br/>
     * &nbsp;&nbsp;<code>&lt;/LineString></code><br/>
     * &nbsp;<code>&lt;gml:lineStringMember></code><br/>
     * <code>&lt;/gml:MultiLineString></code></code></pre>
     * </p>
     * 
     * @param xmlWriter The xml writer
     * @param multiCurve The multiCurve geometry to write
     * @throws XmlWriterException Thrown if the <code>multiCurve</code> cannot be written
     */
    public void writeMultiLineString(final IXmlWriter xmlWriter, final IMultiCurve multiCurve) throws XmlWriterException
    {
        // This is the GML2 MultiLineString form. The GML3 writer writes multi curves through
        // writeMultiCurve instead.
        m_writer.writeMultiLineString(xmlWriter, multiCurve, true);
    }

    /**
     * Writes a MultiPolygon element
     * 
     * <code>&lt;gml:MultiPolygon><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:polygonMember><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:coordinates>10,20.1,30&lt;/gml:coordinates><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>11,21.1,31&lt;/gml:coordinates><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:Polygon><br/>
     * &nbsp;&nbsp;&lt;/gml:polygonMember><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:polygonMember><br/>
     * &nbsp;&nbsp;&nbsp;&lt;gml:Polygon><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:coordinates>12,22.1,32&lt;/gml:coordinates><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:exterior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; &lt;gml:coordinates>13,23.1,33&lt;/gml:coordinates><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:LinearRing><br/>
     * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/gml:interior><br/>
     * &nbsp;&nbsp;&nbsp;&lt;/gml:Polygon><br/>
     * &nbsp;&nbsp;&lt;/gml:polygonMember><br/>
     * &lt;/gml:MultiPolygon></code>
     * 
     * @param xmlWriter The xml writer
     * @param multiPolygon The multiPolygon geometry to write
     * @throws XmlWriterException Thrown if the <code>multiPolygon</code> cannot be written
     */
    public void writeMultiPolygon(final IXmlWriter xmlWriter, final IMultiPolygon multiPolygon) throws XmlWriterException
    {
        // This uses the GML2 variant; the GML3 writer uses writeMultiPolygonGML3 with GML_3_0_0.
        m_writer.writeMultiPolygonGML2(xmlWriter, multiPolygon, true);
    }
    
    /**
     * Writes <code>multiFeatureGeometry</code> to <code>xmlWriter</code> as GML2.
     * 
     * @param xmlWriter The xml writer
     * @param multiFeatureGeometry The multiFeatureGeometry to be written
     * @throws XmlWriterException Thrown if the <code>multiFeatureGeometry</code> cannot be written
     */
    public void writeMultiFeatureGeometry(final IXmlWriter xmlWriter, final IMultiFeatureGeometry multiFeatureGeometry) 
            throws XmlWriterException
    {
        // Each member is written through the GML2 methods, with an srsName requested on the outer
        // element.
        m_writer.writeMultiFeatureGeometryGML2(xmlWriter, multiFeatureGeometry, true);
    }
    
    /**
     * Writes envelope-described <boundedBy> element.
     * 
     * @param xmlWriter Destination writer for the GML content
     * @param env the envelope to write
     * @throws XmlWriterException Thrown if the <code>envelope</code> cannot be written
     */
    public void writeBoundedBy(final IXmlWriter xmlWriter, final Envelope env) throws XmlWriterException
    {
        // The bound is written as a BOX element with no minor version; the GML3 writer passes
        // ENVELOPE together with a version.
        m_writer.writeBoundedBy(xmlWriter, env, true, GmlElements.BOX, null);
    }
}
