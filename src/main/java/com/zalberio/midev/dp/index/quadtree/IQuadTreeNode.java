/*
 * One quad tree node: a bounds rectangle, an indexed list of values, indexed children and a parent
 * link that lets a walker climb back to the root.
 */
package com.zalberio.midev.dp.index.quadtree;

import com.zalberio.midev.util.DoubleRect;

public interface IQuadTreeNode<E> {
    DoubleRect getBounds();

    void setBounds(DoubleRect bounds);

    int getValueCount();

    E getValue(int index);

    void addValue(E value);

    int getChildCount();

    IQuadTreeNode<E> getChild(int index);

    void addChild(IQuadTreeNode<E> child);

    IQuadTreeNode<E> getParent();

    void setParent(IQuadTreeNode<E> parent);

    void clearChildren();

    void clearValues();
}
