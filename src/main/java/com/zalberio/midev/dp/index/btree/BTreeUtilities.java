/*
 * Static helpers that keep a multiway tree of BTreeNode objects sorted by a caller-supplied
 * Comparator. insert walks down through chooseNode to a leaf and places the key in order. Any node
 * whose size reaches maxCapacity is split, and its middle key moves up through insertNonLeafNode
 * until a parent has room or the root is rebuilt. delete finds the key by comparator and then by
 * reference; deleteNode removes it from a leaf directly, or merges the two children beside it, or
 * replaces it with an in-order neighbour taken from a leaf. Underfull nodes are then repaired by
 * condenseNode, which borrows from a sibling or merges two or three siblings and recurses upward.
 * The root object is never replaced: splits and merges rewrite its contents, so a caller's
 * reference to it stays valid.
 */
package com.zalberio.midev.dp.index.btree;

import java.util.Comparator;

class BTreeUtilities
{	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private BTreeUtilities()
	{
	}
	
	/*
	 * Inserts key into the appropriate leaf of the subtree rooted at node.
	 */
	static <T> void insert(BTreeNode<T> node, T key, int maxCapacity, Comparator<T> comparator)
	{
		// chooseNode and insertLeafNode both use <=, so a key equal to existing ones goes before
		// them and duplicates are allowed.
		if(node.isLeaf())
		{
			insertLeafNode(node, key, comparator);
			
			// A node splits as soon as it holds maxCapacity keys; e.g. with maxCapacity 4, a leaf
			// reaching a,b,c,d keeps a,b, a new leaf gets d, and c moves up.
			if(node.size() >= maxCapacity)
				splitLeafNode(node, maxCapacity);
		}
		else
			insert(chooseNode(node, key, comparator), key, maxCapacity, comparator);
	}
	
	/*
	 * Deletes the first occurrence of key (by identity) from the subtree rooted at root.
	 */
	static <T> void delete(BTreeNode<T> root, T key, int minCapacity, Comparator<T> comparator)
	{	
		// Scans keys in order; child i holds keys not greater than key i, because insertion sends
		// equal keys to the left.
		for(int i = 0; i < root.size(); i++)
		{
			if(comparator.compare(root.getKey(i), key) == 0)
			{
				// Comparator equality is not enough: only the same object reference is removed, so
				// the exact instance among duplicates is found.
				if(root.getKey(i) == key)
				{
					deleteNode(root, i, minCapacity);
					return;
				}
	
				// An equal key of another instance means the target may be in child i; the scan
				// then continues right so later children can be searched too.
				if(!root.isLeaf())
					delete(root.getNode(i), key, minCapacity, comparator);
				
			}
			else if(comparator.compare(root.getKey(i), key) > 0)
			{
				// The first greater key bounds the search: only child i can hold the target, so
				// scanning stops here.
				if(!root.isLeaf())
					delete(root.getNode(i), key, minCapacity, comparator);
	
				return;
			}
		}

		// Every key compared less or equal, so the rightmost child at index size is searched.
		if(!root.isLeaf())
			delete(root.getNode(root.size()), key, minCapacity, comparator);
	}
	
	/*
	 * Returns the last leaf node on the right-hand side of the tree.
	 */
	static <T> BTreeNode<T> findRightestLeafNode(BTreeNode<T> node)
	{
		// Follows the last child pointer (index size) at each level, reaching the leaf with the
		// largest key.
		while(!node.isLeaf())
			node = node.getNode(node.size());
		
		return node;
	}

	/*
	 * Returns the first leaf node on the left-hand side of the tree.
	 */	
	static <T> BTreeNode<T> findLeftestLeafNode(BTreeNode<T> node)
	{
		while(!node.isLeaf())
			node = node.getNode(0);
		
		return node;
	}
	
