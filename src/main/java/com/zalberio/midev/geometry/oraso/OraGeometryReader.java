/*
 * Converts an Oracle spatial JGeometry into this library's feature geometry types, choosing the
 * target type from the geometry's type code and decoding its element-info triplets (ordinate
 * offset, element type, interpretation) against the flat ordinate array. getFeatureGeometry sends
 * each geometry to one builder. The multi-shape builders reset the shared m_elemIndex cursor and
 * walk the element-info array, and the read helpers consume one or more triplets, moving that
 * cursor on by 3 for each. Builders wrap the ordinates in an OraDirectPositionList that the
 * helpers slice per element. newPoint treats ordinates equal to the sparse Z, M or LRS values as
 * absent, and the same values go to every position list.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.MValue;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.CurveSegment;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.geometry.impl.Ring;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

/**
 * Maps a JGeometry instance to a FeatureGeometry sub-class instance.
 */
public class OraGeometryReader {

    /**
     * Spatial reference handed to every geometry this reader builds.
     */
    private final SpatialInfo m_spatialInfo;
    /**
     * Ordinate layout used to find the Z and M/LRS slots of a point and the per-vertex dimension
     * that compound segments add to their end index.
     */
    private final OraOrdinateInfo m_ordinateInfo;
    /**
     * Marker values: an ordinate equal to one of these is treated as missing, not as data.
     */
    private final double m_sparseZValue;
    private final double m_sparseMValue;
    private final double m_sparseLValue;

    /**
     * Cursor into the element-info array, always on the start of a triplet. It is shared by the
     * builders and read helpers and reset to 0 by each multi-shape builder, so two calls on one
     * instance at the same time would move the same cursor.
     */
    private int m_elemIndex;

    /**
     * Constructs an instance.
     * @param spatialInfo spatial reference info
     * @param gtype ordinate layout of the oracle geometry
     * @param sparseZValue sparse Z value
     * @param sparseMValue sparse M value
     * @param sparseLValue sparse LRS value
     */
    public OraGeometryReader(SpatialInfo spatialInfo,
                             OraOrdinateInfo gtype,
                             double sparseZValue,
                             double sparseMValue,
                             double sparseLValue) {
        m_spatialInfo = spatialInfo;
        m_ordinateInfo = gtype;
        m_sparseZValue = sparseZValue;
        m_sparseMValue = sparseMValue;
        m_sparseLValue = sparseLValue;
    }


    /**
     * Returns the new FeatureGeometry subclass instance corresponding to the input JGeometry.
     * @param geom the input JGometry
     * @return an instantiation of a FeatureGeometry sub-class
     */
    public IOraFeatureGeometry getFeatureGeometry(JGeometry geom){
        // The type code alone picks the builder. A single curve also becomes a multi-curve, and a
        // polygon becomes a multi-polygon unless Oracle flags it as a rectangle.
        final int geomType = geom.getType();
        IOraFeatureGeometry featureGeometry;
        switch(geomType) {
            case JGeometry.GTYPE_COLLECTION:
                featureGeometry = newMultiFeatureGeometry(geom);
                break;
            case JGeometry.GTYPE_CURVE:
            case JGeometry.GTYPE_MULTICURVE:
                featureGeometry = newMultiCurve(geom);
                break;
            case JGeometry.GTYPE_MULTIPOINT:
                featureGeometry = newMultiPoint(geom);
                break;
            case JGeometry.GTYPE_POINT:
                featureGeometry = newPoint(geom);
                break;
            case JGeometry.GTYPE_POLYGON:
            case JGeometry.GTYPE_MULTIPOLYGON:
                if (geom.isRectangle()) {
                    featureGeometry = newRectangle(geom);
                }
                else {
                    featureGeometry = newMultiPolygon(geom);
                }
                break;
            default:
                throw new UnsupportedGeometryOperationException("Unsupported Oracle JGeometry type " + geomType);
        }

        // The optional label point becomes the representative point, using only X and Y.
        Point2D labelPoint = geom.getLabelPoint();

        if (labelPoint != null) {
            try{
                featureGeometry.setRepresentativePoint(new DirectPosition(labelPoint.getX(), labelPoint.getY()));
            }
            catch(Exception ex){
                // The label point is optional; a point that cannot be applied is ignored.
            }
        }

        return featureGeometry;
    }


