/*
 * Decides for each node whether a search enters it and its subtree.
 */
package com.zalberio.midev.dp.index.quadtree;

public interface IQuadTreeSearch {
	boolean test(IQuadTreeNode node);
}
