/*
 * Holds a whole quad tree in memory, rooted at one node; the constructor sets its bounds and
 * stores the depth limit given.
 */
package com.zalberio.midev.dp.index.quadtree;

import com.zalberio.midev.util.DoubleRect;

public final class RamBasedHelper<T> implements IQuadTreeHelper<T> {

    /**
     * Field initialisers run before the constructor body, so the root exists when its bounds are
     * set.
     */
    private final QuadTreeNode<T> m_root = (QuadTreeNode<T>) createNode();
    private final int m_maxDepth;

    public RamBasedHelper(final DoubleRect bounds, final int maxDepth) {
        m_root.setBounds(bounds);
        m_maxDepth = maxDepth;
    }

    public IQuadTreeNode<T> getRootNode() {
        return m_root;
    }

    public IQuadTreeNode<T> createNode() {
        return new QuadTreeNode<>();
    }

    public int getMaxDepth() {
        return m_maxDepth;
    }
}
