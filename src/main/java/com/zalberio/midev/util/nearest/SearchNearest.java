package com.zalberio.midev.util.nearest;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Best-first nearest search: nodes are expanded in the order of their proxy distance, and a
 * candidate is handed out once no node still to be expanded can hold anything nearer.
 *
 * @param <T> the node type
 */
public final class SearchNearest<T extends INearestNode>
{
    /**
     * Min-heap on the proxy distance, so the head is the node that could hold the nearest thing.
     * 11 is PriorityQueue's default initial capacity.
     */
    private final PriorityQueue<T> m_nodes =
            new PriorityQueue<T>(11, Comparator.comparingDouble(INearestNode::getProxyDistanceToBounds));

    private final ICandidateProcessor<T> m_processor;

    private final int m_maxCandidates;

    private final double m_maxProxyDistance;

    /**
     * Candidates handed out so far, compared against m_maxCandidates.
     */
    private int m_returned;

    private SearchNearest(Builder<T> builder)
    {
        m_processor = builder.m_processor;
        m_maxCandidates = builder.m_maxCandidates;
        m_maxProxyDistance = builder.m_maxProxyDistance;
        // The root is the only node at the start; every other node comes from processNode.
        m_nodes.add(builder.m_root);
    }

    public static <T extends INearestNode> Builder<T> newBuilder(T root, ICandidateProcessor<T> processor)
    {
        return new Builder<T>(root, processor);
    }

    /**
     * @return the next nearest candidate, or null when there is none left (or the maximum number
     *         of candidates has been returned).
     */
    public T next()
    {
        if (m_returned >= m_maxCandidates)
        {
            return null;
        }
        // Expand while a queued node could still hold something nearer than the best kept
        // candidate. On a tie the loop stops, so a candidate at the same distance as the queue
        // head is returned first.
        while (!m_nodes.isEmpty()
                && (m_processor.isEmpty()
                    || m_nodes.peek().getProxyDistanceToBounds() < m_processor.getBestProxyDistance()))
        {
            final T node = m_nodes.poll();
            // The test is strict, so a node exactly at the maximum is still expanded.
            if (node.getProxyDistanceToBounds() > m_maxProxyDistance)
            {
                // the queue is ordered, so nothing left can be within the maximum distance
                m_nodes.clear();
                break;
            }
            final List<T> children = m_processor.processNode(node);
            if (children != null)
            {
                m_nodes.addAll(children);
            }
        }
        // A best candidate beyond the maximum is never returned. It stays kept, so later calls
        // return null as well.
        if (m_processor.isEmpty() || m_processor.getBestProxyDistance() > m_maxProxyDistance)
        {
            return null;
        }
        m_returned++;
        return m_processor.removeBestCandidate();
    }

    /**
     * Builds a {@link SearchNearest}.
     */
    public static final class Builder<T extends INearestNode>
    {
        private final T m_root;

        private final ICandidateProcessor<T> m_processor;

        private int m_maxCandidates = Integer.MAX_VALUE;

        private double m_maxProxyDistance = Double.POSITIVE_INFINITY;

        private Builder(T root, ICandidateProcessor<T> processor)
        {
            ArgumentValidator.assertNotNullReference("root", root);
            ArgumentValidator.assertNotNullReference("processor", processor);
            m_root = root;
            m_processor = processor;
        }

        /**
         * Not checked: zero or a negative value makes next() return null at once.
         */
        public Builder<T> withMaximumCandidates(int maxCandidates)
        {
            m_maxCandidates = maxCandidates;
            return this;
        }

        /**
         * Compared with getProxyDistanceToBounds values, so it must be in the same unit.
         */
        public Builder<T> withMaximumProxyDistance(double maxProxyDistance)
        {
            m_maxProxyDistance = maxProxyDistance;
            return this;
        }

        public SearchNearest<T> build()
        {
            return new SearchNearest<T>(this);
        }
    }
}
