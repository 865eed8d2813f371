/*
 * Converts the package's feature geometries into Oracle Spatial JGeometry objects for one ordinate
 * layout (OraOrdinateInfo) and one SRID, both fixed when the writer is built. The public
 * getJGeometry first reuses a JGeometry already held by an IOraFeatureGeometry. Otherwise it
 * dispatches by geometry type to a private builder. The builders for multi-geometries make two
 * passes: first they count points and element-info entries so the arrays can be allocated at their
 * exact size, then they walk the geometry again. On that second pass they write ordinates through
 * fillOrdinates while a GeomInfo cursor tracks the next ordinate slot and the next element-info
 * slot. Collections are built member by member, and the members' arrays are concatenated with
 * their offsets shifted.
 */
package com.zalberio.midev.geometry.oraso;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPoint;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;
import com.zalberio.midev.geometry.InvalidGeometryException;
import com.zalberio.midev.geometry.UnsupportedGeometryOperationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.spatial.geometry.JGeometry;

public class OraGeometryWriter {
    /**
     * Ordinate layout used for every geometry this writer produces; it sets the number of
     * ordinates per point and the dimension and LRS digits of each gtype.
     */
    private final OraOrdinateInfo ORDINATE_INFO;
    /**
     * Fill values written when a position has no Z, or has no measure under an M layout (XYM,
     * XYZM, XYMZ) or an L layout (XYL, XYZL, XYLZ).
     */
    private final double SPARSE_Z_VALUE;
    private final double SPARSE_M_VALUE;
    private final double SPARSE_L_VALUE;
	/**
	 * SRID stamped on every output geometry; it is 0 when the four-argument constructor is used.
	 */
	private final int m_srid;
    

    public OraGeometryWriter(OraOrdinateInfo gtype, double sparseZValue, double sparseMValue, double sparseLValue) {
	    ORDINATE_INFO = gtype;
	    SPARSE_Z_VALUE = sparseZValue;
	    SPARSE_M_VALUE = sparseMValue;
	    SPARSE_L_VALUE = sparseLValue;
		m_srid = 0;

	}

	public OraGeometryWriter(int srid, OraOrdinateInfo gtype, double sparseZValue, double sparseMValue, double sparseLValue) {
		ORDINATE_INFO = gtype;
		SPARSE_Z_VALUE = sparseZValue;
		SPARSE_M_VALUE = sparseMValue;
		SPARSE_L_VALUE = sparseLValue;
		m_srid = srid;

	}
	/**
	 * Throws InvalidGeometryException for empty input and UnsupportedGeometryOperationException
	 * for types outside the switch. If the cached JGeometry is null, a fresh one is built.
	 */
	public JGeometry getJGeometry(IFeatureGeometry geom) {
        if(geom.isEmpty())
            throw new InvalidGeometryException("Cannot save empty geometry to Oracle");
        JGeometry jgeom = null;
        if(geom instanceof IOraFeatureGeometry)
            jgeom = ((IOraFeatureGeometry)geom).getJGeometry();
        // One cursor serves the whole call; each builder resets the indices it uses before
        // writing, so the builders called for a collection's members can share it.
        GeomInfo geomInfo = new GeomInfo();
        if (jgeom == null) {
           switch(geom.getType())
           {
           case POINT:
               jgeom = getJGeometry((IPoint)geom);
               break;
           case MULTI_POINT:
               jgeom = getJGeometry((IMultiPoint)geom, geomInfo);
               break;
           case MULTI_CURVE:
               jgeom = getJGeometry((IMultiCurve)geom, geomInfo);
               break;
           case MULTI_POLYGON:
               jgeom = getJGeometry((IMultiPolygon)geom, geomInfo);
               break;
           case MULTI_FEATURE_GEOMETRY:
               jgeom = getJGeometry((IMultiFeatureGeometry)geom, geomInfo);
               break;
           default:
               throw new UnsupportedGeometryOperationException("Unsupported Feature Geometry type " + geom.getType());
           }
        }
        return jgeom;
    }
    
    private JGeometry getJGeometry(IPoint point) {
        return getJGeometry(point.getDirectPosition(), getSRID(point));
    }
    
