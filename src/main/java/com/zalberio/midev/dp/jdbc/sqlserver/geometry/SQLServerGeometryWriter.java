package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

import com.google.common.io.LittleEndianDataOutputStream;
import com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataAccessException;
import com.zalberio.midev.dp.jdbc.sqlserver.SQLServerDataProviderUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.Rectangle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

/**
 * Writes an IFeatureGeometry to a byte array in the MS SQL Server format. At the moment this is only a subset of 
 * the full feature geometry range with the following geometries supported:
 * <ul>
 * <li>IPoint</li>
 * <li>IMultiPoint</li>
 * <li>IMultiCurve</li>
 * <li>IMultiPolygon</li>
 * <li>IMultiFeatureGeometry</li>
 * <li>Rectangle</li>
 * </ul>
 *
 * This implementation is based on the serialization grammar of Microsoft SQL Server for the purpose of being able 
 * to build a byte array form that represents the geometry. It is not intended to be used by an end user, it should 
 * only be called from the MS SQL Server Provider.
 */
public final class SQLServerGeometryWriter
{

    private final boolean m_isGeography;

    /** Constructor. 
     * 
     * @param isGeography specifies if geography or geometry format shall be used
     */
    public SQLServerGeometryWriter(final boolean isGeography)
    {
        m_isGeography = isGeography;
    }

