/*
 * Flattens multipolygons and multicurves into lists of IPointList for the clipping code,
 * converting any non-linear segment to a line string first. Each polygon contributes one list per
 * ring, with the exterior ring before its interior rings, while each curve segment of a multicurve
 * becomes its own list. Points are transformed by the mutator only when first read, then cached as
 * x,y pairs.
 */
package com.zalberio.midev.mapping.rendering.geom.clip;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.ICurve;
import com.zalberio.midev.geometry.ICurveSegment;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.IDirectPositionList;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IMultiCurve;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPolygon;
import com.zalberio.midev.geometry.IRing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PointListAccumulator {
	private PointListAccumulator() {
		// prevent instantiation
	}
	
	
	public static List<IPointList> accumulate(IMultiPolygon mp, final IDirectPositionMutator mutator) {
		List<IPointList> result=new ArrayList<IPointList>();
		for(IPolygon p:mp) {
			accumulate(p.getExteriorRing(),result, mutator);
			for(Iterator<IRing> i=p.getInteriorRingIterator();i.hasNext();) {
				accumulate(i.next(), result, mutator);
			}
		}
		return result;
	}
	
    public static List<IPointList> accumulate(IMultiCurve mc, final IDirectPositionMutator mutator) {
        List<IPointList> result=new ArrayList<IPointList>();
        for(ICurve c:mc) {
            for(ICurveSegment cs:c) {
                if(!cs.isLinear()) {
                    cs=cs.asLineString();
                }
                result.add(new MutatedPointList(mutator, cs.getControlPointCount(), cs.getControlPoints()));
            }
        }
        return result;
    }
	
	/**
	 * All segments of a ring are joined into a single point list; pointCount sums their control
	 * point counts and sets the size of the cache.
	 */
	private static void accumulate(IRing ring, List<IPointList> pointListList, final IDirectPositionMutator mutator) {
		IDirectPositionList[] dpList=new IDirectPositionList[ring.getCurveSegmentCount()];
		int index=0;
		int pointCount=0;
		for(ICurveSegment cs:ring) {
			if(!cs.isLinear()) {
				cs=cs.asLineString();
			}
			dpList[index++]=cs.getControlPoints();
			pointCount+=cs.getControlPointCount();
		}
		pointListList.add(new MutatedPointList(mutator,pointCount,dpList));
	}
	
	private static class MutatedPointList implements IPointList {
		private final IDirectPositionList[] m_dpList;
		private final IDirectPositionMutator m_mutator;
		private final int m_pointCount;
		/**
		 * Interleaved x,y coordinates, filled on first read by ensureInit.
		 */
		private double[] m_pts=null;
		/**
		 * Read position in m_pts, counted in doubles rather than points.
		 */
		private int m_curIndex=0;
		public MutatedPointList(IDirectPositionMutator mutator, int pointCount, IDirectPositionList... dpList) {
			m_dpList=dpList;
			m_mutator=mutator;
			m_pointCount=pointCount;
		}
		
		public int getPointCount() {
			return m_pointCount;
		}
		
		public void ensureInit() {
			if(m_pts==null) {
				m_pts=new double[m_pointCount*2];
				int index=0;
				// One DirectPosition is reused for every point and transformed in place.
				DirectPosition tmp=new DirectPosition();
				for(IDirectPositionList dpList:m_dpList) {
					IDirectPositionIterator i=dpList.getDirectPositionIterator();
					while(i.hasNext()) {
						i.nextDirectPosition(tmp);
						m_mutator.transform(tmp, tmp);
						m_pts[index++]=tmp.getX();
						m_pts[index++]=tmp.getY();
					}					
				}
			}
		}
		
		/**
		 * length counts points; each point takes two slots in points, starting at offset.
		 */
		public void getNextPoints(double[] points, int offset,int length) {
			ensureInit();
			// Copies as many points as remain, up to length. With 5 cached points, m_curIndex 6
			// and length 4, (10-6)/2 gives 2 points. Once the list is exhausted, later calls copy
			// nothing.
			int nPts=Math.min((m_pts.length-m_curIndex)/2,length);
			System.arraycopy(m_pts, m_curIndex, points, offset, nPts*2);
			m_curIndex+=2*nPts;
		}		
	}
}
