/*
 * Pairs a feature geometry with its point lists and walks those lists one at a time; rewind
 * restarts the walk.
 */
package com.zalberio.midev.mapping.rendering.geom.clip;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;

import java.util.Iterator;
import java.util.List;

public class VectorGeometry {
	private final IFeatureGeometry m_featureGeometry;
	private final List<IPointList> m_pointListList;
	private Iterator<IPointList> m_pointListIterator;
	public VectorGeometry(IFeatureGeometry featureGeometry, List<IPointList> pointListList) {
		m_featureGeometry=featureGeometry;
		m_pointListList=pointListList;
		m_pointListIterator=pointListList.iterator();
	}
	
	public boolean isRegion() {
		return GeometryType.ALL_GEOMETRY_WITH_AREA_TYPE.contains(m_featureGeometry.getType());
	}
	
	public int getPointListCount() {
		return m_pointListList.size();
	}
	
	/**
	 * Follows Iterator.next, so it throws NoSuchElementException after the last list until rewind
	 * is called.
	 */
	public IPointList getNextPointList() {
		return m_pointListIterator.next();
	}
	
	/**
	 * Copies the representative point into the caller's object and returns that same object.
	 */
	public DirectPosition getLabelPoint(DirectPosition labelPoint) {
		labelPoint.set(m_featureGeometry.getRepresentativePoint());
		return labelPoint;
	}
	
	public void rewind() {
		m_pointListIterator=m_pointListList.iterator();
	}
	
}