    // ***************** Start of methods to instantiate FeatureGeometry implementations ****************

    private OraRectangle newRectangle(JGeometry geom) {
        // Only X and Y of the first and last points are read; they are taken as the lower-left and
        // upper-right corners.
        final double[] firstPoint = geom.getFirstPoint();
        final double[] lastPoint = geom.getLastPoint();
        final DirectPosition ll = new DirectPosition(firstPoint[0],firstPoint[1]);
        final DirectPosition ur = new DirectPosition(lastPoint[0],lastPoint[1]);
        final Rectangle rectangle = new Rectangle(m_spatialInfo, ll, ur);

        return new OraRectangle(geom, rectangle);
    }

    private OraPoint newPoint(JGeometry geom) {
        final double[] ordinates = geom.getFirstPoint();
        final DirectPosition dp = new DirectPosition(ordinates[0], ordinates[1]);
        
        // NaN and null mean no Z and no M. They stay that way for layouts with no case below and
        // whenever the ordinate equals its sparse value.
        double zVal = Double.NaN;
        MValue mVal = null;
        
        switch(m_ordinateInfo) {
        	case XYZ:
        		int zIndex = m_ordinateInfo.getZIndex();
	            // For example, if m_sparseZValue is 0 and the stored Z is 0, zVal stays NaN; a
	            // stored Z of 12.5 is kept.
	            if (ordinates[zIndex] != m_sparseZValue) {
	                zVal = ordinates[zIndex];
	            }
	            break;
	            
        	case XYM:
        		int mIndex = m_ordinateInfo.getLRSIndex();
	            if (ordinates[mIndex] != m_sparseMValue) {
	            	mVal = new MValue(ordinates[mIndex]);
	            }
	            break;
	            
        	// An LRS measure is stored as the point's M value, checked against its own sparse
        	// value.
        	case XYL:
	            int lIndex = m_ordinateInfo.getLRSIndex();
	            if (ordinates[lIndex] != m_sparseLValue) {
	            	mVal = new MValue(ordinates[lIndex]);
	            }
        		break;
        		
        	case XYZM:
	        	zIndex = m_ordinateInfo.getZIndex();
	            mIndex = m_ordinateInfo.getLRSIndex();
	            
	            zVal = ordinates[zIndex] != m_sparseZValue ? ordinates[zIndex] : zVal;        
	            mVal = ordinates[mIndex] != m_sparseMValue ? new MValue(ordinates[mIndex]) : mVal;
	            break;
	            
        	case XYZL:
        		zIndex = m_ordinateInfo.getZIndex();
	            lIndex = m_ordinateInfo.getLRSIndex();
	            
	            zVal = ordinates[zIndex] != m_sparseZValue ? ordinates[zIndex] : zVal;
	            mVal = ordinates[lIndex] != m_sparseLValue ? new MValue(ordinates[lIndex]) : mVal;
        		break;
        		
        	// Same result as XYZM. Only the order of the two independent assignments differs, and
        	// each index comes from the layout.
        	case XYMZ:
	            zIndex = m_ordinateInfo.getZIndex();
	            mIndex = m_ordinateInfo.getLRSIndex();
	            
	            mVal = ordinates[mIndex] != m_sparseMValue ? new MValue(ordinates[mIndex]) : mVal;
	            zVal = ordinates[zIndex] != m_sparseZValue ? ordinates[zIndex] : zVal;
        		break;
        		
        	case XYLZ:
        		zIndex = m_ordinateInfo.getZIndex();
	            lIndex = m_ordinateInfo.getLRSIndex();
	            
	            mVal = ordinates[lIndex] != m_sparseLValue ? new MValue(ordinates[lIndex]) : mVal;            
	            zVal = ordinates[zIndex] != m_sparseZValue ? ordinates[zIndex] : zVal;
        		break;
        }
        
        dp.setZ(zVal);
        dp.setM(mVal);

        return new OraPoint(m_spatialInfo, dp, geom);
    }

    private OraMultiPoint newMultiPoint(JGeometry geom){
        // All points share one position list; no element-info is decoded for a multipoint.
        final OraDirectPositionList dpList = new OraDirectPositionList(
            geom.getOrdinatesArray(),m_ordinateInfo,m_sparseZValue,m_sparseMValue,m_sparseLValue);
        return new OraMultiPoint(m_spatialInfo,dpList, geom);
    }

