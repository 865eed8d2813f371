/*
 * Checks SearchNearest on a small tree built from a list of numbers, where every value is its own
 * distance. A Node holds a list, and its bounds distance is its smallest value. Processor splits
 * each node of two or more values into halves and queues each one-value node as a candidate,
 * ordered by that value. The tests drain the search through run and compare the order and cut-offs
 * that the builder's limits produce.
 */
package com.zalberio.midev.util.nearest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import org.junit.jupiter.api.Test;

class SearchNearestTest
{
    /** A group of values (bounds distance = its smallest member) or a single value. */
    private static final class Node implements INearestNode
    {
        final List<Double> m_values;

        Node(List<Double> values)
        {
            m_values = values;
        }

        @Override
        public double getProxyDistanceToBounds()
        {
            // The smallest member is a lower bound for every value below this node. getAsDouble
            // would throw on an empty list, but halving a list of two or more never makes an empty
            // half.
            return m_values.stream().mapToDouble(Double::doubleValue).min().getAsDouble();
        }
    }

    private static final class Processor implements ICandidateProcessor<Node>
    {
        /**
         * Min-heap on the node's value, so the head is always the nearest leaf found so far.
         */
        final PriorityQueue<Node> m_candidates =
                new PriorityQueue<>(Comparator.comparingDouble(Node::getProxyDistanceToBounds));

        @Override
        public List<Node> processNode(Node node)
        {
            final List<Node> children = new ArrayList<>();
            // A one-value node is a leaf: it becomes a candidate and adds no children. Every other
            // node is split instead and is never queued itself.
            if (node.m_values.size() == 1)
            {
                m_candidates.add(node);
            }
            else
            {
                // For the seven-value root, half = 3, giving children [7, 2, 9] and [4, 1, 8, 3],
                // with bounds 2 and 1.
                final int half = node.m_values.size() / 2;
                children.add(new Node(node.m_values.subList(0, half)));
                children.add(new Node(node.m_values.subList(half, node.m_values.size())));
            }
            return children;
        }

        @Override
        public double getBestProxyDistance()
        {
            return m_candidates.peek().getProxyDistanceToBounds();
        }

        @Override
        public Node removeBestCandidate()
        {
            return m_candidates.remove();
        }

        @Override
        public boolean isEmpty()
        {
            return m_candidates.isEmpty();
        }
    }

    private static List<Double> run(SearchNearest<Node> search)
    {
        final List<Double> found = new ArrayList<>();
        // The search signals that it is exhausted, or that a limit is reached, by returning null.
        for (Node n = search.next(); n != null; n = search.next())
        {
            found.add(n.getProxyDistanceToBounds());
        }
        return found;
    }

    @Test
    void candidatesComeNearestFirstWithinTheLimits()
    {
        final Node root = new Node(List.of(7.0, 2.0, 9.0, 4.0, 1.0, 8.0, 3.0));
        assertEquals(List.of(1.0, 2.0, 3.0, 4.0, 7.0, 8.0, 9.0),
                run(SearchNearest.newBuilder(root, new Processor()).build()));
        // withMaximumCandidates(3) stops after the three nearest values.
        assertEquals(List.of(1.0, 2.0, 3.0),
                run(SearchNearest.newBuilder(root, new Processor()).withMaximumCandidates(3).build()));
        // 7, 8 and 9 lie beyond the maximum distance of 5, so only 1 to 4 are returned.
        assertEquals(List.of(1.0, 2.0, 3.0, 4.0),
                run(SearchNearest.newBuilder(root, new Processor()).withMaximumProxyDistance(5).build()));
        // 0.5 is below the smallest value, 1, so nothing qualifies and the first call already
        // returns null.
        assertNull(SearchNearest.newBuilder(root, new Processor()).withMaximumProxyDistance(0.5).build().next());
    }
}