    /**
     * XY and XYZ points use JGeometry's point constructors; layouts with a measure get an explicit
     * ordinate array with element info {1,1,1} instead.
     */
    private JGeometry getJGeometry(DirectPosition dp, int srid) {
        JGeometry geom = null;
        switch(ORDINATE_INFO) {
            case XY:
                geom = new JGeometry(dp.getX(), dp.getY(), srid);
                break;
            case XYZ:
                geom = new JGeometry(dp.getX(), dp.getY(), getZValue(dp), srid);
                break;
            case XYM:
            case XYL:
                geom = getPoint(dp, srid);
                break;
            case XYZM:
            case XYMZ:
            case XYLZ:
            case XYZL:
                geom = get4DPoint(dp, srid);
                break;
        }
        return geom;
	}
    
    private JGeometry getJGeometry(IMultiPoint multipoint, GeomInfo geomInfo) {
        int size = multipoint.getPointCount();
        JGeometry jgeom;
        // A single position is written as a plain point geometry rather than as a one-member
        // multipoint.
        if(size == 1)
          jgeom = getJGeometry(multipoint.getPositions().getDirectPosition(0, new DirectPosition()), getSRID(multipoint));
        else {
            // One element: offset 1, etype 1 (point), and an interpretation equal to the point
            // count, so all positions form one point cluster.
            int[] elemInfo = new int[]{1, 1, size};
            // The gtype has the digits DLTT; for example, the XY layout gives 2*1000 + 0*100 + 5 =
            // 2005.
            int gtype = calculateGType(5);
            double[] ordinates = new double[ORDINATE_INFO.getDimension() * size];
            IDirectPositionIterator iter = multipoint.getDirectPositionIterator();
            DirectPosition dp = new DirectPosition();
            geomInfo.setOrdinateIndex(0);
            while(iter.hasNext()) {
                dp = iter.nextDirectPosition(dp);
                fillOrdinates(ordinates, dp, geomInfo);
                // fillOrdinates does not move the cursor, so each position advances it by the
                // dimension here.
                geomInfo.setOrdinateIndex(geomInfo.getOrdinateIndex() + ORDINATE_INFO.getDimension());
            }
            jgeom = new JGeometry(gtype, getSRID(multipoint), elemInfo, ordinates);
        }
        return jgeom;
	}
    
    private JGeometry getJGeometry(IMultiCurve multicurve, GeomInfo geomInfo) {
        int size=0;
        int elemSize=0;
        // Find elemSize
        for(ICurve c : multicurve) {
            if(c.getCurveSegmentCount() > 1)               
                elemSize = elemSize + 3;
            int csCounter = 0;
			for(ICurveSegment ics : c) {
				size += ics.getControlPointCount();
				csCounter++;
				elemSize += 3; 
			}
            size -= (c.getCurveSegmentCount() - 1); // Remove duplicates
        }
        
        
        int gtype;
        // Type digit 2 marks a single line string, and 6 a multi line string.
        if(multicurve.getCurveCount() == 1) {
            gtype = calculateGType(2); // Line
        } else {
            gtype = calculateGType(6);
        }
        
        DirectPosition dp = new DirectPosition();
        
        double[] ordinates = new double[size * ORDINATE_INFO.getDimension()];
        int[] elemInfo = new int[elemSize];
        
        geomInfo.setOrdinateIndex(0);
        geomInfo.m_elemIndex = 0;
        for(ICurve c : multicurve) {
            int curveSegmentCount = c.getCurveSegmentCount();
            if(curveSegmentCount > 1) {
                // Compound-line header: the 1-based offset of the first ordinate, etype 4, and the
                // number of segment triplets that follow.
                elemInfo[geomInfo.postIncrementElementIndex()] = geomInfo.getOrdinateIndex() + 1;                
                elemInfo[geomInfo.postIncrementElementIndex()] = 4;
                elemInfo[geomInfo.postIncrementElementIndex()] = curveSegmentCount;

            }
            int csCounter = 0;
            for(ICurveSegment ics : c) {
                // Segment triplet: offset, etype 2, interpretation 1 (straight segments). After
                // the first segment the offset moves back one point, so the segment starts on the
                // endpoint the previous one already wrote. In XY, after 3 points the index is 6,
                // which gives offset 6+1-2 = 5.
                elemInfo[geomInfo.postIncrementElementIndex()] = geomInfo.getOrdinateIndex() + 1 - (csCounter > 0 ? ORDINATE_INFO.getDimension() : 0);
                elemInfo[geomInfo.postIncrementElementIndex()] = 2;
                elemInfo[geomInfo.postIncrementElementIndex()] = 1;

                int pointCount = ics.getControlPointCount();
                int j = 0;
                // Control point 0 of every later segment repeats the previous segment's last
                // point, so it is skipped to match the size counted above.
                if(csCounter > 0) {
                	j = 1;
                }
				csCounter++;
				
                for(; j < pointCount; j++) {
                    dp = ics.getControlPoint(j, dp);
                    fillOrdinates(ordinates, dp, geomInfo);
                    geomInfo.setOrdinateIndex(geomInfo.getOrdinateIndex() + ORDINATE_INFO.getDimension());
                }
            }
        }
        return new JGeometry(gtype, getSRID(multicurve), elemInfo, ordinates);
    }