    private OraMultiCurve newMultiCurve(JGeometry geom){
        final OraDirectPositionList dpList = new OraDirectPositionList(geom.getOrdinatesArray(),
        	m_ordinateInfo,m_sparseZValue,m_sparseMValue,m_sparseLValue);
        final int[] elemInfo = geom.getElemInfo();
        final List<Curve> cList = new ArrayList<Curve>();
        // Each pass reads one element from the triplet under the cursor, and readCurve advances
        // the cursor past all triplets it consumed, which is what ends the loop.
        m_elemIndex = 0;

        while (m_elemIndex < elemInfo.length) {
            final int elemType = elemInfo[m_elemIndex+1];
            final int interpretation = elemInfo[m_elemIndex+2];
            final Curve curve = readCurve(elemInfo, elemType, interpretation, dpList);
            cList.add(curve);
        }

        return new OraMultiCurve(m_spatialInfo, cList, geom);
    }

    private OraMultiPolygon newMultiPolygon(JGeometry geom) {
        if (geom.isRectangle()) {
            throw new UnsupportedGeometryOperationException("Unsupported Oracle JGeometry type " + geom.getType());
        }

        final OraDirectPositionList dpList = new OraDirectPositionList(geom.getOrdinatesArray(), m_ordinateInfo,
                m_sparseZValue, m_sparseMValue,m_sparseLValue);
        final int[] elemInfo = geom.getElemInfo();
        Ring outerRing = null;
        List<Ring> innerRings = new ArrayList<Ring>();
        final List<Polygon> polygons = new ArrayList<Polygon>();
        m_elemIndex = 0;

        while (m_elemIndex < elemInfo.length) {
            final int elemType = elemInfo[m_elemIndex+1];
            final int interpretation = elemInfo[m_elemIndex+2];
            // Interpretation 3 on a simple ring is the optimized rectangle form, which has no
            // vertex list here, so it is rejected rather than read as a line.
            if (interpretation == 3 &&
                    (elemType == 1003 ||
                    elemType == 2003)) {
                throw new UnsupportedGeometryOperationException("Unsupported Oracle JGeometry type " + elemType);
            }
            final Ring r = readRing(elemInfo, elemType, interpretation, dpList);

            // An outer ring (simple or compound) closes the polygon collected so far and starts a
            // new one; any other ring is a hole of the current polygon. For triplets 1003, 2003,
            // 1003 the result is two polygons, the first with one hole.
            if (elemType == 1003
                    || elemType == 1005) {
                if (outerRing != null) {
                    addPolygonToList(outerRing, innerRings, polygons);
                    innerRings = new ArrayList<Ring>();
                }

                outerRing = r;
            }else {
                innerRings.add(r);
            }
        }

        // Flushes the last polygon, which has no following outer ring to trigger it.
        addPolygonToList(outerRing, innerRings, polygons);

        return new OraMultiPolygon(m_spatialInfo, polygons, geom);
    }

