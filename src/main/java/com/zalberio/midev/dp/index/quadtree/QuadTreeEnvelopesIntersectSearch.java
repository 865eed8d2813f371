/*
 * A search filter that accepts a node when its bounds intersect one fixed rectangle, so only
 * overlapping subtrees are walked.
 */
package com.zalberio.midev.dp.index.quadtree;

import com.zalberio.midev.util.DoubleRect;

public final class QuadTreeEnvelopesIntersectSearch implements IQuadTreeSearch {

	private final DoubleRect m_env;

	public QuadTreeEnvelopesIntersectSearch(final DoubleRect env) {
		m_env = env;
	}

	public boolean test(final IQuadTreeNode node) {
		return m_env.intersects(node.getBounds());
	}
}
