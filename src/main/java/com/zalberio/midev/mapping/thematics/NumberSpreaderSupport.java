/*
 * Holds a start and end rounded to whole numbers plus an element count, and hands out iterators
 * that walk indices 0 to size-1, taking each value from a supplied ISizeSpreader.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NumberSpreaderSupport {
	private final Integer m_start;
	private final Integer m_end;
	private final int m_size;

	private final class Iter implements Iterator<Integer> {
		private final ISizeSpreader m_spreader;
		private int m_index = 0;

		private Iter(ISizeSpreader spreader) {
			m_spreader = spreader;
		}

		public boolean hasNext() {
			return m_index < m_size;
		}

		public Integer next() {
			if (!hasNext())
				throw new NoSuchElementException();

			// The post-increment looks up the current index, then advances, so the spreader sees
			// 0, 1, … size-1 in order.
			return m_spreader.get(m_index++);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public NumberSpreaderSupport(double start, double end, int size) {
		// Adding .5 before the int cast rounds non-negative values half up, e.g. 2.5 becomes 3 and
		// 2.4 becomes 2.
		this.m_start = (int) (start + .5);
		this.m_end = (int) (end + .5);
		m_size = size;
	}

	public Integer getStart() {
		return m_start;
	}

	public Integer getEnd() {
		return m_end;
	}

	public int getSize() {
		return m_size;
	}

	public Iterator<Integer> iterator(ISizeSpreader spreader) {
		ArgumentValidator.assertNotNullReference("spreader", spreader);
		return new Iter(spreader);
	}

	public void assertValidIndex(int index) {
		ArgumentValidator.assertNotOutOfRange("index", index, 0, m_size);
	}
}
