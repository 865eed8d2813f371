package com.zalberio.midev.collections;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * An ordered list of items, each added under an ID no other item of the list has.
 * Iterators read the items in order and cannot change the list.
 */
public class UniqueIDCollection<T> implements Iterable<T> {

    /**
     * Parallel lists: the ID at index i belongs to the item at index i, so every change must
     * update both.
     */
    private final List<String> m_ids;
    private final List<T> m_items;

    public UniqueIDCollection() {
        this(10);
    }

    public UniqueIDCollection(int initialCapacity) {
        m_ids = new ArrayList<>(initialCapacity);
        m_items = new ArrayList<>(initialCapacity);
    }

    /**
     * Appends {@code item} under {@code id}. Any object is taken, unchecked, as the workspace
     * reader gathers modifiers of several value types into one typed list.
     *
     * @throws IllegalArgumentException if the ID is already used
     */
    @SuppressWarnings("unchecked")
    public void add(String id, Object item) {
        // The cast is unchecked; an item of the wrong type is only found when it is read as T.
        add(m_items.size(), id, (T) item);
    }

    /**
     * Inserts {@code item} under {@code id} at {@code index}.
     *
     * @throws IllegalArgumentException if the ID is already used
     */
    public void add(int index, String id, T item) {
        // The ID check runs first, so a duplicate leaves both lists untouched. A null ID may be
        // used once.
        if (m_ids.contains(id)) {
            throw new IllegalArgumentException("The ID is already used: " + id);
        }
        m_ids.add(index, id);
        m_items.add(index, item);
    }

    /**
     * Appends the items of {@code other} under their IDs.
     */
    public void addAll(UniqueIDCollection<? extends T> other) {
        // Stops at the first ID already present, keeping the items added before it.
        for (int i = 0; i < other.size(); i++) {
            add(other.m_ids.get(i), other.m_items.get(i));
        }
    }

    public T get(int index) {
        return m_items.get(index);
    }

    /**
     * The ID of {@code item}, null if it is not in the list.
     */
    public String idOf(T item) {
        // Matched by equals; with equal items the ID of the first is returned.
        int index = m_items.indexOf(item);
        return index == -1 ? null : m_ids.get(index);
    }

    public boolean contains(T item) {
        return m_items.contains(item);
    }

    public T remove(int index) {
        m_ids.remove(index);
        return m_items.remove(index);
    }

    public boolean remove(T item) {
        int index = m_items.indexOf(item);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    public void clear() {
        m_ids.clear();
        m_items.clear();
    }

    public int size() {
        return m_items.size();
    }

    public boolean isEmpty() {
        return m_items.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return listIterator();
    }

    public ListIterator<T> listIterator() {
        return listIterator(0);
    }

    public ListIterator<T> listIterator(int index) {
        // Read-only view: the iterator rejects changes, and fails if the collection changes while
        // it runs.
        return Collections.unmodifiableList(m_items).listIterator(index);
    }

    /**
     * The items in order, in a new list.
     */
    public List<T> toList() {
        return new ArrayList<>(m_items);
    }

    /**
     * The (ID, item) pairs in order, in a new set.
     */
    public Set<Map.Entry<String, T>> entrySet() {
        Set<Map.Entry<String, T>> entries = new LinkedHashSet<>();
        for (int i = 0; i < m_items.size(); i++) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(m_ids.get(i), m_items.get(i)));
        }
        return entries;
    }
}
