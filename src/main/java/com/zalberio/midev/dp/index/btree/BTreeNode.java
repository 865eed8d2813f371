package com.zalberio.midev.dp.index.btree;

import java.util.ArrayList;
import java.util.List;

/**
 * Node element in B Tree.
 *
 * @param <E>
 */
class BTreeNode<E> {
    private final List<E> m_keys;

    private List<BTreeNode<E>> m_subNodes;

    private BTreeNode<E> m_parent;

    /**
     * Constructor of BTreeNode.
     * 
     * @param capacity
     * @param isLeaf
     */
    BTreeNode(int capacity, boolean isLeaf) {
    	// The capacity passed in is only an initial size hint. The list still grows past it.
    	m_keys = new ArrayList<>(capacity);

        if (!isLeaf) {
            m_subNodes = new ArrayList<>(capacity);
        }
    }

    /**
     * Check whether the node is leaf node or not.
     * 
     * @return
     */
    boolean isLeaf() {
        // A node created as internal counts as a leaf while its child list is empty.
        return m_subNodes == null || m_subNodes.isEmpty();
    }

    /**
     * Check whether the node is root node or not.
     * 
     * @return
     */
    boolean isRoot() {
        return m_parent == null;
    }

    /**
     * Return the number of elements in the array.
     * 
     * @return
     */
    int size() {
        return m_keys.size();
    }

    /**
     * Set the parent node of the node.
     * 
     * @param parent
     */
    void setParent(BTreeNode<E> parent) {
        m_parent = parent;
    }

    /**
     * Get the parent node of the node.
     * 
     * @return
     */
    BTreeNode<E> getParent() {
        return m_parent;
    }

    /**
     * Get the key within the node at specific location.
     * 
     * @param idx
     * @return
     */
    E getKey(int idx) {
        return m_keys.get(idx);
    }

    /**
     * Add a key at the end of the key sequence.
     * 
     * @param key
     */
    void addKey(E key) {
        m_keys.add(key);
    }

    /**
     * Add a key at specific location of the key sequence.
     * 
     * @param idx
     * @param key
     */
    void addKey(int idx, E key) {
        m_keys.add(idx, key);
    }

    /**
     * Remove the key at specific location of the key sequence.
     * 
     * @param idx
     */
    void removeKey(int idx) {
        m_keys.remove(idx);
    }

    /**
     * Get the sub-node at specific location.
     * 
     * @param idx
     * @return
     */
    BTreeNode<E> getNode(int idx) {
        return m_subNodes.get(idx);
    }

    /**
     * Add a sub-node into the node.
     * 
     * @param node
     */
    void addNode(BTreeNode<E> node) {
        m_subNodes.add(node);
        // The child's parent link is updated here, so the tree structure and getParent stay
        // consistent.
        node.setParent(this);
    }

    /**
     * Add a sub-node into the node at specific location.
     * 
     * @param idx
     * @param node
     */
    void addNode(int idx, BTreeNode<E> node) {
        m_subNodes.add(idx, node);
        node.setParent(this);
    }

    /**
     * Remove the sub-node from the node.
     * 
     * @param idx
     */
    void removeNode(int idx) {
        // The removed child's parent link is left unchanged, so the caller must relink or discard
        // it.
        m_subNodes.remove(idx);
    }

    /**
     * Return the index location of the sub-node.
     * 
     * @param node
     * @return
     */
    int indexOf(BTreeNode<E> node) {
        for (int i = 0; i < m_subNodes.size(); i++) {
            // This uses equals, which for BTreeNode is identity because equals is not overridden.
            // It returns -1 if the node is not a child.
            if (m_subNodes.get(i).equals(node)) { return i; }
        }
        return -1;
    }

    /**
     * Remove all keys and sub-nodes and detach the node from its parent.
     */
    void clear() {
        m_keys.clear();
        if (m_subNodes != null) {
            m_subNodes.clear();
        }
        m_parent = null;
    }

    /**
     * Create an empty sub-node list with the given capacity.
     * 
     * @param nodeCapacity
     */
    void initSubNode(int nodeCapacity) {
        // This replaces any existing child list, dropping its children without clearing their
        // parent links.
        m_subNodes = new ArrayList<BTreeNode<E>>(nodeCapacity);
    }

}
