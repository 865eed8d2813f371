/*
 * Supplies a tree's root node, makes new nodes and reports a depth limit.
 */
package com.zalberio.midev.dp.index.quadtree;

public interface IQuadTreeHelper<T> {

	IQuadTreeNode<T> getRootNode();

	IQuadTreeNode<T> createNode();

	int getMaxDepth();
}