	private JGeometry getJGeometry(IMultiPolygon multipolygon, GeomInfo geomInfo) {
        int size=0;
        int elemSize=0;
        IRing ring;
        
        //
        // calculate size of ordinate and elem arrays
        //
        for(IPolygon p : multipolygon) {
            ring = p.getExteriorRing();
            elemSize += calculateElemInfoSize(ring);
            size += getPointCount(p.getExteriorRing());
            Iterator<IRing> iter = p.getInteriorRingIterator();
            while(iter.hasNext()) {
                ring = iter.next();
                elemSize += calculateElemInfoSize(ring);
                size += getPointCount(ring);
            }
        }
        
        int gtype;
        // Type digit 3 marks one polygon, and 7 several polygons.
        if(multipolygon.getPolygonCount() == 1) {
            gtype = calculateGType(3); // Polygon
        } else {
            gtype = calculateGType(7); // Multipolygon
        }

        double[] ordinates = new double[size * ORDINATE_INFO.getDimension()];
        int[] elemInfo = new int[elemSize];

        geomInfo.m_elemIndex = 0;
        geomInfo.setOrdinateIndex(0);
        for(IPolygon polygon : multipolygon) {
            ring = polygon.getExteriorRing();
            // Exterior rings are written counter-clockwise and interior rings clockwise. A ring is
            // reversed when GeometryUtilities reports the other orientation. Element types 1003
            // and 2003 mark exterior and interior rings.
            ring = fixOrientation(ring, GeometryUtilities.Orientation.COUNTER_CLOCKWISE);
            // The left operand is read before addOrdinates runs, and addOrdinates advances the
            // index itself. The sum therefore equals the index it already set, and the ring is not
            // counted twice.
            geomInfo.setOrdinateIndex(geomInfo.getOrdinateIndex() + addOrdinates(ring, ordinates, elemInfo, 1003, geomInfo));
            Iterator<IRing> iter = polygon.getInteriorRingIterator();
            while(iter.hasNext()) {
                ring = iter.next();
                ring = fixOrientation(ring, GeometryUtilities.Orientation.CLOCKWISE);
                geomInfo.setOrdinateIndex(geomInfo.getOrdinateIndex()  + addOrdinates(ring, ordinates, elemInfo, 2003, geomInfo));
            }
        }
        return new JGeometry(gtype, getSRID(multipolygon), elemInfo, ordinates);
    }
    
