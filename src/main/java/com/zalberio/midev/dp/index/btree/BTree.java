package com.zalberio.midev.dp.index.btree;

import com.zalberio.midev.util.OrderByDirection;

import java.util.Comparator;

/**
 * B tree ordered by the given comparator. Each node holds at most maxCapacity keys, and deletion
 * keeps at least minCapacity keys per node.
 */
public class BTree<E> {
    private static final int DEFAULT_NODE_CAPACITY = 8;

    private BTreeNode<E> m_root;

    private int m_minCapacity;
    private int m_maxCapacity;
    private Comparator<E> m_comparator;

    /**
     * Constructor of BTree.
     * 
     * @param comparator
     */
    public BTree(Comparator<E> comparator) {
        this(comparator, DEFAULT_NODE_CAPACITY);
    }

    /**
     * Constructor of BTree.
     * 
     * @param comparator
     * @param maxCapacity
     */
    public BTree(Comparator<E> comparator, int maxCapacity) {
        // The default minimum is half the maximum less one, so the default capacity of 8 gives a
        // minimum of 3.
        this(comparator, maxCapacity, (maxCapacity / 2 - 1));
    }

    /**
     * Constructor of BTree.
     * 
     * @param comparator
     * @param maxCapacity
     * @param minCapacity
     */
    public BTree(Comparator<E> comparator, int maxCapacity, int minCapacity) {
        m_comparator = comparator;
        m_maxCapacity = maxCapacity;

        // A requested minimum above maxCapacity / 2 - 1 is lowered to that value. For example,
        // maxCapacity 10 with minCapacity 6 gives 4.
        if (minCapacity > (maxCapacity / 2 - 1)) {
            m_minCapacity = maxCapacity / 2 - 1;
        }
        else {
            m_minCapacity = minCapacity;
        }

        // The tree starts as a single empty leaf that is also the root, so search on an empty tree
        // finds size 0 and reports no elements.
        m_root = new BTreeNode<E>(maxCapacity, true);
    }

    /**
     * Add a new key into B Tree.
     * 
     * @param key
     */
    public void add(E key) {
        BTreeUtilities.insert(m_root, key, m_maxCapacity, m_comparator);
    }

    /**
     * Remove a key from B Tree.
     * 
     * @param key
     */
    public void remove(E key) {
        BTreeUtilities.delete(m_root, key, m_minCapacity, m_comparator);
    }

    /**
     * Find all keys with specific order. For sort by ASC, it starts from the smallest key to the largest
     * key. For sort by DESC, it starts from the largest key to the smallest key.
     * 
     * @param sortType
     * @return
     */
    public BTreeCursor<E> search(OrderByDirection sortType) {
        // Null bounds mean the range is open at both ends.
        return new BTreeCursor<E>(m_root, null, null, sortType, m_comparator);
    }

    /**
     * Find the value within the range of min value and max value with specific order, which starts from min value to the max value.
     * 
     * @param minValue
     * @param maxValue
     * @param sortType
     * @return
     */
    public BTreeCursor<E> search(E minValue, E maxValue, OrderByDirection sortType) {
        // Both bounds are inclusive. Either one may be null to leave that side open.
        return new BTreeCursor<E>(m_root, minValue, maxValue, sortType, m_comparator);
    }

    /**
     * Remove all values in the BTree.
     */
    public void clear() {
        // Cursors created before this call still hold the old root and go on iterating over the
        // old tree.
        m_root = new BTreeNode<E>(m_maxCapacity, true);
    }

    /**
     * Get the root node in the tree.
     * 
     * @return
     */
    BTreeNode<E> getRoot() {
        return m_root;
    }

}
