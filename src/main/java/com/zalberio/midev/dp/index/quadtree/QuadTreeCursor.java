/*
 * Walks a quad tree lazily, returning each value held in nodes reached through filter-passing
 * nodes, with a node's children before its own values. The current node and value index always
 * mark the next value to return, and the stack records the path down to that node. For a root
 * holding a, with two children holding b and c that both pass, the order is b, c, a.
 */
package com.zalberio.midev.dp.index.quadtree;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public final class QuadTreeCursor<E> {

    private final IQuadTreeSearch m_envelopeFilter;
    /**
     * The top of the stack is the current node's child index within its parent. It is pushed on
     * the way down and popped on the way up, so the walk can resume at the next sibling.
     */
    private final LinkedList<Integer> m_childIndexStack = new LinkedList<>();
    private IQuadTreeNode<E> m_currentNode;
    private int m_valueIndex;
    private boolean m_hasNext;

    /**
     * A root that fails the filter, or a tree holding no values, yields nothing at all.
     */
    QuadTreeCursor(final IQuadTreeNode<E> root, final IQuadTreeSearch envelopeFilter) {
        m_envelopeFilter = envelopeFilter;
        if (m_envelopeFilter.test(root)) {
            m_hasNext = dive(root);
        } else {
            m_hasNext = false;
        }
    }

    public boolean hasNext() {
        return m_hasNext;
    }

    public E next() {
        if (!hasNext())
            throw new NoSuchElementException();
        final E result = m_currentNode.getValue(m_valueIndex++);
        m_hasNext = _next(m_currentNode);
        return result;
    }

    /**
     * Moves past the value just read: it stays in the node while values remain, then tries later
     * siblings, then the parent's own values, then climbs higher.
     */
    private boolean _next(final IQuadTreeNode<E> node) {
        if (m_valueIndex < m_currentNode.getValueCount())
            return true;

        final IQuadTreeNode<E> parent = node.getParent();
        if (parent == null)
            return false;

        int index = m_childIndexStack.pop() + 1;
        if (checkChildren(parent, index))
            return true;

        if (parent.getValueCount() != 0) {
            m_currentNode = parent;
            m_valueIndex = 0;
            return true;
        }

        return _next(parent);
    }

    /**
     * Finds the first value in this subtree, children first; it returns false when no passing
     * descendant and the node itself hold any value.
     */
    private boolean dive(final IQuadTreeNode<E> node) {
        if (node.getChildCount() == 0) {
            if (node.getValueCount() == 0)
                return false;
            m_currentNode = node;
            m_valueIndex = 0;
            return true;
        } else {
            if (checkChildren(node, 0))
                return true;
            else {
                if (node.getValueCount() != 0) {
                    m_currentNode = node;
                    m_valueIndex = 0;
                    return true;
                } else
                    return false;
            }
        }
    }

    private boolean checkChildren(
            final IQuadTreeNode<E> node,
            final int startIndex) {

        for (int n = startIndex; n < node.getChildCount(); n++) {
            final IQuadTreeNode<E> child = node.getChild(n);

            if (m_envelopeFilter.test(child)) {
                m_childIndexStack.push(n);

                if (dive(child))
                    return true;

                // Undo the push so the stack still matches the path before the next sibling is
                // tried.
                m_childIndexStack.pop();
            }
        }
        return false;
    }
}
