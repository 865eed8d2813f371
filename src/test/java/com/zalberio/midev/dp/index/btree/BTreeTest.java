/*
 * Checks BTree against a java.util.TreeSet used as the expected result. Random distinct values go
 * into both, then half of them are removed from both. Ascending, descending and bounded range
 * searches must then list exactly the set's values, in the set's order.
 */
package com.zalberio.midev.dp.index.btree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.util.OrderByDirection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class BTreeTest
{
    /**
     * Drains the cursor with forEach, in the order the cursor yields values, so a search result
     * can be compared with a list built from the reference set.
     */
    private static List<Integer> list(BTreeCursor<Integer> cursor)
    {
        List<Integer> values = new ArrayList<>();
        cursor.forEach(values::add);
        return values;
    }

    /**
     * The removal warning is suppressed for the new Integer(...) call below, which always creates
     * a fresh object, unlike Integer.valueOf.
     */
    @Test
    @SuppressWarnings("removal")
    void rangeLookupsMatchASortedSetThroughSplitsAndMerges()
    {
        BTree<Integer> tree = new BTree<Integer>(Comparator.<Integer>naturalOrder(), 4);
        TreeSet<Integer> expected = new TreeSet<>();
        // The fixed seed 7 makes the draws, and so the tree's shape, the same on every run.
        Random random = new Random(7);
        for (int i = 0; i < 300; i++)
        {
            Integer value = random.nextInt(1000);
            // A value goes into the tree only when the set did not hold it yet, so the tree never
            // gets duplicates and stays comparable with the set.
            if (expected.add(value))
            {
                tree.add(value);
            }
        }
        for (int i = 0; i < 150; i++)
        {
            // remove takes out the very object that was added (an equal copy is left alone)
            Integer value = new ArrayList<>(expected).get(random.nextInt(expected.size()));
            tree.remove(value);
            expected.remove(value);
        }
        // After 150 removals the remaining values must still come out in sorted order.
        assertEquals(new ArrayList<>(expected), list(tree.search(OrderByDirection.ASCENDING)));
        // an equal but distinct object is not removed
        Integer first = expected.first();
        // This removal must leave the tree unchanged, so the smallest value is still first in the
        // next search.
        tree.remove(new Integer(first.intValue()));
        assertEquals(first, list(tree.search(OrderByDirection.ASCENDING)).get(0));
        // subSet with both flags true includes 200 and 600, and reversing it gives the expected
        // descending order, so search(200, 600, ...) treats both bounds as inclusive.
        List<Integer> descending = new ArrayList<>(expected.subSet(200, true, 600, true));
        Collections.reverse(descending);
        assertEquals(descending, list(tree.search(200, 600, OrderByDirection.DESCENDING)));
        // A null lower bound leaves the range open below, and headSet(100, true) shows that the
        // upper bound 100 itself is included.
        assertEquals(new ArrayList<>(expected.headSet(100, true)), list(tree.search(null, 100, OrderByDirection.ASCENDING)));
    }
}
