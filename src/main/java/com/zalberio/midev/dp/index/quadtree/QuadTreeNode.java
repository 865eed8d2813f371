/*
 * A node kept in memory, with children and values in two array lists plus bounds and a parent
 * link. Both lists keep insertion order, which is the index order the cursor reads them in. Bounds
 * start null until set.
 */
package com.zalberio.midev.dp.index.quadtree;

import com.zalberio.midev.util.DoubleRect;

import java.util.ArrayList;
import java.util.List;

public final class QuadTreeNode<E> implements IQuadTreeNode<E> {

	private IQuadTreeNode<E> m_parent;
	private DoubleRect m_bounds;
	private final List<IQuadTreeNode<E>> m_children = new ArrayList<>();
	private final List<E> m_values = new ArrayList<>();

	public DoubleRect getBounds() {
		return m_bounds;
	}

	public void setBounds(final DoubleRect bounds) {
		m_bounds = bounds;
	}

	public int getValueCount() {
		return m_values.size();
	}

	/**
	 * Throws for an index outside zero to count minus one, as list access does.
	 */
	public E getValue(final int index) {
		return m_values.get(index);
	}

	public void addValue(final E value) {
		m_values.add(value);
	}

	public int getChildCount() {
		return m_children.size();
	}

	public IQuadTreeNode<E> getChild(final int index) {
		return m_children.get(index);
	}

	/**
	 * Setting the parent here lets the cursor climb back up, so callers need no separate setParent
	 * call.
	 */
	public void addChild(final IQuadTreeNode<E> child) {
		child.setParent(this);
		m_children.add(child);
	}

	public IQuadTreeNode<E> getParent() {
		return m_parent;
	}

	public void setParent(final IQuadTreeNode<E> parent) {
		m_parent = parent;
	}

	public void clearChildren() {
		m_children.clear();
	}

	public void clearValues() {
		m_values.clear();
	}
}
