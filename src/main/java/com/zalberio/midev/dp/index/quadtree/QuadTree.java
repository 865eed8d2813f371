/*
 * A thin front over a helper: the envelope and the root both come from the helper's root node.
 */
package com.zalberio.midev.dp.index.quadtree;

import com.zalberio.midev.util.DoubleRect;

public final class QuadTree<E> {

    private final IQuadTreeHelper<E> m_helper;

    public QuadTree(final IQuadTreeHelper<E> helper) {
        m_helper = helper;
    }

    public DoubleRect getEnvelope() {
        return m_helper.getRootNode().getBounds();
    }

    public IQuadTreeNode<E> getRootNode() {
        return m_helper.getRootNode();
    }

    /**
     * Each call starts a fresh, independent cursor at the root, filtered by the given search.
     */
    public QuadTreeCursor<E> search(final IQuadTreeSearch rs) {
        return new QuadTreeCursor<>(m_helper.getRootNode(), rs);
    }
}
