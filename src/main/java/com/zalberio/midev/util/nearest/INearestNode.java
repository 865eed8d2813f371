package com.zalberio.midev.util.nearest;

/**
 * A node of a nearest search: a candidate or a group of candidates.
 */
public interface INearestNode
{
    /**
     * A lower bound of the distance from the search geometry to anything the node holds, in any unit that orders
     * the nodes.
     */
    double getProxyDistanceToBounds();
}