    private JGeometry getJGeometry(IMultiFeatureGeometry multifeature, GeomInfo geomInfo) {
        
        List<JGeometry> jGeometries = new ArrayList<JGeometry>();
        // Members are built in a fixed order: points, multipoints, multicurves, then
        // multipolygons. This order decides where each member sits in the merged arrays.
        addJGeometries(jGeometries, multifeature.getPointIterator(), geomInfo);
        addJGeometries(jGeometries, multifeature.getMultiPointIterator(), geomInfo);
        addJGeometries(jGeometries, multifeature.getMultiCurveIterator(), geomInfo);
        addJGeometries(jGeometries, multifeature.getMultiPolygonIterator(), geomInfo);
        
        JGeometry geom;
        // With one member, that member's geometry is returned as it is; with more, all members are
        // merged into a collection with type digit 4.
        if(jGeometries.size() > 1) {
            
            double[] ordinates = new double[0];
            int[] elemInfo = new int[0];
            
            int gtype = calculateGType(4);
            
            for(Iterator<JGeometry> iter = jGeometries.iterator(); iter.hasNext();) {
                JGeometry jg = iter.next();
                double[] ordinatesTmp;
                int[] elemInfoTmp;
                // A point member contributes its coordinates from getFirstPoint and a single point
                // element {1,1,1}, instead of its own ordinate and element-info arrays.
                if(jg.isPoint()) {
                    ordinatesTmp = jg.getFirstPoint();
                    elemInfoTmp = new int[]{1, 1, 1};
                } else {
                    ordinatesTmp = jg.getOrdinatesArray();
                    elemInfoTmp = jg.getElemInfo();
                }
                
                int ordOffset = ordinates.length;
                int elemOffset = elemInfo.length;
                
                // The arrays grow by copying for each member; ordOffset is the ordinate count
                // before this member.
                ordinates = expandArray(ordinates, ordOffset + ordinatesTmp.length);
                System.arraycopy(ordinatesTmp, 0, ordinates, ordOffset, ordinatesTmp.length);

                elemInfo  = expandArray(elemInfo, elemInfo.length + elemInfoTmp.length);
                // Each member's offsets are 1-based within its own ordinates, so adding ordOffset
                // rebases them. For example, after an XY point (2 ordinates) a line's {1,2,1}
                // becomes {3,2,1}. The etype and interpretation are copied unchanged.
                for(int i=0; i < elemInfoTmp.length; i+= 3) {
                    elemInfo[elemOffset + i] = ordOffset + elemInfoTmp[i];
                    elemInfo[elemOffset + i + 1] = elemInfoTmp[i + 1];
                    elemInfo[elemOffset + i + 2] = elemInfoTmp[i + 2];
                }
                
                    
            }
            geom = new JGeometry(gtype, getSRID(multifeature), elemInfo, ordinates);
        } else {
            
            geom = jGeometries.get(0);
        }

        return geom;
    }
    
    /**
     * Converts each remaining item of the iterator and appends it in order; any kind other than
     * the four listed throws UnsupportedGeometryOperationException.
     */
    private void addJGeometries(List<JGeometry> jGeometries, Iterator<? extends IFeatureGeometry> iter, GeomInfo geomInfo) {
        while(iter.hasNext()) {
            IFeatureGeometry o = iter.next();
            JGeometry geom;
            if(o instanceof IPoint) {
                geom = getJGeometry((IPoint)o);
            } else if(o instanceof IMultiPoint) {
                geom = getJGeometry((IMultiPoint)o, geomInfo);
            } else if(o instanceof IMultiCurve) {
                geom = getJGeometry((IMultiCurve)o, geomInfo);
            } else if(o instanceof IMultiPolygon) {
                geom = getJGeometry((IMultiPolygon)o, geomInfo);
            } else {
                throw new UnsupportedGeometryOperationException("Unsupported Feature Geometry type " + o.getType());
            }
            jGeometries.add(geom);
        }
    }
	
	/**
	 * Returns a new array of length newsize with arr copied to the front; newsize must be at least
	 * arr.length or arraycopy throws.
	 */
	private double[] expandArray(double[] arr, int newsize) {
		double[] tmp = new double[newsize];
		System.arraycopy(arr, 0, tmp, 0, arr.length);
		return tmp;
	}

	private int[] expandArray(int[] arr, int newsize) {
		int[] tmp = new int[newsize];
		System.arraycopy(arr, 0, tmp, 0, arr.length);
		return tmp;
	}
	
	/**
	 * Returns the ring itself when it already has the wanted orientation, otherwise the result of
	 * reverse().
	 */
	private IRing fixOrientation(IRing ring, GeometryUtilities.Orientation orientation) {
        if(GeometryUtilities.orientation(ring) != orientation)
            ring = ring.reverse();
        return ring;
    }
    
