/*
 * Turns each row of a base cursor, produced for an aggregating search with MBR or MBR_CENTROID
 * items, into a feature whose columns follow the search's select list. The base row holds one
 * block of four bounds (min x, min y, max x, max y) at the position of the first such item. next()
 * builds a Rectangle from that block, or a point at the rectangle's representative point for
 * MBR_CENTROID, and copies the other selected columns across by name. Every call fills and returns
 * the same feature object, so a caller that keeps a row must copy it before calling next() again.
 */
package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryFactory;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.util.AttributeDefinitionUtilities;

// all code in here assumes AggregatingSearch contains an MBR or MBRCentroid query
public final class MbrCursor implements ICursor
{
	private final ICursor m_baseCursor;
	private final AggregatingSearch m_aggregateSearch;
	private final AttributeDefinitionCollection m_tableADC;
	private final IFeatureMetadata m_featureMetadata; 
	private final IFeature m_feature;
	
	public MbrCursor(final ICursor baseCursor, final AggregatingSearch aggregateSearch, final AttributeDefinitionCollection tableADC) {
		m_baseCursor = baseCursor;
		m_aggregateSearch = aggregateSearch;
		m_tableADC = tableADC;
		// The output columns are the table's definitions filtered by the search, so
		// getAttributeDefinitions() describes these rather than the base cursor's columns, and
		// output indexes are looked up in this collection.
		m_featureMetadata = new FeatureMetadata(AttributeDefinitionUtilities.filterAttributes(tableADC, aggregateSearch));
		// A single feature is created here and refilled on each next() call instead of a new one
		// per row.
		m_feature = new TransientFeature(new Feature(m_featureMetadata));
	}
	
	public IFeature next() 
	{
		final IFeature origFeature = m_baseCursor.next();
		
		// idx moves one step per copied column and four for the bound block, and only serves to
		// place mbrIdx; e.g. select list [name, MBR(geom), total] copies name at idx 0, so mbrIdx
		// is 1 and the bounds sit at 1 to 4.
		int idx = 0; // element in origFeature (additive)
		int mbrIdx = -1; // element in origFeature where the four bounds start

		Double minX = null;
		Double minY = null;
		Double maxX = null;
		Double maxY = null;
		
		for(AggregatingQueryAttribute aggregateQA: m_aggregateSearch.getSelectList())
		{
			final AggregatingOperation ao = aggregateQA.getAggregatingOperation();
			if (ao == AggregatingOperation.GROUP_BY) {
				// do nothing
			} else if (ao == AggregatingOperation.MBR || ao == AggregatingOperation.MBR_CENTROID) {
				// XYTable puts the four bounds into the base row once, at the first MBR or
				// MBR_CENTROID attribute, however many there are; each such attribute reads those
				// four, and idx skips them once, null or not, to stay aligned with later columns.
				if (mbrIdx < 0) {
					mbrIdx = idx;
					idx+=4;
				}
				// Only min x is tested: if it is null the output column is set null and none of
				// the four bounds is read.
				if (origFeature.isNull(mbrIdx)) {
					m_feature.setNull(this.getAttributeDefinitions().indexOf(aggregateQA.getAlias()));
					continue;
				} else {
					
					minX = origFeature.getDouble(mbrIdx);
					minY = origFeature.getDouble(mbrIdx + 1);
					maxX = origFeature.getDouble(mbrIdx + 2);
					maxY = origFeature.getDouble(mbrIdx + 3);
					final DirectPosition ll = new DirectPosition(minX, minY);
					final DirectPosition ur = new DirectPosition(maxX, maxY);
					// The spatial info comes from the table's definition of the source geometry
					// attribute, looked up by attribute name rather than alias; the cast throws
					// ClassCastException if that attribute is not a geometry definition.
					final SpatialInfo si = ((IGeometryAttributeDefinition) m_tableADC.get(aggregateQA.getAttributeName())).getSpatialInfo();
					IFeatureGeometry geom = new Rectangle(si, ll, ur);
					// For MBR_CENTROID the rectangle is only an intermediate step, replaced by a
					// point built with a factory for the same spatial info.
					if (ao == AggregatingOperation.MBR_CENTROID) {
						final GeometryFactory gf = GeometryFactory.forSpatialInfo(si);
						geom = gf.newPoint(geom.getRepresentativePoint());
					}
					m_feature.setFeatureGeometry(aggregateQA.getAlias(), geom);
				}
			}  else {
				// copy
				final String colName = aggregateQA.getAlias() == null ?  aggregateQA.getAttributeName() : aggregateQA.getAlias();
				final int origIdx = origFeature.getMetadata().getAttributeDefinitions().indexOf(colName);
				final int tgtIdx = this.getAttributeDefinitions().indexOf(colName);
				FeatureUtilities.copyAttribute(origFeature, origIdx, m_feature, tgtIdx, true);
				idx++;
			}
		}
		return m_feature;
	}

	public void dispose() 
	{
		m_baseCursor.dispose();
	}

	public boolean isDisposed() 
	{
		return m_baseCursor.isDisposed();
	}

	public boolean isTransient() 
	{
		return m_baseCursor.isTransient();
	}

	public boolean hasNext() 
	{
		return m_baseCursor.hasNext();
	}

	public void remove() {
		m_baseCursor.remove();
	}

	public AttributeDefinitionCollection getAttributeDefinitions() 
	{
		return m_featureMetadata.getAttributeDefinitions();
	}

	public boolean isScrollable() 
	{
		return m_baseCursor.isScrollable();
	}

	public boolean hasPrevious() 
	{
		return m_baseCursor.hasPrevious();
	}

	public IFeature previous() 	{
		final IFeature origFeature = m_baseCursor.previous();
		return origFeature;
	}

	public boolean isRewindable() 
	{
		return m_baseCursor.isRewindable();
	}

	public void rewind() 
	{
		m_baseCursor.rewind();
	}

}
