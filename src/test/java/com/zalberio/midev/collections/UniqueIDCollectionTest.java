/*
 * Checks UniqueIDCollection as an ordered list in which each item carries an ID unique within the
 * collection. It covers positional inserts, rejection of a duplicate ID, removal by item and by
 * index, and reuse of a freed ID. It also checks entry order, a read-only iterator and copying
 * with addAll.
 */
package com.zalberio.midev.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class UniqueIDCollectionTest
{
    @Test
    void itemsKeepOrderAndUniqueIDs()
    {
        UniqueIDCollection<String> layers = new UniqueIDCollection<>(1);
        layers.add("a", "roads");
        layers.add("c", "rivers");
        // Inserted at index 1, which gives roads, towns, rivers, while each ID stays with its
        // item.
        layers.add(1, "b", "towns");
        assertThrows(IllegalArgumentException.class, () -> layers.add("a", "other"));
        assertEquals(List.of("roads", "towns", "rivers"), layers.toList());
        assertEquals("b", layers.idOf("towns"));
        assertNull(layers.idOf("lakes"));

        assertTrue(layers.remove("roads"));
        assertFalse(layers.remove("roads"));
        // With roads gone the list is towns, rivers, so index 1 returns rivers.
        assertEquals("rivers", layers.remove(1));
        // the ID of a removed item is free again; the others stay with their items
        layers.add("a", "parks");
        assertEquals("b", layers.idOf("towns"));
        assertEquals(List.of("b=towns", "a=parks"),
                layers.entrySet().stream().map(Map.Entry::toString).collect(Collectors.toList()));
        assertThrows(UnsupportedOperationException.class, () -> layers.iterator().remove());

        UniqueIDCollection<String> copy = new UniqueIDCollection<>();
        // addAll keeps each item's ID, and clearing the copy leaves the source's two items in
        // place.
        copy.addAll(layers);
        assertEquals("a", copy.idOf("parks"));
        copy.clear();
        assertTrue(copy.isEmpty());
        assertEquals(2, layers.size());
    }
}