	/*
	 * Returns the appropriate child node associated with key.
	 */
	private static <T> BTreeNode<T> chooseNode(BTreeNode<T> node, T key, Comparator<T> comparator)
	{
		// Returns the child before the first key that is not less than key; e.g. keys 10,20 with
		// key 15 give child 1 and key 25 gives child 2.
		for(int i = 0; i < node.size(); i++)
		{
			if(comparator.compare(key, node.getKey(i)) <= 0)
				return node.getNode(i);
		}
		return node.getNode(node.size());
	}
	
	/*
	 * Inserts key within node's key array.
	 */
	private static <T> void insertLeafNode(BTreeNode<T> node, T key, Comparator<T> comparator)
	{
		// Inserts before the first key that is greater or equal, keeping the leaf sorted.
		for(int i = 0; i < node.size(); i++)
		{
			if(comparator.compare(key, node.getKey(i)) <= 0)
			{
				node.addKey(i, key);
				return;
			}
		}

		node.addKey(key);
	}
	
	/*
	 * Splits full leaf node along middle key value and inserts middle key into
	 * parent.
	 */
	private static <T> void splitLeafNode(BTreeNode<T> node, int maxCapacity)
	{
		// Keys above middleIdx move to the new right leaf, the key at middleIdx goes up, and keys
		// below stay.
		int middleIdx = node.size() / 2;
		BTreeNode<T> newNode = new BTreeNode<T>(maxCapacity, true);
		
		// Walks from the end and inserts at position 0 so newNode keeps ascending order.
		for(int i = node.size() - 1; i > middleIdx; i--)
		{
			newNode.addKey(0, node.getKey(i));
			node.removeKey(i);
		}
				
		T middleKey = node.getKey(middleIdx);
		node.removeKey(middleIdx);

		// Special case for root nodes.
		if(node.isRoot())
		{
			// The root has no parent to take the middle key, so its left half is copied into a
			// fresh leaf and the root becomes an internal node with one key and two children,
			// adding a level.
			BTreeNode<T> subNode = new BTreeNode<T>(maxCapacity, true);
							
			for(int i = 0; i < node.size(); i++)
				subNode.addKey(node.getKey(i));
							
			node.clear();
			node.initSubNode(maxCapacity);
			node.addKey(middleKey);
			node.addNode(subNode);
			node.addNode(newNode);
		}
		else
		{
			// The new right leaf belongs just after node among the parent's children, so the
			// middle key goes in at node's own child index.
			int idx = node.getParent().indexOf(node);
			insertNonLeafNode(node.getParent(), idx, middleKey, newNode, maxCapacity);
		}
	}
	
	/*
	 * Inserts key and associated child node into non-leaf node. Will split
	 * node if it reaches maxCapacity.
	 */
	private static <T> void insertNonLeafNode(BTreeNode<T> parent, int idx, T key, BTreeNode<T> node, int maxCapacity)
	{
		// Key at idx with child at idx+1 keeps child idx+1 between key idx and key idx+1.
		parent.addKey(idx, key);
		
		parent.addNode(idx + 1, node);
		
		if(parent.size() >= maxCapacity)
		{
			// Same split as for leaves, but each moved key takes its right child; e.g. maxCapacity
			// 4 with keys k0..k3 and children c0..c4 leaves k0,k1 with c0..c2, gives the new node
			// k3 with c3,c4, and sends k2 up.
			int middleIdx = parent.size() / 2;
			BTreeNode<T> newNode = new BTreeNode<T>(maxCapacity, false);
			
			for(int i = parent.size() - 1; i > middleIdx; i--)
			{
				newNode.addKey(0, parent.getKey(i));
				newNode.addNode(0, parent.getNode(i+1));
				parent.removeKey(i);
				parent.removeNode(i+1);
			}
			
			newNode.addNode(0, parent.getNode(middleIdx+1));
			parent.removeNode(middleIdx+1);
			T middleNode = parent.getKey(middleIdx);
			parent.removeKey(middleIdx);
	
			// Special case for root nodes.
			if(parent.isRoot())
			{
				// Root split: the left half is copied into a new internal node, then the root is
				// rebuilt with the middle key and the two halves as its children.
				BTreeNode<T> subNode = new BTreeNode<T>(maxCapacity, false);
								
				for(int i = 0; i < parent.size(); i++)
				{
					subNode.addKey(parent.getKey(i));
					subNode.addNode(parent.getNode(i));
				}
				subNode.addNode(parent.getNode(parent.size()));
								
				parent.clear();
				parent.addKey(middleNode);
				parent.addNode(subNode);
				parent.addNode(newNode);
			}
			else
				insertNonLeafNode(parent.getParent(), parent.getParent().indexOf(parent), middleNode, newNode, maxCapacity);
		}
	}
	
