/*
 * Stores labels in a hash map keyed by each label's bounding rectangle (MBR), so lookups and
 * replacement go by rectangle equality. An area query scans every entry and collects those whose
 * key intersects the area into a list up front. The returned iterator walks that list, and its
 * remove also deletes the label from the map, which lets a caller evict labels while scanning.
 */
package com.zalberio.midev.mapping.labeling.strategy;

import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.util.DoubleRect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A collection class of IRenderableLabel objects.
 */
public final class RenderableLabelCollection implements IRenderableLabelCollection {
	private final Map<DoubleRect, IRenderableLabel> m_data;

	/**
	 * Constructor
	 */
	public RenderableLabelCollection() {
		m_data = new HashMap<DoubleRect, IRenderableLabel>();
	}

	@Override
	public boolean isEmpty() {
		return m_data.isEmpty();
	}

	@Override
	public void add(IRenderableLabel label) {
		// Because the MBR is the key, a label whose rectangle equals that of a stored label
		// replaces it rather than adding a second entry.
		m_data.put(label.getBounds().getMBR(), label);
	}

	@Override
	public void addAll(IRenderableLabelCollection renderableLabelCollection) {
		for (IRenderableLabel label : renderableLabelCollection) {
			add(label);
		}
	}

	@Override
	public Iterator<IRenderableLabel> getLabels(DoubleRect area) {
		return new _Iterator(area);
	}
	
	public Iterator<IRenderableLabel> iterator() {
		return m_data.values().iterator();
	}

	private class _Iterator implements Iterator<IRenderableLabel> {
		
		private final Iterator<Map.Entry<DoubleRect, IRenderableLabel>> m_iterator;
		private DoubleRect m_curKey;
		
		private _Iterator(DoubleRect area) {
			// This is a linear scan over all labels, and it yields a snapshot: labels added after
			// this point are not seen by this iterator.
			List<Map.Entry<DoubleRect, IRenderableLabel>> result = new ArrayList<Map.Entry<DoubleRect, IRenderableLabel>>();
			for (Map.Entry<DoubleRect, IRenderableLabel> entry : m_data.entrySet()) {
				if (entry.getKey().intersects(area)) {
					result.add(entry);
				}
			}
			
			m_iterator = result.iterator();
		}
		
		@Override
		public boolean hasNext() {
			return m_iterator.hasNext();
		}

		@Override
		public IRenderableLabel next() {
			final Map.Entry<DoubleRect, IRenderableLabel> next = m_iterator.next();
			m_curKey = next.getKey();
			
			return next.getValue();
		}
	
		@Override
		public void remove() {
			// The list iterator's remove throws if next has not been called, so m_curKey is always
			// set by the time the map entry is removed.
			m_iterator.remove();
			if (m_curKey != null) {
				m_data.remove(m_curKey);
			}
		}
	}
}
