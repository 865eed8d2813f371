/*
 * Builds a small quadtree by hand through RamBasedHelper: a root over (0,0)-(100,100) holding
 * "root", west and east halves, and two quarters under the west half. It then checks that an
 * envelopes-intersect search returns the values of each node whose bounds meet the query
 * rectangle. Results come in a fixed order, with a node's children listed before the node's own
 * values.
 */
package com.zalberio.midev.dp.index.quadtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.util.DoubleRect;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QuadTreeTest
{
    /**
     * Creates a node from the helper, sets its bounds and values, and attaches it under parent;
     * the node is returned so that more children can be hung below it.
     */
    private static IQuadTreeNode<String> node(RamBasedHelper<String> helper, IQuadTreeNode<String> parent,
                                              DoubleRect bounds, String... values)
    {
        IQuadTreeNode<String> node = helper.createNode();
        node.setBounds(bounds);
        for (String value : values)
        {
            node.addValue(value);
        }
        parent.addChild(node);
        return node;
    }

    /**
     * Reads the cursor with hasNext/next, keeping the order of the search so the tests can assert
     * on that order.
     */
    private static List<String> search(QuadTree<String> tree, DoubleRect rect)
    {
        QuadTreeCursor<String> cursor = tree.search(new QuadTreeEnvelopesIntersectSearch(rect));
        List<String> values = new ArrayList<>();
        while (cursor.hasNext())
        {
            values.add(cursor.next());
        }
        return values;
    }

    @Test
    void searchReturnsTheValuesOfEveryNodeMeetingTheRectangle()
    {
        RamBasedHelper<String> helper = new RamBasedHelper<>(new DoubleRect(0, 0, 100, 100), 3);
        helper.getRootNode().addValue("root");
        IQuadTreeNode<String> west = node(helper, helper.getRootNode(), new DoubleRect(0, 0, 50, 100), "w");
        node(helper, west, new DoubleRect(0, 0, 50, 50), "sw1", "sw2");
        // This quarter holds no values, so it adds nothing to any result, even when the query
        // rectangle meets it.
        node(helper, west, new DoubleRect(0, 50, 50, 100));
        node(helper, helper.getRootNode(), new DoubleRect(50, 0, 100, 100), "e");
        QuadTree<String> tree = new QuadTree<>(helper);

        // children first, then the node's own values
        assertEquals(List.of("sw1", "sw2", "w", "e", "root"), search(tree, new DoubleRect(10, 10, 60, 20)));
        // (70,70)-(80,80) lies inside the east half only, so the whole west branch is skipped and
        // only "e" and then "root" come back.
        assertEquals(List.of("e", "root"), search(tree, new DoubleRect(70, 70, 80, 80)));
        // A rectangle entirely outside the root's bounds yields nothing, not even the root's own
        // value.
        assertEquals(List.of(), search(tree, new DoubleRect(200, 200, 300, 300)));
    }
}
