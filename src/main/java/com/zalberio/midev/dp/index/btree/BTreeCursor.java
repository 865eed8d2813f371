package com.zalberio.midev.dp.index.btree;

import com.zalberio.midev.util.OrderByDirection;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Cursor for iterating over the BTree.
 *
 * @param <E>
 */
public class BTreeCursor<E> implements Iterator<E> ,Iterable<E>  {
	/**
	 *  In the ASC ORDER it is from min to max. For DESC ORDER it is from max to min.
	 */
    private OrderByDirection m_sortType;
    /**
     * record whether has more elements or not
     */
    private boolean m_hasNext;
    /**
     *  The start Key by asc, or the ending Key by desc.
     */
    private E m_minValue;
    /**
     * The ending Key by asc, or the start Key by desc.
     */
    private E m_maxValue;
    /**
     * record the current tree node for searching.
     */
    private BTreeNode<E> m_curNode;
    /**
     * record the searching status of tree level by level.
     */
    private int[] m_searchStatus;
    /**
     * Location for searching key in the tree. 0 indicates the leaf level, the highest index is the root level.
     */
    private int m_curLevel;

    private Comparator<E> m_comparator;

    /**
     * Constructor of BTreeCursor.
     * 
     * @param root
     * @param minValue
     * @param maxValue
     * @param sortType
     * @param comparator
     */
    BTreeCursor(BTreeNode<E> root, E minValue, E maxValue, OrderByDirection sortType, Comparator<E> comparator) {
        m_minValue = minValue;
        m_maxValue = maxValue;
        m_sortType = sortType;
        m_comparator = comparator;

        if (root.size() == 0) {
            m_hasNext = false;
            return;
        }

        // The levels are numbered from 0 at the leaves up to m_curLevel at the root.
        // m_searchStatus[l] is the key index of the current path at level l.
        m_curLevel = findTreeLevel(root) - 1;
        // record the searching position of each level in tree for sorted search
        m_searchStatus = new int[m_curLevel + 1];

        if (m_sortType.equals(OrderByDirection.ASCENDING)) {
            if (minValue == null) {
                m_curNode = BTreeUtilities.findLeftestLeafNode(root);
                m_hasNext = true;
                m_curLevel = 0;
            }
            else {
                findFirstMinKey(root, minValue, comparator);
                if (m_curNode != null) {
                    m_hasNext = true;
                }
            }

            // check the current key, if it is greater than maxValue, then there is no more key need to search
            if (m_hasNext && m_maxValue != null
                    && m_comparator.compare(m_curNode.getKey(m_searchStatus[m_curLevel]), m_maxValue) > 0) {
                m_hasNext = false;
            }
        }
        else {
            // In descending order, MAX_VALUE marks a level whose position is not yet fixed.
            // findNextParentLeftNode replaces it with the parent's last key index when it climbs
            // to that level.
            for (int i = 0; i < m_searchStatus.length; i++) {
                m_searchStatus[i] = Integer.MAX_VALUE;
            }

            if (maxValue == null) {
                m_curNode = BTreeUtilities.findRightestLeafNode(root);
                m_hasNext = true;
                m_curLevel = 0;
                // The descent starts at the last key of the rightmost leaf.
                m_searchStatus[0] = m_curNode.size() - 1;
            }
            else {
                findFirstMaxKey(root, maxValue, comparator);
                if (m_curNode != null) {
                    m_hasNext = true;
                }
            }

            if (m_hasNext && m_minValue != null
                    && m_comparator.compare(m_curNode.getKey(m_searchStatus[m_curLevel]), m_minValue) < 0) {
                m_hasNext = false;
            }

        }

    }

    @Override
    public boolean hasNext() {
        return m_hasNext;
    }

    @Override
    public E next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        // The key to return is read before the cursor moves on, because advancing overwrites
        // m_curNode and m_searchStatus.
        E key = m_curNode.getKey(m_searchStatus[m_curLevel]);

