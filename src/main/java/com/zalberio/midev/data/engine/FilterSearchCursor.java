package com.zalberio.midev.data.engine;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.RenameAttributeDefinitionFilter;
import com.zalberio.midev.feature.impl.FeatureMetadata;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.MappedFeature;
import com.zalberio.midev.feature.util.MappedFeatureMetadata;
import com.zalberio.midev.language.filter.FilterSearch;
import com.zalberio.midev.language.filter.IFilter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.AttributeDefinitionFilterUtilities;
import com.zalberio.midev.util.CursorSupport;
import com.zalberio.midev.util.FilterEvaluator;

import java.util.NoSuchElementException;

/**
 * FilterSearchCursor implements a cursor over a source table that meets criteria specified by a filter search query.
 * <p>
 * This Cursor encapsulates an underlying cursor and filter from a source table.  This Cursor will only supply the Features returned
 * by the base cursor which meet the Filter's requirements, with their attributes mapped according to the query's select list.
 */
public class FilterSearchCursor implements ICursor
{
	private final ICursor m_cursor;
	private final MappedFeatureMetadata m_featureMetadata;
	private final IFilter m_filter;
	private FilterEvaluator m_evaluator;
	private int m_featureIdx;

	private IFeature m_baseFeature = null;
	private IFeature m_mappedFeature = null;
	private boolean m_bCheckHasNext = true;

	private final CursorSupport m_cursorSupport;

	/**
	 * The cursor must not be disposed; each mapped feature is exposed through a TransientFeature,
	 * so callers must copy any feature they keep.
	 */
	FilterSearchCursor(IDataSourceTable table, ICursor cursor, FilterSearch refiningSearch)
	{
		ArgumentValidator.assertNotNullReference("table", table);
		ArgumentValidator.assertNotNullReference("cursor", cursor);
		ArgumentValidator.assertNotNullReference("refiningSearch", refiningSearch);

		if ( cursor.isDisposed())
		{
			throw new IllegalStateException();
		}

		m_cursor = cursor;

		final IFeatureMetadata cursorMetadata = new FeatureMetadata(cursor.getAttributeDefinitions(), table.getMetadata().getPrimaryKeyMetadata());
		final RenameAttributeDefinitionFilter filter = AttributeDefinitionFilterUtilities.
				createRenameAttributeDefinitionFilter(refiningSearch.getSelectList(), cursorMetadata.getAttributeDefinitions());

		m_featureMetadata = new MappedFeatureMetadata(filter, cursorMetadata);
		m_filter = refiningSearch.getFilter();
		m_cursorSupport = new CursorSupport( this );
	}

	public AttributeDefinitionCollection getAttributeDefinitions()
	{
		m_cursorSupport.assertNotDisposed();
		return m_featureMetadata.getAttributeDefinitions();
	}

	public boolean isScrollable()
	{
		m_cursorSupport.assertNotDisposed();
		return m_cursor.isScrollable();
	}

	public boolean hasPrevious()
	{
		m_cursorSupport.assertNotDisposed();
		// m_featureIdx counts matches consumed so far, so stepping back needs at least two: the
		// current match and an earlier one.
		return (m_featureIdx > 1);
	}

	public IFeature previous()
	{
		m_cursorSupport.assertNotDisposed();

		if (!isScrollable())
		{
			throw new UnsupportedOperationException();
		}
		else if (!hasPrevious())
		{
			throw new NoSuchElementException();
		}

		fetchPrev();
		// After moving backward, hasNext must fetch again rather than return a cached feature.
		m_bCheckHasNext = true;
		return m_mappedFeature;
	}

	public boolean isRewindable()
	{
		m_cursorSupport.assertNotDisposed();
		return m_cursor.isRewindable();
	}

	public void rewind()
	{
		if (!isRewindable())
		{
			throw new UnsupportedOperationException();
		}

		m_cursor.rewind();
		m_featureIdx = 0;
		m_bCheckHasNext = true;
	}

	public IFeature next()
	{
		// assertHasNext triggers the fetch in hasNext; next then hands out the feature that fetch
		// cached.
		m_cursorSupport.assertHasNext();
		m_bCheckHasNext = true;
		return m_mappedFeature;
	}

	public void dispose()
	{
		if (isDisposed())
		{
			return;
		}

		m_cursorSupport.setDisposed(true);
		m_cursor.dispose();
	}

	public boolean isDisposed()
	{
		// Checked before any assertion, so calling dispose twice is a no-op.
		return m_cursorSupport.isDisposed();
	}

	public boolean isTransient()
	{
		m_cursorSupport.assertNotDisposed();
		return true;
	}

	public boolean hasNext()
	{
		m_cursorSupport.assertNotDisposed();

		// A match is already cached from an earlier hasNext and has not been consumed by next, so
		// returning true here avoids skipping it.
		if (!m_bCheckHasNext)
		{
			return true;
		}

		boolean hasNext = fetchNext();

		if (hasNext)
		{
			m_bCheckHasNext = false;
		}

		return hasNext;
	}

	/** Searches for the next Feature that meets the criteria of the filter.  A
	 * <code>null</code> value for the filter implies that all Features are valid.
	 * Sets <code>m_baseFeature, m_mappedFeature</code> to the last Feature read from <code>m_cursor</code>
	 * and returns whether it meets the criteria of the filter. */
	private boolean fetchNext()
	{
		boolean bFound = false;

		while (!bFound && m_cursor.hasNext())
		{
			m_baseFeature = m_cursor.next();
			m_mappedFeature = new TransientFeature(new MappedFeature(m_featureMetadata, m_baseFeature));

			if (m_filter != null)
			{
				if (m_evaluator == null)
				{
					// The evaluator is built lazily from the first base feature's metadata and
					// reused for every later feature.
					m_evaluator = FilterEvaluator.createFilterEvaluator(m_baseFeature.getMetadata(), m_filter);
				}

				bFound = m_evaluator.evaluate(m_baseFeature);
			}
			else
			{
				bFound = true;
			}
		}

		if (bFound)
		{
			++m_featureIdx;
		}

		return bFound;
	}

	/* Steps back to the previous Feature that meets the criteria of the filter.  A
	 * <code>null</code> value for the filter implies that all Features are valid.
	 * Sets <code>m_baseFeature, m_mappedFeature</code> to that Feature. */
	private void fetchPrev()
	{
		// if we can't advance, first step back to the last match
		if ((m_filter != null) && !m_cursor.hasNext())
		{
			// At the end of the base cursor, the base position may sit on trailing non-matching
			// features, so it first steps back to the last match.
			while (!m_evaluator.evaluate(m_baseFeature))
			{
				m_baseFeature = m_cursor.previous();
			}
		}

		boolean bFound = false;
		while (!bFound)
		{
			// Steps past the current match to the previous matching feature; hasPrevious
			// guarantees that one exists.
			m_baseFeature = m_cursor.previous();
			bFound = (m_filter == null) || m_evaluator.evaluate(m_baseFeature);
		}

		m_mappedFeature = new TransientFeature(new MappedFeature(m_featureMetadata, m_baseFeature));
		--m_featureIdx;
	}
}