	/*
	 * Deletes key at given idx from node, recursively condensing its ancestors.
	 */
	private static <T> void deleteNode(BTreeNode<T> node, int idx, int minCapacity)
	{
		// Leaf keys are removed directly; any underflow is repaired by condenseNode at the end.
		if(node.isLeaf())
			node.removeKey(idx);
		else if(node.getNode(idx).size() == node.getNode(idx+1).size() &&
				node.getNode(idx).size() == minCapacity)
		{
			// Both neighbouring children are at the minimum, so none can give up a replacement;
			// they merge into the left child and the separator and right child are removed.
			combineNodes(node.getNode(idx), node.getNode(idx+1), minCapacity);
			node.removeNode(idx+1);
			node.removeKey(idx);
			
			// Removing the root's only key leaves one child, whose contents are pulled up into the
			// root, lowering the height by one.
			if(node.size() == 0 && node.getParent() == null)
			{
				// The child must be read before clear() drops it.
				BTreeNode<T> subNode = node.getNode(0);
				
				node.clear();
				
				for(int i = 0; i < subNode.size(); i++)
				{
					node.addKey(subNode.getKey(i));
					if(!subNode.isLeaf())
						node.addNode(subNode.getNode(i));
				}
				
				if(!subNode.isLeaf())
					node.addNode(subNode.getNode(subNode.size()));
			}
		}
		else
		{
			// Otherwise the key is replaced by the largest key under the left child when that
			// child is at least as large, else by the smallest key under the right child; the leaf
			// that gave up a key is then condensed.
			if(node.getNode(idx).size() >= node.getNode(idx+1).size())
			{
				BTreeNode<T> right = findRightestLeafNode(node.getNode(idx));
				node.removeKey(idx);
				node.addKey(idx, right.getKey(right.size()-1));
				right.removeKey(right.size()-1);
				condenseNode(right, minCapacity);
			}
			else
			{
				BTreeNode<T> left = findLeftestLeafNode(node.getNode(idx+1));
				node.removeKey(idx);
				node.addKey(idx, left.getKey(0));
				left.removeKey(0);
				condenseNode(left, minCapacity);
			}
		}
	
		// Rechecks this node, since a merge may have taken it below minCapacity.
		condenseNode(node, minCapacity);
	}
	
	/*
	 * Combines the first node, the appropriate "pivot" key and the second node
	 * into the first node.
	 */
	private static <T> void combineNodes(BTreeNode<T> node1, BTreeNode<T> node2, int minCapacity)
	{
		// A leaf merge just appends node2's keys, as the deleted separator needs no replacement.
		if(node1.isLeaf())
		{
			for(int i = 0; i < node2.size(); i++)
				node1.addKey(node2.getKey(i));
		}
		else
		{
			// Internal nodes need a pivot between node1's and node2's children, so the largest key
			// under node1 is copied up into node1 before node2's children and keys are appended.
			BTreeNode<T> right = findRightestLeafNode(node1);
			node1.addKey(right.getKey(right.size()-1));
			node1.addNode(node2.getNode(0));
			
			for(int i = 0; i < node2.size(); i++)
			{
				node1.addKey(node2.getKey(i));
				node1.addNode(node2.getNode(i+1));
			}
			
			// The key copied as pivot is removed from its leaf, which may then underflow and is
			// condensed.
			right.removeKey(right.size() - 1);
			condenseNode(right, minCapacity);
		}
	}
	