        if (m_sortType.equals(OrderByDirection.ASCENDING)) {
            findNextASC();
            // The bound is checked on the new position, so hasNext is false before the caller
            // would receive a key outside the range.
            if (m_hasNext && m_maxValue != null
                    && m_comparator.compare(m_curNode.getKey(m_searchStatus[m_curLevel]), m_maxValue) > 0) {
                m_hasNext = false;
            }
        }
        else {
            findNextDESC();
            if (m_hasNext && m_minValue != null
                    && m_comparator.compare(m_curNode.getKey(m_searchStatus[m_curLevel]), m_minValue) < 0) {
                m_hasNext = false;
            }
        }

        return key;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

	@Override
	public Iterator<E> iterator() {
		// The cursor returns itself, so it can be iterated only once and every iterator() call
		// shares the same position.
		return this;
	}

	private void findNextASC() {
		if (m_curNode.isLeaf()) { // leaf node
			if (m_searchStatus[m_curLevel] < m_curNode.size() - 1) {
				m_searchStatus[m_curLevel]++;
				m_hasNext = true;
			} else {
				if (!m_curNode.isRoot()) { // not zero level node
					m_curNode = findNextParentRightNode(m_curNode);
					m_hasNext = m_curNode != null;
				} else { // zero level node
					m_hasNext = false;
				}
			}
		} else { // middle node and key
			// After an inner key, the next key in order is the first key of the leftmost leaf in
			// the subtree to its right.
			m_searchStatus[m_curLevel]++;

			m_curNode = BTreeUtilities.findLeftestLeafNode(m_curNode.getNode(m_searchStatus[m_curLevel]));

			// The levels below the current one are reset to 0 because the walk enters each of them
			// at its leftmost entry.
			for (int i = 0; i < m_curLevel; i++) {
				m_searchStatus[i] = 0;
			}

			m_curLevel = 0;
			m_hasNext = true;
		}
	}

	private void findNextDESC() {
		if (m_curNode.isLeaf()) { // leaf node
			if (m_searchStatus[m_curLevel] > 0) {
				m_searchStatus[m_curLevel]--;
				m_hasNext = true;
			} else {
				if (!m_curNode.isRoot()) {
					m_curNode = findNextParentLeftNode(m_curNode);
					m_hasNext = m_curNode != null;
				} else {
					m_hasNext = false;
				}
			}
		} else { // middle node and key
			// Before an inner key at index i, the preceding keys lie in child i. The descent to
			// that child's rightmost leaf happens before the index is decremented.
			m_curNode = BTreeUtilities.findRightestLeafNode(m_curNode.getNode(m_searchStatus[m_curLevel]));

			m_searchStatus[m_curLevel]--;
			// Levels 1 up to the current one are marked as unset. Level 0 is set directly below.
			for (int i = 1; i < m_curLevel; i++) {
				m_searchStatus[i] = Integer.MAX_VALUE;
			}

			m_hasNext = true;
			m_curLevel = 0;
			m_searchStatus[0] = m_curNode.size() - 1;
		}
	}

    /**
     * Find out the number of levels of tree.
     * 
     * @param root
     * @return
     */
    private int findTreeLevel(BTreeNode<E> root) {
        int level = 1;
        BTreeNode<E> node = root;
        // The depth is measured down the leftmost children, which assumes every leaf sits at the
        // same depth.
        while (!node.isLeaf()) {
            level++;
            node = node.getNode(0);
        }
        return level;
    }

    /**
     * When the current node has no further the right node. Find the next right node for iterating over.
     * 
     * @param child
     * @return
     */
    private BTreeNode<E> findNextParentRightNode(BTreeNode<E> child) {
        m_curLevel++;
        BTreeNode<E> parent = child.getParent();
        // A parent index below size still points at an unvisited separator key. An index equal to
        // size means the last child was finished, so the walk climbs further.
        if (m_searchStatus[m_curLevel] < parent.size()) {
            return parent;
        }
        else {
            if (parent.isRoot()) {
                return null;
            }
            else { return findNextParentRightNode(parent); }
        }
    }