    /**
     * Writes one ring's ordinates and element-info entries at the GeomInfo cursors and returns the
     * number of ordinates written; on return the cursor has already advanced by that amount. A
     * multi-segment ring gets a compound header (start, 1005 or 2005, segment count) and then one
     * (start, 2, 1) triplet per segment. A single-segment ring gets only (start, ringType, 1).
     */
    private int addOrdinates(IRing ring, double[] ordinates, int[] elemInfo, int ringType, GeomInfo geomInfo) {
       
        int ordinatesAdded = 0;
        int startPosition = geomInfo.getOrdinateIndex() + 1;
        
        int csCount = ring.getCurveSegmentCount();
        if(csCount > 1) {
            elemInfo[geomInfo.postIncrementElementIndex()] = startPosition;
            elemInfo[geomInfo.postIncrementElementIndex()] = ringType == 2003 ? 2005 : 1005;
            elemInfo[geomInfo.postIncrementElementIndex()] = csCount;
        }

        for(int i=0; i < csCount; i++) {
            ICurveSegment cs = ring.getCurveSegment(i);
            int csOrdinateAdded = 0;
            int cpCount = cs.getControlPointCount();
            int cpCounter = 0;
	        // Later segments skip their first control point, which equals the previous segment's
	        // last point, already written.
	        if (i > 0)
	           	cpCounter = 1;
            for(; cpCounter < cpCount; cpCounter++) {
                DirectPosition dp = cs.getControlPoint(cpCounter, new DirectPosition());
                fillOrdinates(ordinates, dp, geomInfo);
                geomInfo.setOrdinateIndex(geomInfo.getOrdinateIndex() + ORDINATE_INFO.getDimension());
                csOrdinateAdded += ORDINATE_INFO.getDimension();
            }
            
            ordinatesAdded += csOrdinateAdded;
            
            elemInfo[geomInfo.postIncrementElementIndex()] = startPosition;
            if(csCount > 1)
                elemInfo[geomInfo.postIncrementElementIndex()] = 2;
            else
                elemInfo[geomInfo.postIncrementElementIndex()] = ringType;
            elemInfo[geomInfo.postIncrementElementIndex()] = 1;

            // The next segment starts on this segment's last point, one dimension back from the
            // cursor, so the shared endpoint is referenced and not stored twice.
            startPosition = geomInfo.getOrdinateIndex() + 1 - ORDINATE_INFO.getDimension();
        }
        return ordinatesAdded;
    }
    
    /**
     * Z and the measure go to positions 2 and 3 in the order the layout names them; XYMZ and XYLZ
     * put the measure first.
     */
    private JGeometry get4DPoint(DirectPosition dp, int srid) {
        double[] ordinates = new double[4];
        ordinates[0] = dp.getX();
        ordinates[1] = dp.getY();
        double zVal = getZValue(dp);
        double mVal = getMValue(dp);
        switch(ORDINATE_INFO) {
            case XYZM:
            case XYZL:
                ordinates[2] = zVal;
                ordinates[3] = mVal;
                break;
            case XYMZ:
            case XYLZ:
                ordinates[2] = mVal;
                ordinates[3] = zVal;
                break;
        }
        int gtype = calculateGType(1);
        int[] elemInfo = new int[] {1, 1, 1};
        return new JGeometry(gtype, srid, elemInfo, ordinates);
    }
    
    /**
     * Reached only for XYM and XYL: it writes X, Y and the measure, with a point gtype.
     */
    private JGeometry getPoint(DirectPosition dp, int srid) {
        double[] ordinates = new double[3];
        ordinates[0] = dp.getX();
        ordinates[1] = dp.getY();
        int gtype = calculateGType(1);
        switch(ORDINATE_INFO) {
            case XYM:
            case XYL:
                ordinates[2] = getMValue(dp);
                break;
        }
        int[] elemInfo = new int[] {1, 1, 1};
        return new JGeometry(gtype, srid, elemInfo, ordinates);
    }
    
    private double getZValue(DirectPosition dp) {
        return dp.zSet() ? dp.getZ() : SPARSE_Z_VALUE;
    }
    