    private OraMultiFeatureGeometry newMultiFeatureGeometry(JGeometry geom) {
        final OraDirectPositionList dpList = new OraDirectPositionList(geom.getOrdinatesArray(), m_ordinateInfo,
                m_sparseZValue, m_sparseMValue,m_sparseLValue);
        final int[] elemInfo = geom.getElemInfo();
        // These stay null until the first outer ring, which creates the polygon list; polygons are
        // gathered into a single multipolygon instead of one entry per polygon.
        Ring outerRing = null;
        List<Ring> innerRings = null;
        List<Polygon> polygons = null;

        final List<FeatureGeometry> featureGeometries = new ArrayList<FeatureGeometry>();
        m_elemIndex = 0;

        while (m_elemIndex < elemInfo.length) {
            final int elemType = elemInfo[m_elemIndex+1];
            final int interpretation = elemInfo[m_elemIndex+2];
            if (interpretation == 3 &&
                    (elemType == 1003 ||
                    elemType == 2003)) {
                throw new UnsupportedGeometryOperationException("Unsupported Oracle JGeometry type " + elemType);
            }

            switch(elemType) {
                case 1:
                    // Oracle offsets are 1-based, so subtracting 1 gives the 0-based start
                    // ordinate.
                    final int startIndex = elemInfo[m_elemIndex] - 1;
                    final int endIndex = getEndIndex(elemInfo, m_elemIndex+3, dpList.getORDINATES());
                    final OraDirectPositionList dpSubList = new OraDirectPositionList(dpList, startIndex, endIndex);
                    // Interpretation 1 is a single point and only its first position is used; any
                    // other value is taken as a point cluster.
                    if (interpretation == 1) {
                        addPointToList(dpSubList, featureGeometries);
                    }
                    else {
                        featureGeometries.add(new OraMultiPoint(m_spatialInfo, dpSubList, geom));
                    }
                    // Point elements use no read helper, so the cursor is advanced here.
                    m_elemIndex += 3;
                    break;
                case 2:
                case 4: {
                    // readCurve advances the cursor itself, and each curve element becomes its own
                    // multi-curve entry.
                    final Curve curve = readCurve(elemInfo, elemType, interpretation, dpList);
                    featureGeometries.add(new OraMultiCurve(m_spatialInfo, curve, geom));
                    break;
                }
                case 1003:
                case 1005: {
                    // A new outer ring closes the previous polygon. On the first one the polygon
                    // list is created, so it only exists once an outer ring has been seen.
                    if (outerRing != null) {
                    	addPolygonToList(outerRing, innerRings, polygons);
                    }
                    else {
                        polygons = new ArrayList<Polygon>();
                    }

                    innerRings = new ArrayList<Ring>();
                    outerRing = readRing(elemInfo, elemType, interpretation, dpList);
                    break;
                }
                case 2003:
                case 2005: {
                    final Ring r = readRing(elemInfo, elemType, interpretation, dpList);
                    innerRings.add(r);
                    break;
                }
                default:
                    throw new UnsupportedGeometryOperationException("Unsupported Oracle JGeometry type " + elemType);
            }
        }

        // All polygons go in as one multipolygon appended after the points and curves, whatever
        // their place in the element order. It is built with no source JGeometry.
        if(outerRing != null) {
            addPolygonToList(outerRing, innerRings, polygons);
            final MultiPolygon multiPolygon = new OraMultiPolygon(m_spatialInfo, polygons, null);
            featureGeometries.add(multiPolygon);
        }

        return new OraMultiFeatureGeometry(m_spatialInfo, featureGeometries, geom);
    }

    private void addPointToList(OraDirectPositionList dpList,
                                List<FeatureGeometry> featureGeometries) {
        // getDirectPosition fills the supplied position and its result is used as the point.
        DirectPosition dp = new DirectPosition();
    	final Point point = new OraPoint(m_spatialInfo, dpList.getDirectPosition(0,dp), null);
        featureGeometries.add(point);
    }

    private void addPolygonToList(Ring outerRing, List<Ring> innerRings, List<Polygon> polygons) {
    	Polygon p = new Polygon(m_spatialInfo,outerRing,innerRings);
        polygons.add(p);
    }

    // ***************** End of methods to instantiate FeatureGeometry implementations ****************

    // ***************** Start of methods to read parts of geometry ****************

    private int getEndIndex(int[] elemInfo, int endPos, double[] ordinates){
        final int endIndex;
        // The last element runs to the end of the ordinate array. Otherwise its last ordinate sits
        // just before the next element's start: for elemInfo {1,2,1, 7,2,1} the first element ends
        // at 7 - 2 = 5, so it covers ordinates 0 to 5, three 2D points. The end index is
        // inclusive.
        if (endPos >= elemInfo.length) {
            endIndex = ordinates.length-1;
        }
        else {
            endIndex = elemInfo[endPos] - 2;
        }
        return endIndex;
    }


