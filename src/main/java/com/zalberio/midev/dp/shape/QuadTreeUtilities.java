/*
 * Builds an in-memory quadtree of zero-based record indices from every record a ShapeReader
 * yields, keyed by each geometry's envelope. buildTree sets the maximum depth from the record
 * count and inserts each non-null geometry wrapped with its bounds. It then compacts the tree with
 * optimizeTree and copies it into a tree of plain Integers. During insertion, an envelope goes
 * into the first child that contains it. Failing that, a new child is made from the first of four
 * overlapping quadrants that contains it. Otherwise the envelope stays at the current node.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dp.index.quadtree.IQuadTreeHelper;
import com.zalberio.midev.dp.index.quadtree.IQuadTreeNode;
import com.zalberio.midev.dp.index.quadtree.QuadTree;
import com.zalberio.midev.dp.index.quadtree.RamBasedHelper;
import com.zalberio.midev.dp.shape.shp.ShapeGeometry;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.util.DoubleRect;

final class QuadTreeUtilities {
    /**
     * Each half spans 55% of the side being split, so the two halves overlap by 10%. For an x
     * range of 0..100 the halves are 0..55 and 45..100, and an envelope over 50..52 fits wholly in
     * either half instead of being stuck at the parent.
     */
    private static final double SPLIT_RATIO = 0.55;

    private QuadTreeUtilities()
    {
        // prevent instantiation
    }

    /**
     * numValues only sets the depth limit; the root bounds come from the shape header.
     */
    static QuadTree<Integer> buildTree(ShapeReader shapeReader, int numValues)
    {
        IQuadTreeHelper<QuadTreeUtilities.IntegerWithBounds> helper =
                new RamBasedHelper<IntegerWithBounds>(shapeReader.getHeader().getBounds().asDoubleRect(),
                        calculateMaxDepth(numValues));
        QuadTree<QuadTreeUtilities.IntegerWithBounds> quadTree= new QuadTree<IntegerWithBounds>(helper);

        for (ShapeGeometry shapeGeometry : shapeReader) {
            if (shapeGeometry == null || shapeGeometry.getGeometry() == null) {
                continue;
            }
            DoubleRect bounds = shapeGeometry.getGeometry().getEnvelope().asDoubleRect();
            // The ID is stored minus one, so a record with ID 1 becomes index 0;
            // QIXGeometryIterator adds the one back before looking up the .shx offset.
            insert(helper, new IntegerWithBounds(shapeGeometry.getID() - 1, bounds), bounds);
        }
        // Compaction runs on the wrapper tree because it needs each value's bounds to shrink the
        // nodes; convert then drops those bounds.
        optimizeTree(quadTree.getRootNode());
        return convert(helper);
    }

    static <E> void insert(IQuadTreeHelper<E> helper, E object, DoubleRect envelope) {
        IQuadTreeNode<E> rootNode = helper.getRootNode();
        // A geometry lying partly outside the header bounds aborts the whole build with this
        // exception.
        if (!rootNode.getBounds().contains(envelope)) {
            throw new IllegalStateException("Bounds of inserted value " + envelope.toString() + " not contained in tree " + rootNode.getBounds());
        }
        insert(rootNode, helper, object, envelope, 0);
    }

    private static <E> void insert(IQuadTreeNode<E> node, IQuadTreeHelper<E> helper, E object, DoubleRect envelope, int depth) {
        if (depth < helper.getMaxDepth()) {
            // If we have children, try to put it in one
            if (node.getChildCount() != 0) {
                // Quadrants overlap, so an envelope can fit several children; the first one in
                // child order wins.
                for (int n = 0; n < node.getChildCount(); n++) {
                    IQuadTreeNode<E> child = node.getChild(n);
                    if (child.getBounds().contains(envelope)) {
                        insert(child, helper, object, envelope, depth + 1);
                        return;
                    }
                }
            }
            // New children are created only while the node has fewer than four.
            if (depth < helper.getMaxDepth() && node.getChildCount() < 4) {
                // The node is split along its longer side, and then each half along its own longer
                // side. For a 100 by 40 box the halves are 55 by 40, and each of those is cut on y
                // into 0..22 and 18..40.
                DoubleRect[] tmp = splitBounds(node.getBounds());
                DoubleRect half1 = tmp[0];
                DoubleRect half2 = tmp[1];

                tmp = splitBounds(half1);
                DoubleRect quad1 = tmp[0];
                DoubleRect quad2 = tmp[1];

                tmp = splitBounds(half2);
                DoubleRect quad3 = tmp[0];
                DoubleRect quad4 = tmp[1];

                IQuadTreeNode<E> subnode = null;

                if (quad1.contains(envelope)) {
                    subnode = helper.createNode();
                    subnode.setBounds(quad1);
                } else if (quad2.contains(envelope)) {
                    subnode = helper.createNode();
                    subnode.setBounds(quad2);
                } else if (quad3.contains(envelope)) {
                    subnode = helper.createNode();
                    subnode.setBounds(quad3);
                } else if (quad4.contains(envelope)) {
                    subnode = helper.createNode();
                    subnode.setBounds(quad4);
                }
                if (subnode != null) {
                    node.addChild(subnode);
                    insert(subnode, helper, object, envelope, depth + 1);
                    return;
                }
            }
        }
        // Reached at the depth limit, when the node already has four children, or when the
        // envelope fits no quadrant because it straddles the overlap.
        node.addValue(object);
    }


    private static DoubleRect[] splitBounds(DoubleRect in) {
        DoubleRect[] ret = new DoubleRect[2];
        double range, calc;
        // A square is split horizontally, because equal sides fail this test.
        if (in.getMaxX() - in.getMinX() > in.getMaxY() - in.getMinY()) {
            // split vertically
            range = in.getMaxX() - in.getMinX();
            calc = in.getMinX() + (SPLIT_RATIO * range);
            ret[0] = new DoubleRect(in.getMinX(), in.getMinY(), calc, in.getMaxY());
            calc = in.getMaxX() - (SPLIT_RATIO * range);
            ret[1] = new DoubleRect(calc, in.getMinY(), in.getMaxX(), in.getMaxY());
        } else {
            // split horizontally
            range = in.getMaxY() - in.getMinY();
            calc = in.getMinY() + (SPLIT_RATIO * range);
            ret[0] = new DoubleRect(in.getMinX(), in.getMinY(), in.getMaxX(), calc);
            calc = in.getMaxY() - (SPLIT_RATIO * range);
            ret[1] = new DoubleRect(in.getMinX(), calc, in.getMaxX(), in.getMaxY());
        }
        return ret;
    }

    private static int calculateMaxDepth(int numValues)
    {
        // The record count is divided by four with integer division, then floor(log2) is taken,
        // with a floor of -1, plus one. For 100 records: 25, log2 is about 4.64, floor 4, depth 5.
        // Fewer than 4 records give log(0), which is negative infinity, so the depth is 0 and
        // every value lands in the root.
        return (int) Math.max(-1,  Math.floor(Math.log(numValues / 4) / Math.log(2))) + 1;
    }

    /**
     * The pass is post-order, so every child is already compacted before its parent is examined.
     */
    private static void optimizeTree(IQuadTreeNode<IntegerWithBounds> node) {
        // recurse downwards first
        for (int n = 0; n < node.getChildCount(); n++) {
            optimizeTree(node.getChild(n));
        }

        // An empty node with a single child takes over that child's bounds, grandchildren and
        // values, which removes one level.
        if (node.getChildCount() == 1 && node.getValueCount() == 0) {
            IQuadTreeNode<IntegerWithBounds> child = node.getChild(0);

            node.clearChildren();
            node.clearValues();
            node.setBounds(child.getBounds());

            for (int n = 0; n < child.getChildCount(); n++) {
                IQuadTreeNode<IntegerWithBounds> grandchild = child.getChild(n);
                node.addChild(grandchild);
            }
            for (int n = 0; n < child.getValueCount(); n++) {
                node.addValue(child.getValue(n));
            }
        }
        else
        {
            // Calculate the minimal set of bounds.
            DoubleRect collapsedBounds = new DoubleRect();
            collapsedBounds.initBounds();
            for (int n = 0; n < node.getValueCount(); n++) {
                collapsedBounds.merge(node.getValue(n).getBounds());
            }
            for (int n = 0; n < node.getChildCount(); n++) {
                collapsedBounds.merge(node.getChild(n).getBounds());
            }
            node.setBounds(collapsedBounds);

            // if we have only values (no children left) and its less than our threshold, bring the values up to the our
            // level
            int count = node.getValueCount();
            for (int n = 0; n < node.getChildCount(); n++) {
                IQuadTreeNode<IntegerWithBounds> child = node.getChild(n);
                if (child.getChildCount() != 0) {
                    // ok to return, no leaf nodes could exist below if we have a child with children.
                    return;
                }
                count += child.getValueCount();
            }
            // Children are pulled up only when all of them are leaves. For example, 3 own values
            // plus leaf children holding 5 and 6 gives 14, so all 14 move up and the children are
            // removed; 16 or more stay where they are.
            if (count < 16) {
                for (int n = 0; n < node.getChildCount(); n++) {
                    IQuadTreeNode<IntegerWithBounds> child = node.getChild(n);
                    for (int i = 0; i < child.getValueCount(); i++) {
                        node.addValue(child.getValue(i));
                    }
                }
                node.clearChildren();
            }
        }
    }

    /**
     * The new tree keeps the compacted root bounds and the same depth limit; only the values
     * change from wrappers to plain indices.
     */
    private static QuadTree<Integer> convert(IQuadTreeHelper<IntegerWithBounds> tree) {
        RamBasedHelper<Integer> helper = new RamBasedHelper<Integer>(tree.getRootNode().getBounds(), tree.getMaxDepth());
        convert(tree.getRootNode(), helper.getRootNode(), helper);
        return new QuadTree<Integer>(helper);
    }

    private static void convert(IQuadTreeNode<IntegerWithBounds> originalNode, IQuadTreeNode<Integer> newNode, IQuadTreeHelper<Integer> helper) {
        // Bounds are copied node by node, so the compacted shape of the source tree is kept
        // exactly, and values and children keep their order.
        newNode.setBounds(originalNode.getBounds());
        for (int n = 0; n < originalNode.getValueCount(); n++) {
            newNode.addValue(originalNode.getValue(n).getValue());
        }
        for (int n = 0; n < originalNode.getChildCount(); n++) {
            IQuadTreeNode<IntegerWithBounds> originalChild = originalNode.getChild(n);
            IQuadTreeNode<Integer> newChild = helper.createNode();
            newNode.addChild(newChild);
            convert(originalChild, newChild, helper);
        }
    }

    /**
     * Pairs a record index with its envelope so optimizeTree can rebuild node bounds from the
     * values it holds.
     */
    private static class IntegerWithBounds {

        private final int m_value;
        private final DoubleRect m_bounds;

        private IntegerWithBounds(int value, DoubleRect bounds) {
            m_value = value;
            m_bounds = bounds;
        }

        public int getValue() {
            return m_value;
        }

        public DoubleRect getBounds() {
            return m_bounds;
        }
    }
}