    /**
     * When the current node has no further the left node. Find the next left node for iterating over.
     * 
     * @param child
     * @return
     */
    private BTreeNode<E> findNextParentLeftNode(BTreeNode<E> child) {
        m_curLevel++;
        BTreeNode<E> parent = child.getParent();
        // An index of -1 means the parent's leftmost child is done, so the walk keeps climbing.
        if (m_searchStatus[m_curLevel] >= 0) {
            if (m_searchStatus[m_curLevel] == Integer.MAX_VALUE) {
                m_searchStatus[m_curLevel] = parent.size() - 1;
            }
            return parent;
        }
        else {
            if (parent.isRoot()) {
                return null;
            }
            else { return findNextParentLeftNode(parent); }
        }
    }

    /**
     * In the ASC ORDER, find the first element which is >= minValue.
     * 
     * @param node
     * @param minValue
     * @param comparator
     */
    private void findFirstMinKey(BTreeNode<E> node, E minValue, Comparator<E> comparator) {
        for (int i = 0; i < node.size(); i++) {
            if (comparator.compare(node.getKey(i), minValue) >= 0) {
                // find first match value
                m_curNode = node;
                m_searchStatus[m_curLevel] = i;
                // The key found at index i may have smaller keys in child i that are still >=
                // minValue. The search goes down only if child i's largest key qualifies.
                if (!node.isLeaf()) {
                    BTreeNode<E> startNode = BTreeUtilities.findRightestLeafNode(node.getNode(i));
                    if (comparator.compare(startNode.getKey(startNode.size() - 1), minValue) >= 0) {
                        // need to search in the sub level
                        m_curLevel--;
                        findFirstMinKey(node.getNode(i), minValue, comparator);
                    }
                }
                return;
            }
        }

        // Every key here is below minValue, so only the last child can hold a match. If it has
        // none, m_curNode stays null.
        if (!node.isLeaf()) {
            BTreeNode<E> startNode = BTreeUtilities.findRightestLeafNode(node.getNode(node.size()));
            if (comparator.compare(startNode.getKey(startNode.size() - 1), minValue) >= 0) {
                // need to search in the sub level
                m_searchStatus[m_curLevel] = node.size();
                m_curLevel--;
                findFirstMinKey(node.getNode(node.size()), minValue, comparator);
            }
        }
    }

    /**
     * In the DESC ORDER, find the first element which is <= maxValue.
     * 
     * @param node
     * @param maxValue
     * @param comparator
     */
    private void findFirstMaxKey(BTreeNode<E> node, E maxValue, Comparator<E> comparator) {
        for (int i = node.size() - 1; i >= 0; i--) {
            if (comparator.compare(node.getKey(i), maxValue) <= 0) {
                // find first match value
                m_curNode = node;
                m_searchStatus[m_curLevel] = i;
                if (!node.isLeaf()) {
                    BTreeNode<E> startNode = BTreeUtilities.findLeftestLeafNode(node.getNode(i + 1));
                    if (comparator.compare(startNode.getKey(0), maxValue) <= 0) {
                        // need to search in the sub level
                        m_curLevel--;
                        findFirstMaxKey(node.getNode(i + 1), maxValue, comparator);
                    }
                }
                return;
            }
        }

        if (!node.isLeaf()) {
            BTreeNode<E> startNode = BTreeUtilities.findLeftestLeafNode(node.getNode(0));
            if (comparator.compare(startNode.getKey(0), maxValue) <= 0) {
                // need to search in the sub level
                m_searchStatus[m_curLevel] = -1;
                m_curLevel--;
                findFirstMaxKey(node.getNode(0), maxValue, comparator);
            }
        }
    }


}