    /**
     * Builds one linear segment from the triplet at currElemIndex without moving the cursor;
     * callers advance it.
     */
    private CurveSegment readCurveSegment(int[] elemInfo, int currElemIndex, boolean bIncludeNextOrdinate,
                                          OraDirectPositionList overallDpList) {

        final int startIndex = elemInfo[currElemIndex] - 1;
        int endIndex = getEndIndex(elemInfo, currElemIndex + 3, overallDpList.getORDINATES());
        if (bIncludeNextOrdinate) {
            // Compound sub-elements share their joining vertex, and Oracle stores it only once, at
            // the offset of the next sub-element. With 2D ordinates the end moves on by 2 so that
            // each segment ends at that shared point.
            endIndex += m_ordinateInfo.getDimension(); // step on to include the next segment's first point
        }

        final int interpretation = elemInfo[currElemIndex+2];

        // Interpretation 2 (circular arcs) is rejected; every other value is read as straight-line
        // vertices.
        switch (interpretation) {
			case 2:
				throw new UnsupportedGeometryOperationException("Unsupported Oracle JGeometry type "
						+ elemInfo[currElemIndex + 2]);
			default:
				final OraDirectPositionList dpList = new OraDirectPositionList(overallDpList, startIndex, endIndex);
				return new LineString(m_spatialInfo, dpList);
		}
 
    }


    private Curve readCurve(int[] elemInfo, int elemType, int interpretation, OraDirectPositionList dpList) {
        final Curve curve;
        // Type 4 is a compound curve whose header triplet is followed by its sub-element triplets;
        // anything else is read as one simple line.
        if (elemType == 4) {
            curve = readCompoundCurve(elemInfo, interpretation,dpList);
        } else {
            curve = readSimpleCurve(elemInfo,dpList);
        }
        return curve;
    }


    private Curve readSimpleCurve(int[] elemInfo, OraDirectPositionList dpList) {
        // The segment is read at the cursor, then the cursor moves past this one triplet.
        final CurveSegment curveSegment = readCurveSegment(elemInfo, m_elemIndex,false,dpList);
        m_elemIndex += 3;
        return new Curve(m_spatialInfo,curveSegment);
    }


    /**
     * For a compound curve the header's interpretation is the sub-element count, passed in here as
     * subElementCount.
     */
    private Curve readCompoundCurve(int[] elemInfo, int subElementCount, OraDirectPositionList dpList) {
        final List<CurveSegment> csList = new ArrayList<CurveSegment>(subElementCount);
        // Skips the header triplet, which carries no vertices of its own, so the cursor lands on
        // the first sub-element.
        m_elemIndex += 3;
        for (int i = 1; i <= subElementCount; i++) {
            // Every sub-element but the last ends at the next one's first point, the vertex they
            // share, so the pieces stay connected.
            csList.add(readCurveSegment(elemInfo, m_elemIndex, i != subElementCount, dpList));
            m_elemIndex += 3;
        }

        return new Curve(m_spatialInfo,csList);
    }


    private Ring readRing(int[] elemInfo, int elemType, int interpretation, OraDirectPositionList dpList) {

        final Ring ring;
        // 1005 and 2005 are the compound outer and inner ring types; every other ring type is read
        // as one simple segment.
        if (elemType == 1005 || elemType == 2005) {
            ring = readCompoundRing(elemInfo, interpretation,dpList);
        } else {
            ring = readSimpleRing(elemInfo,dpList);
        }
        return ring;
    }

    private Ring readSimpleRing(int[] elemInfo, OraDirectPositionList dpList) {
        // Same as readSimpleCurve, but the segment is wrapped as a ring.
        final CurveSegment curveSegment = readCurveSegment(elemInfo, m_elemIndex,false,dpList);
        m_elemIndex += 3;
        return new Ring(m_spatialInfo,curveSegment);
    }


    /**
     * This mirrors readCompoundCurve for rings. The interpretation value is the sub-element count,
     * and each sub-element but the last includes the next one's first point.
     */
    private Ring readCompoundRing(int[] elemInfo, int subElementCount, OraDirectPositionList dpList) {
        // The header's interpretation is the count of sub-element triplets that follow. The cursor
        // first skips the header, then moves 3 per sub-element, so a header with value 2 consumes
        // 9 entries.
        final List<CurveSegment> csList = new ArrayList<CurveSegment>(subElementCount);
        m_elemIndex += 3;
        for (int i = 1; i <= subElementCount; i++) {
            csList.add(readCurveSegment(elemInfo, m_elemIndex,i != subElementCount,dpList));
            m_elemIndex += 3;
        }
        return new Ring(m_spatialInfo,csList);
    }

    // ***************** End of methods to read parts of geometry ****************


}
