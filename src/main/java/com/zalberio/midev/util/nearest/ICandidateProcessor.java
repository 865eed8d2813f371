package com.zalberio.midev.util.nearest;

import java.util.List;

/**
 * Expands the nodes of a nearest search and keeps the candidates found, best first.
 */
public interface ICandidateProcessor<T extends INearestNode>
{
    /**
     * Takes in {@code node}, keeping what it holds as candidates, and returns the nodes still to be looked at.
     */
    List<T> processNode(T node);

    /**
     * The distance of the best kept candidate; only called when {@link #isEmpty()} is false.
     */
    double getBestProxyDistance();

    /**
     * Removes and returns the best kept candidate.
     */
    T removeBestCandidate();

    /**
     * True when no candidate is kept. SearchNearest checks it before calling getBestProxyDistance
     * or removeBestCandidate.
     */
    boolean isEmpty();
}