    /** Render the passed geometry as a byte array in the MS SQL format.
     * 
     * @param featureGeometry geometry to render to a byte array
     * 
     * @return geometry as a byte array in MS SQL server format
     */
    public byte[] write(IFeatureGeometry featureGeometry)
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try
        {
            write(buf, featureGeometry);
        }
        catch (IOException ex)
        {
            throw new SQLServerDataAccessException(ex.getMessage());
        }
        finally
        {
            try
            {
                buf.close();
            }
            catch (IOException ex)
            {
                throw new SQLServerDataAccessException(ex.getMessage());
            }
        }
        return buf.toByteArray();
    }
    
    /**write a feature geometry to a stream
     * @param buf to write to
     * @param featureGeometry to write
     * @throws IOException if thrown by the stream
     */
    public void write(OutputStream buf, IFeatureGeometry featureGeometry) throws IOException{
        IDirectPositionList      points      = new DirectPositionArray();
        List<Shape>      shapes      = new ArrayList<Shape>();
        List<Figure>     figures     = new ArrayList<Figure>();

        populate(featureGeometry, points, shapes, figures);
        _write(buf, points, figures, shapes, featureGeometry.zSet(), featureGeometry.mSet(), SQLServerDataProviderUtilities.getEPSGCode(featureGeometry));
        
    }    
    

    /**
     * Populate the passed in data structures with data that describes the passed in FeatureGeometry.
     * 
     * @param featureGeometry feature geometry to munge into the raw data
     * @param points raw point data
     * @param shapes raw shape data
     * @param figures raw figure data
     * 
     * @throws IOException 
     */
    private void populate(IFeatureGeometry       featureGeometry, 
                                                IDirectPositionList  points, 
                                                List<Shape>  shapes, 
                                                List<Figure> figures) throws IOException
    {
        switch (featureGeometry.getType())
        {
            case POINT:
                {
                    writePoint((IPoint) featureGeometry, points, shapes, figures);
                    break;
                }
            case MULTI_POINT:
                {
                    writeMultiPoint((IMultiPoint) featureGeometry, points, shapes, figures);
                    break;
                }
            case MULTI_CURVE:
                {
                    writeMultiLineString((IMultiCurve) featureGeometry, points, shapes, figures);
                    break;
                }
            case MULTI_POLYGON:
                {
                    writeMultiPolygon((IMultiPolygon) featureGeometry, points, shapes, figures);
                    break;
                }
            case MULTI_FEATURE_GEOMETRY:
                {
                    writeMultiFeatureGeometry((IMultiFeatureGeometry) featureGeometry, points, shapes, figures);
                    break;
                }
            case RECTANGLE:
                {
                    writeMultiPolygon(((Rectangle)featureGeometry).asMultiPolygon(), points, shapes, figures);
                    break;
                }
            case ROUNDED_RECTANGLE:
            case ELLIPSE:
            case LEGACY_ARC:
            case LEGACY_TEXT:
                throw new SQLServerDataAccessException("SqlServerEx_UnsupportedGeometry", featureGeometry.getType().name());
            default:
                throw new SQLServerDataAccessException("SqlServerEx_UnknownGeometry", featureGeometry.getType().name());
        }
    }


    /** Writes an IPoint geometry into the raw data structures.
     * 
     * @param point point to write
     * @param points raw point data
     * @param shapes raw shape data
     * @param figures raw figure data
     */
    private void writePoint(final IPoint point, 
                            final IDirectPositionList points, 
                            final List<Shape> shapes, 
                            final List<Figure> figures) throws IOException
    {
        // Starts at -1 so that an empty point keeps -1 as its figure offset, and a real point
        // ends up pointing at the figure added for it.
        int figureOffset = -1;
        // A point whose X and Y are both NaN counts as empty; a point at the origin is a real
        // point.
        if (Double.isNaN(point.getX()) && Double.isNaN(point.getY()))
        {
            // This is an "Empty point", no figure or point is written for it.
        }
        else
        {
            figures.add(new Figure(points.size(), FigureAttributes.STROKE));
            points.add(point.getX(), point.getY(), point.getZ(), point.getM());
            figureOffset = figures.size() - 1;
        }
        // The shape is always added, even for an empty point, so the shape list never ends up
        // empty for a point.
        shapes.add(new Shape(getParent(shapes), figureOffset, GeometryType.POINT));
    }
    
    
    /** Writes an IMultiPoint geometry into the raw data structures.
     * 
     * @param multiPoint multi point geometry to write
     * @param points raw point data
     * @param shapes raw shape data
     * @param figures raw figure data
     */
    private void writeMultiPoint(final IMultiPoint multiPoint,
            final IDirectPositionList points,
            final List<Shape> shapes,
            final List<Figure> figures)
        throws IOException
    {
        int parentOffset = getParent(shapes);

        // An empty multi point at the top level becomes one shape with figure offset -1; inside a
        // collection nothing is added for it.
        if (multiPoint.isEmpty() && parentOffset == -1)
        {
            shapes.add(new Shape(parentOffset, -1, GeometryType.MULTI_POINT));
            return;
        }
        
        // A wrapping MULTI_POINT shape is added only at the top level and only for more than one
        // point; its children then take parent 0 through the post-increment.
        if (parentOffset == -1 && multiPoint.getPointCount() > 1)
        {
            shapes.add(new Shape(parentOffset++, 0, GeometryType.MULTI_POINT));
        }

        // With one point and no collection, the point is written as a plain POINT shape with
        // parent -1, which can then qualify as a single point.
        writeMultiPoint(points, figures, shapes, parentOffset, multiPoint);
    }

    /** Writes an IMultiCurve geometry into the raw data structures.
     * 
     * @param multiCurve multi curve geometry to write
     * @param points raw point data
     * @param shapes raw shape data
     * @param figures raw figure data
     */
    private void writeMultiLineString(final IMultiCurve multiCurve, 
                                      final IDirectPositionList points, 
                                      final List<Shape> shapes, 
                                      final List<Figure> figures)
    {
        int parentOffset = getParent(shapes);
        
        if (multiCurve.isEmpty() && parentOffset == -1)
        {
            shapes.add(new Shape(parentOffset, -1, GeometryType.LINE_STRING));
            return;
        }
        // Same rule as multi points: a MULTI_LINE_STRING wrapper only for more than one curve at
        // the top level, so a lone curve stays a LINE_STRING.
        if (parentOffset == -1 && multiCurve.getCurveCount() > 1)
        {
            shapes.add(new Shape(parentOffset++, 0, GeometryType.MULTI_LINE_STRING));
        }

        int pointOffset  = points.size();
        int figureOffset = figures.size();

        Iterator<ICurve> curves = multiCurve.iterator();
        while (curves.hasNext())
        {
            // The cast assumes every curve in the collection is the Curve implementation; any
            // other ICurve throws ClassCastException.
            Curve curve = (Curve) curves.next();
            // Each curve gets one figure starting at the current end of the point list, and one
            // shape that points at that figure.
            figures.add(new Figure(pointOffset, FigureAttributes.STROKE));
            shapes.add(new Shape(parentOffset, figureOffset, GeometryType.LINE_STRING));

            getCurvePoints(points, curve.iterator());
            // Offsets are refreshed from the list size because the number of points a curve adds
            // depends on how many segments it joins.
            pointOffset = points.size();
            ++figureOffset;
        }
    }

    /** Writes an IMultiPolygon geometry into the raw data structures.
     * 
     * @param multiPolygon multi polygon geometry to write
     * @param points raw point data
     * @param shapes raw shape data
     * @param figures raw figure data
     */
    private void writeMultiPolygon(final IMultiPolygon multiPolygon, 
                                   final IDirectPositionList points, 
                                   final List<Shape> shapes, 
                                   final List<Figure> figures)
    {
        int parentOffset = getParent(shapes);
        
        if (multiPolygon.isEmpty() && parentOffset == -1)
        {
            shapes.add(new Shape(parentOffset, -1, GeometryType.POLYGON));
            return;
        }
        if (multiPolygon.getPolygonCount() > 1 && parentOffset == -1)
        {
            shapes.add(new Shape(parentOffset++, 0, GeometryType.MULTI_POLYGON));
        }
        

        int pointOffset  = points.size();
        int figureOffset = figures.size();

        Iterator<IPolygon> polys = multiPolygon.iterator();
        while (polys.hasNext())
        {
            // The polygon shape points at its exterior ring figure; the interior rings that follow
            // belong to it by position.
            shapes.add(new Shape(parentOffset, figureOffset, GeometryType.POLYGON));
            IPolygon poly = polys.next();
            // For geography the exterior ring is forced counter-clockwise and interior rings
            // clockwise; geometry keeps the input order.
            IRing exteriorRing = fixOrientation(poly.getExteriorRing(), GeometryUtilities.Orientation.COUNTER_CLOCKWISE);
            // Exterior first, then interior rings; this order must be kept since a polygon's
            // figures are defined only by their sequence.
            figures.add(new Figure(pointOffset, FigureAttributes.EXTERIOR_RING));
            ++figureOffset;
            getCurvePoints(points, exteriorRing.iterator());
            pointOffset = points.size();
            Iterator<IRing> inRings = poly.getInteriorRingIterator();
            while (inRings.hasNext())
            {
                IRing ring = fixOrientation(inRings.next(), GeometryUtilities.Orientation.CLOCKWISE);
                figures.add(new Figure(pointOffset, FigureAttributes.INTERIOR_RING));
                ++figureOffset;
                getCurvePoints(points, ring.iterator());
                pointOffset = points.size();
            }
        }
    }
    
    
    /** Fixes the orientation of the linear ring if this is a geography.
     * @param ring to fix orientation
     * @param orientation to use
     * @return same ring if the ring does not need to change orientation or is a geometry, a new ring with the reversed order of points if it does not match the appropriate orientation for a geography
     */
    private IRing fixOrientation(final IRing ring, GeometryUtilities.Orientation orientation)
    {        
        // Geometry output never reorders rings; only a geography ring whose orientation differs
        // from the requested one is reversed.
        if(m_isGeography && !(GeometryUtilities.orientation(ring).equals(orientation))){           
            return ring.reverse();            
        }
        else{
            return ring;
        }
    }
    
    

    /** Returns the parent shape offset: 0 if the first shape in the list is a
     * geometry collection, otherwise -1.
     * 
     * @param shapes shapes list to find the parent shape offset
     * 
     * @return 0 if the first shape is a geometry collection, otherwise -1
     */
    private int getParent(List<Shape> shapes)
    {
        int parentOffset = -1;
        // Only shape 0 is checked, so nesting deeper than one collection is not tracked; every
        // nested shape gets parent 0 or -1.
        if (shapes.size() > 0)
        {
            // Only a geometry collection at the top of the list acts as the parent
            if (shapes.get(0).getGeometryType().equals(GeometryType.GEOMETRY_COLLECTION))
            {
                ++parentOffset;
            }
        }
        return parentOffset;
    }

    /** Writes an IMultiFeatureGeometry geometry into the raw data structures.
     * 
     * @param multiFeature multi feature geometry to write
     * @param points raw point data
     * @param shapes raw shape data
     * @param figures raw figure data
     */
    private void writeMultiFeatureGeometry(final IMultiFeatureGeometry multiFeature,
                                           final IDirectPositionList points, 
                                           final List<Shape> shapes, 
                                           final List<Figure> figures) throws IOException
    {
        // An empty collection is written as one shape with no figures; with no points this gives
        // the Valid-only properties byte.
        if (multiFeature.isEmpty())
        {
            shapes.add(new Shape(-1, -1, GeometryType.GEOMETRY_COLLECTION));
            return;
        }

        // The collection is shape 0, so each member added afterwards sees parent offset 0 through
        // getParent.
        shapes.add(new Shape(-1, 0, GeometryType.GEOMETRY_COLLECTION));
        
        for (IFeatureGeometry geom: multiFeature){
            populate(geom, points, shapes, figures);            
        }

    }

    /** Add points to the raw point data and build up index of shapes and figures.
     * 
     * @param points raw point data
     * @param figures raw figure data
     * @param shapes raw shape data
     * @param parentShapeOffset offset of the parent shape
     * @param multiPoint multi geometry to write
     */
    private void writeMultiPoint(IDirectPositionList points, 
                                 List<Figure> figures, 
                                 List<Shape> shapes, 
                                 int parentShapeOffset, 
                                 IMultiPoint multiPoint)
    {
        int pointOffset  = points.size();
        int figureOffset = figures.size();

        IDirectPositionIterator iteraor = multiPoint.getDirectPositionIterator();
        
        DirectPosition tmp = new DirectPosition();
        // Each point gets its own figure and its own POINT shape; e.g. three points starting at
        // offsets 5 and 2 add figures pointing at points 5, 6 and 7 and shapes pointing at figures
        // 2, 3 and 4.
        while(iteraor.hasNext()){ 
            // The same DirectPosition is reused for every point, so its coordinates are read right
            // away before the next call overwrites them.
            tmp = iteraor.nextDirectPosition(tmp);
            points.add(tmp.getX(), tmp.getY(), tmp.getZ(), tmp.getM());
            figures.add(new Figure(pointOffset, FigureAttributes.STROKE));
            shapes.add(new Shape(parentShapeOffset, figureOffset, GeometryType.POINT));

            ++pointOffset;
            ++figureOffset;
        }

    }

    /**
     * Append the points of a sequence of curve segments to the raw point data.
     * 
     * @param points raw point data
     * @param curveSegment curve segment to get points from 
     */
    private void getCurvePoints(IDirectPositionList points, Iterator<ICurveSegment> curveSegment)
    {
        boolean isFirstCurve = true;
        while(curveSegment.hasNext()){
            
            ICurveSegment seg = curveSegment.next();            
            
            // The first segment's control points are added whole; later segments drop their first
            // point because it repeats the end of the one before.
            if (isFirstCurve){
                points.addAll(seg.getControlPoints());
                isFirstCurve = false;
            }
            else{
                DirectPosition tmp = new DirectPosition();
                IDirectPositionIterator itr = seg.getControlPoints().getDirectPositionIterator();
                boolean isFirstPoint = true;                
                while(itr.hasNext()){                
                    tmp = itr.nextDirectPosition(tmp);
                    //first point should be the same as last point of previous iterator so skip if not first curve
                    if(false == isFirstCurve && isFirstPoint){
                        isFirstPoint = false;
                        continue;
                    }
                    points.add(tmp);  
                }  
            }
        }
    }

    /** Build up the serialization properties based on what's in the raw data structures.
     * 
     * @param points raw point data
     * @param figures raw figure data
     * @param shapes raw shape data
     * @param hasZ indicate if the geometry has z values
     * @param hasM indicate if the geometry has m values
     * 
     * @return the serialization properties, used to describe the format in which the data is written to the bytestream.
     */
    private byte buildSerializationProperties(IDirectPositionList points, 
                                              List<Figure> figures, 
                                              List<Shape> shapes, 
                                              boolean hasZ, 
                                              boolean hasM)
    {
        // We must check for an empty shape
        if (points.isEmpty() && shapes.size() == 1)
        {
            return SerializationProperties.create(false, false, false, true, false, false, false);
        }

        boolean isSinglePoint       = false;
        boolean isSingleLineSegment = false;

        // Inspect the shape at the top of the list.
        switch (shapes.get(0).getGeometryType())
        {
            case POINT:
                // The single point flag needs exactly one point overall with a POINT first shape,
                // so no figure or shape table is needed.
                if (points.size() == 1)
                {
                    isSinglePoint = true;
                }
                break;
            case LINE_STRING:
                // A single line segment means one figure of exactly two points; a longer or
                // multi-figure line keeps the full tables.
                if (figures.size() == 1 && points.size() == 2)
                {
                    isSingleLineSegment = true;
                }
                break;
            default:
        }
        // Valid is always set; the whole globe and the none bit are never set by this writer.
        return SerializationProperties.create(false, hasZ, hasM, true, isSinglePoint, isSingleLineSegment, false);
    }

    /** Writes the raw data structures to a byte stream. This is where all the work is done.
     * 
     * @param byteArrayStream output stream to write to
     * @param points raw point data
     * @param figures raw figure data
     * @param shapes raw shape data
     * @param hasZ indicates if the geometry has z values
     * @param hasM indicates if the geometry has m values
     * @param srid the srid
     * 
     * @throws IOException
     */
    private void _write(OutputStream byteArrayStream, 
                        IDirectPositionList points, 
                        List<Figure> figures, 
                        List<Shape> shapes, 
                        boolean hasZ, 
                        boolean hasM, 
                        int srid) throws IOException
    {
        byte serialProps = buildSerializationProperties(points, figures, shapes, hasZ, hasM);
        
        // All numbers in the format are little endian, which the Guava stream provides for ints
        // and doubles.
        DataOutput  buf              = getLittleEndianStream(byteArrayStream);         

        // Write header.
        buf.writeInt(srid);
        buf.writeByte(GeometrySerializationVersion.VERSION_1.getValue());
        buf.writeByte(serialProps);

        // Write points.
        _writePoints(buf, points, serialProps);

        // Write figures.
        _writeFigures(buf, figures, serialProps);

        // Write shapes.
        _writeShapes(buf, shapes, serialProps);
    }
    
    /** gets a little endian stream
     * @param byteArrayStream to decorate
     * @return the stream
     */
    private DataOutput getLittleEndianStream(OutputStream byteArrayStream){
        return new LittleEndianDataOutputStream(byteArrayStream);
    }

    /**
     * Write shapes.
     * 
     * @param buf output stream to write to
     * @param shapes raw shape data
     * @param serialProps serialization properties
     * 
     * @throws IOException
     */
    private void _writeShapes(DataOutput buf, List<Shape> shapes, byte serialProps) throws IOException
    {
        // For a single point or single line segment the shape table, including its count, is left
        // out; the reader rebuilds it from the flags.
        if (!(SerializationProperties.isSinglePoint(serialProps) || SerializationProperties.isSingleLineSegment(serialProps)))
        {
            buf.writeInt(shapes.size());
            for (Shape s : shapes)
            {
                buf.writeInt(s.getParentOffset());
                buf.writeInt(s.getFigureOffset());
                // The geometry type and figure attribute bytes are enum ordinals, so reordering
                // either enum changes the bytes written.
                buf.writeByte(s.getGeometryType().ordinal());
            }
        }
    }

    /**
     * Write figure.
     * 
     * @param buf output stream to write to
     * @param figures raw figure data
     * @param serialProps serialization properties
     * 
     * @throws IOException
     */
    private void _writeFigures(DataOutput buf, List<Figure> figures, byte serialProps) throws IOException
    {
        if (!(SerializationProperties.isSinglePoint(serialProps) || SerializationProperties.isSingleLineSegment(serialProps)))
        {
            buf.writeInt(figures.size());
            for (Figure f : figures)
            {
                buf.writeByte(f.getFigureAttributes().ordinal());
                buf.writeInt(f.getPointOffset());
            }
        }
    }

    /**
     * Write points.
     * 
     * @param buf output stream to write to
     * @param points raw point data
     * @param serialProps serialization properties
     * 
     * @throws IOException
     */
    private void _writePoints(DataOutput buf, IDirectPositionList points, byte serialProps) throws IOException
    {
        // The point count is left out in the single point and single line cases because the flags
        // give it: one or two.
        if (!(SerializationProperties.isSinglePoint(serialProps) || SerializationProperties.isSingleLineSegment(serialProps)))
        {
            buf.writeInt(points.size());
        }

        IDirectPositionIterator pointsIter = points.getDirectPositionIterator();
        
        DirectPosition point = new DirectPosition();
        
        while(pointsIter.hasNext()) 
        {
            pointsIter.nextDirectPosition(point);
            
            // For Geographys, we must swap X & Y axis to Y & X because SQL Server uses this format
            if (m_isGeography)
            {
                buf.writeDouble(point.getY());
                buf.writeDouble(point.getX());
            }
            else
            {
                buf.writeDouble(point.getX());
                buf.writeDouble(point.getY());
            }
        }
        
        // All XY pairs come first, then all Z values, then all M values; they are not interleaved
        // per point.
        _writeZValues(buf, points, serialProps);
        
        _writeMValues(buf, points, serialProps);       
    }

    /**
     * Write the Z values.
     * 
     * @param points raw point data
     * @param buf output stream to write to
     * @param serialProps serialization properties
     * 
     * @throws IOException
     */
    private void _writeZValues(DataOutput buf, 
                               IDirectPositionList points, 
                               byte serialProps) throws IOException
    {
        if (SerializationProperties.hasZ(serialProps))
        {
            // Skips Z when the byte equals Valid alone; since hasZ already requires bit 0x01, that
            // value never gets here.
            if (serialProps != SerializationProperties.Valid.getValue())
            {
                DirectPosition point = new DirectPosition();
                
                IDirectPositionIterator pointsIter = points.getDirectPositionIterator();
                
                while(pointsIter.hasNext()) 
                {
                    pointsIter.nextDirectPosition(point);
                    writeDouble(buf, point.getZ());
                }               
            }
        }
    }

    /**
     * Write the M values.
     * 
     * @param points raw point data
     * @param buf output stream to write to
     * @param serialProps serialization properties
     * 
     * @throws IOException
     */
    private void _writeMValues(DataOutput buf, IDirectPositionList points, byte serialProps) throws IOException
    {
        if (SerializationProperties.hasM(serialProps))
        {
            // 4 is the Valid-only value; as with Z, hasM already requires bit 0x02, so this never
            // matches here.
            if (serialProps != 4)
            {
                DirectPosition point = new DirectPosition();
                
                IDirectPositionIterator pointsIter = points.getDirectPositionIterator();
                
                while(pointsIter.hasNext()) 
                {
                    pointsIter.nextDirectPosition(point);
                    // A missing M is written as NaN so the M block keeps one value per point.
                    double m = point.getM() == null ? Double.NaN : point.getM().getDouble();
                    writeDouble(buf, m);
                }               

            }
        }
    }
    
    /**
     * Writes a double as double bits
     * @param buf to write to
     * @param num to write
     * @throws IOException
     */
    private void writeDouble(DataOutput buf, double num) throws IOException{
        // NaN is written with an explicit bit pattern instead of Java's canonical NaN
        if (Double.isNaN(num))
        {
            // These eight bytes are written in little endian order, the same as writeDouble would
            // use, giving a fixed NaN pattern.
            buf.write(DatatypeConverter.parseHexBinary("000000000000F8FF"));
        }
        else
        {
            buf.writeDouble(num);
        }
    }
    
    
    /** Checks if the specified double is zero. A NaN is assumed to be empty, 
     * something of a special case for SQL Server.
     * 
     * @param value value to check
     * 
     * @return true if the value is NaN or zero, false otherwise
     */
    private boolean isZero(double value)
    {
        // NaN is treated as zero so that a point with undefined coordinates counts as an empty
        // point.
        if (Double.isNaN(value))
        {
            return true;
        }
        if (value == 0.0)
        {
            return true;
        }
        return false;
    }
}