	/*
	 * Rebalances an underfull non-root node by borrowing from or merging with
	 * its siblings, then condenses the parent if needed.
	 */
	private static <T> void condenseNode(BTreeNode<T> node, int minCapacity)
	{
		// The root is exempt from the minimum size.
		if(node.size() < minCapacity && !node.isRoot())
		{
			BTreeNode<T> parentNode = node.getParent();
			int pos = parentNode.indexOf(node);
						
			// The leftmost child has only a right sibling: it borrows when that sibling can spare
			// a key (size > minCapacity), else the two merge and the parent is checked next.
			if(pos == 0)
			{
				if(parentNode.getNode(pos + 1).size() > minCapacity)
					borrowRightSiblingNode(node, pos);
				else
				{
					condenseTwoNodes(node, parentNode.getNode(pos + 1), pos);
					condenseNode(parentNode, minCapacity);
				}
			}
			else if(pos == parentNode.size())
			{
				// The rightmost child can only use its left sibling; the merge passes pos-1 as the
				// separator index.
				if(parentNode.getNode(pos - 1).size() > minCapacity)
					borrowLeftSiblingNode(node, pos);
				else
				{
					condenseTwoNodes(parentNode.getNode(pos - 1), node, pos - 1);
					condenseNode(parentNode, minCapacity);
				}	
			}
			else
			{
				// A middle child tries the right sibling, then the left; if neither can spare a
				// key, all three merge and are split back into two.
				if(parentNode.getNode(pos + 1).size() > minCapacity)
					borrowRightSiblingNode(node, pos);
				else if(parentNode.getNode(pos - 1).size() > minCapacity)
					borrowLeftSiblingNode(node, pos);
				else
				{
					condenseThreeNodes(parentNode.getNode(pos - 1), node, parentNode.getNode(pos + 1), pos);
					condenseNode(parentNode, minCapacity);
				}
			}
		}
	}
	
	/*
	 * Moves a key from a sibling to a node in need.
	 */
	private static <T> void borrowRightSiblingNode(BTreeNode<T> node, int pos)
	{
		// Rotation: the parent's separator moves to the end of node and the sibling's first key
		// replaces it; e.g. parent 20, node [10], sibling [25,30] give node [10,20], parent 25,
		// sibling [30].
		BTreeNode<T> siblingNode = node.getParent().getNode(pos + 1);
		node.addKey(node.getParent().getKey(pos));
		
		if(!node.isLeaf())
			node.addNode(siblingNode.getNode(0));
			
		node.getParent().removeKey(pos);
		node.getParent().addKey(pos, siblingNode.getKey(0));
		siblingNode.removeKey(0);
		
		if(!siblingNode.isLeaf())
			siblingNode.removeNode(0);
	}
	
	/*
	 * Moves a key from a sibling to a node in need.
	 */
	private static <T> void borrowLeftSiblingNode(BTreeNode<T> node, int pos)
	{
		// Mirror rotation: separator pos-1 goes to the front of node, and the sibling's last key
		// and last child take its place.
		BTreeNode<T> siblingNode = node.getParent().getNode(pos - 1);
		node.addKey(0, node.getParent().getKey(pos - 1));
		
		if(!node.isLeaf())
			node.addNode(0, siblingNode.getNode(siblingNode.size()));
			
		node.getParent().removeKey(pos - 1);
		node.getParent().addKey(pos - 1, siblingNode.getKey(siblingNode.size() - 1));
		
		// The last child is removed before the last key so siblingNode.size() still indexes that
		// child.
		if(!siblingNode.isLeaf())
			siblingNode.removeNode(siblingNode.size());
			
		siblingNode.removeKey(siblingNode.size() - 1);
	}
	