    /**
     * A set measure is used as it is. Otherwise the M fill value applies to the M layouts and the
     * L fill value to every other layout.
     */
    private double getMValue(DirectPosition dp) {
        double mVal;
        if(dp.mSet())
            mVal = dp.getM().getDouble();
        else if (ORDINATE_INFO == OraOrdinateInfo.XYM || ORDINATE_INFO == OraOrdinateInfo.XYMZ || ORDINATE_INFO == OraOrdinateInfo.XYZM)
	    mVal = SPARSE_M_VALUE;
        else
            mVal = SPARSE_L_VALUE;
        return mVal;
    }
    
    
    
    /**
     * Writes exactly getDimension() ordinates starting at the cursor, without moving it; the
     * caller must advance it. The array needs room up to index + dimension.
     */
    private void fillOrdinates(double[] ordinates, DirectPosition dp, GeomInfo geomInfo) {
        ordinates[geomInfo.getOrdinateIndex()] = dp.getX();
        ordinates[geomInfo.getOrdinateIndex() + 1] = dp.getY();
        switch (ORDINATE_INFO) {
        case XYZ:
            ordinates[geomInfo.getOrdinateIndex() + 2] = getZValue(dp);
            break;
        case XYM:
        case XYL:
            ordinates[geomInfo.getOrdinateIndex() + 2] = getMValue(dp);
            break;
        case XYZM:
        case XYZL:
            ordinates[geomInfo.getOrdinateIndex() + 2] = getZValue(dp);
            ordinates[geomInfo.getOrdinateIndex() + 3] = getMValue(dp);
            break;
        case XYMZ:
        case XYLZ:
            ordinates[geomInfo.getOrdinateIndex() + 2] = getMValue(dp);
            ordinates[geomInfo.getOrdinateIndex() + 3] = getZValue(dp);
            break;    
        }
    }
    
    /**
     * Builds the gtype as dimension in the thousands, LRS position in the hundreds, and the
     * two-digit type. For example, XYZM (dimension 4, LRS 4) with type 2 gives 4402, and XY with
     * type 3 gives 2003.
     */
    public int calculateGType(int jgeomGType) {
        return (ORDINATE_INFO.getDimension()) * 1000 + (ORDINATE_INFO.getLRSPosition()) * 100 + jgeomGType;
    }
    
    /**
     * Sums control points and removes one per joint between segments; for example, segments of 4
     * and 3 points give 6.
     */
    private int getPointCount(IRing ring) {
        int pointCount = 0;
        int csCount = ring.getCurveSegmentCount();
        for(int i=0; i < csCount; i++)
            pointCount += ring.getCurveSegment(i).getControlPointCount();
        pointCount -= (csCount-1); // Remove duplicates
        return pointCount;
    }
    
    /**
     * A single-segment ring needs 3 entries; a multi-segment ring needs a 3-entry compound header
     * plus 3 per segment, so 2 segments need 9.
     */
    public int calculateElemInfoSize(IRing ring) {
    	
    	int elemSize = 3; 
    	if ( ring.getCurveSegmentCount() > 1) {
    		elemSize = elemSize + (3 * ring.getCurveSegmentCount());
    	} 
    	return elemSize;
    }

	/**
	 * Returns the SRID given to the constructor; the geometry argument is not read.
	 */
	private int getSRID(IFeatureGeometry geom) {
		return m_srid;
	}


	/**
	 * Mutable cursor shared by the builders of one call. m_ordinateIndex is the 0-based next slot
	 * in the ordinate array, and m_elemIndex is the next slot in the element-info array.
	 * Element-info offsets are 1-based, so the ordinate index gets +1 wherever it is written
	 * there.
	 */
	private static class GeomInfo {
        private int m_elemIndex = 0;
        private int m_ordinateIndex = 0;
        
        public int getOrdinateIndex() {
            return m_ordinateIndex;
        }
        
        public void setOrdinateIndex(int ordinateIndex) {
            m_ordinateIndex = ordinateIndex;
        }

        /**
         * Returns the current slot and then advances, so consecutive calls fill a triplet in
         * order.
         */
        private int postIncrementElementIndex() {
            return m_elemIndex++;
        }
    }
    
}