	/*
	 * Combines two nodes into the one.
	 */
	private static <T> void condenseTwoNodes(BTreeNode<T> node1, BTreeNode<T> node2, int pos)
	{
		boolean isLeaf = node1.isLeaf();
		BTreeNode<T> parentNode = node1.getParent();
		
		// When the parent is a root with one key, its two children are pulled straight into it
		// around that key, and the tree drops a level.
		if(parentNode.size() == 1 && parentNode.getParent() == null)
		{
			parentNode.removeNode(1);
			parentNode.removeNode(0);
					
			// node1 is copied backwards with addKey(0) so its keys land before the root's key in
			// order.
			for(int i = node1.size() - 1; i >= 0; i--)
			{
				parentNode.addKey(0, node1.getKey(i));
				
				if(!isLeaf)
					parentNode.addNode(0, node1.getNode(i+1));
			}
			
			if(!isLeaf)
				parentNode.addNode(0, node1.getNode(0));
	
			for(int i = 0; i < node2.size(); i++)
			{
				if(!isLeaf)
					parentNode.addNode(node2.getNode(i));
				
				parentNode.addKey(node2.getKey(i));
			}
					
			if(!isLeaf)
				parentNode.addNode(node2.getNode(node2.size()));
		}
		else
		{
			// Otherwise the separator at pos is pulled down into node1, followed by node2's
			// contents, and node2 is unlinked from the parent.
			node1.addKey(parentNode.getKey(pos));
			
			if(!isLeaf)
				node1.addNode(node2.getNode(0));
							
			for(int i = 0; i < node2.size(); i++)
			{
				node1.addKey(node2.getKey(i));
				
				if(!isLeaf)
					node1.addNode(node2.getNode(i+1));
			}
			
			parentNode.removeKey(pos);
			parentNode.removeNode(pos + 1);
		}
	}
	
	
	/*
	 * Merges three sibling nodes and their separating keys, then redistributes
	 * them into two nodes.
	 */
	private static <T> void condenseThreeNodes(BTreeNode<T> node1, BTreeNode<T> node2, BTreeNode<T> node3, int pos)
	{
		boolean isLeaf = node1.isLeaf();
		BTreeNode<T> parentNode = node1.getParent();
		
		// Concatenates left, separator pos-1, middle, separator pos and right into node1, then
		// splits at middleIdx; e.g. sizes 2,1,2 give 7 keys and middleIdx 3, so node1 keeps 3,
		// node2 takes 3 and one goes up.
		node1.addKey(parentNode.getKey(pos-1));
		
		if(!isLeaf)
			node1.addNode(node2.getNode(0));
			
		for(int i = 0; i < node2.size(); i++)
		{
			node1.addKey(node2.getKey(i));
			
			if(!isLeaf)
				node1.addNode(node2.getNode(i+1));
		}

		node1.addKey(parentNode.getKey(pos));
		
		if(!isLeaf)
			node1.addNode(node3.getNode(0));
			
		for(int i = 0; i < node3.size(); i++)
		{
			node1.addKey(node3.getKey(i));
			
			if(!isLeaf)
				node1.addNode(node3.getNode(i+1));
		}
					
		int middleIdx = node1.size() / 2;
		T middleNode = node1.getKey(middleIdx);
				
		// node2 is emptied and reused as the right half, with its parent set explicitly to
		// parentNode.
		node2.clear();
		node2.setParent(parentNode);
		
		for(int i = node1.size() - 1; i > middleIdx; i--)
		{
			node2.addKey(0, node1.getKey(i));
			
			if(!isLeaf)
				node2.addNode(0, node1.getNode(i+1));
				
			node1.removeKey(i);
			
			if(!isLeaf)
				node1.removeNode(i+1);
		}
					
		if(!isLeaf)
		{
			node2.addNode(0, node1.getNode(middleIdx+1));	
			node1.removeNode(middleIdx+1);
		}

		node1.removeKey(middleIdx);
					
		// Key pos is removed before pos-1 so the first removal does not shift the second; node3
		// (child pos+1) is dropped and the middle key fills slot pos-1.
		parentNode.removeKey(pos);
		parentNode.removeKey(pos-1);
		parentNode.removeNode(pos+1);
		parentNode.addKey(pos-1, middleNode);
	}
}
