/*
 * Keeps an ordered list of categories that belong to one table. Callers can insert ready-made
 * categories or create them from expression strings. A category created from a string gets an area
 * style whose interior is the interior provider's next value, so generated categories take
 * interiors in the order they are created. Iteration is read-only, and all changes go through this
 * class's own methods. getCopy builds a new list from each category's getCopy result and the
 * provider's getCopy result, and shares the table.
 */
package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A CategoryList encapsulates a set of {@link Category}s. Thematic layers make use of a CategoryList in order to control
 * how their data are rendered.
 */
public final class CategoryList implements Iterable<Category> {

    /**
     * Holds no nulls, because every add and set path rejects a null category before touching the
     * list.
     */
    private final List<Category> m_list;
    private final ITable m_table;
    /**
     * Advanced once for each string-based add, so its position decides which interior the next
     * generated category receives.
     */
    private final IProvider<IInterior> m_interiorProvider;

    /**
     * Construct a CategoryList.
     * 
     * @param table the {@link ITable} associated with this CategoryList.
     * @param interiorProvider an {@link IProvider}{@code <T>}.
     * @throws NullPointerException if {@code table} or {@code interiorProvider} is {@code null}
     */
    public CategoryList(final ITable table, final IProvider<IInterior> interiorProvider) {
        ArgumentValidator.assertNotNullReference("table", table);
        ArgumentValidator.assertNotNullReference("interiorProvider", interiorProvider);
        m_table = table;
        m_interiorProvider = interiorProvider;
        m_list = new ArrayList<Category>();
    }

    /**
     * Builds the copy from the getCopy result of each category and of the provider, keeping the
     * source's order.
     */
    private CategoryList(final CategoryList toCopy) {
        m_list = new ArrayList<Category>(toCopy.size());
        for (final Category category : toCopy) {
            m_list.add(category.getCopy());
        }
        // the table is shared, not copied
        m_table = toCopy.m_table;
        m_interiorProvider = toCopy.m_interiorProvider.getCopy();
    }

    public ITable getTable() {
        return m_table;
    }

    public int size() {
        return m_list.size();
    }

    /**
     * The index follows List.add rules: 0 to size() inclusive, otherwise IndexOutOfBoundsException
     * is thrown.
     */
    public void add(final int index, final Category category) {
        ArgumentValidator.assertNotNullReference("category", category);
        m_list.add(index, category);
    }

    /**
     * Appends at size() and always returns true, matching the Collection.add contract.
     */
    public boolean add(final Category category) {
        add(size(), category);
        return true;
    }

    /**
     * The AreaStyle is given a null first argument, and its interior comes from the provider's
     * next().
     */
    public Category add(final int index, final String categoryExpression) {
        final Category category = new Category(categoryExpression, new AreaStyle(null, m_interiorProvider.next()));
        add(index, category);
        return category;
    }

    public Category add(final String categoryExpression) {
        return add(size(), categoryExpression);
    }

    public Category get(final int index) {
        return m_list.get(index);
    }

    public Category set(final int index, final Category category) {
        ArgumentValidator.assertNotNullReference("category", category);
        return m_list.set(index, category);
    }

    public Category remove(final int index) {
        return m_list.remove(index);
    }

    /**
     * Matches the first occurrence using equals; if there is none, returns false and leaves the
     * list unchanged.
     */
    public boolean remove(final Category category) {
        m_list.indexOf(category);
        final int index = m_list.indexOf(category);
        if (index == -1) {
            return false;
        } else {
            remove(index);
            return true;
        }
    }

    public boolean isEmpty() {
        return m_list.isEmpty();
    }

    public boolean contains(final Category category) {
        return m_list.contains(category);
    }

    /**
     * Does nothing when the list is already empty.
     */
    public void clear() {
        if (m_list.isEmpty()) {
            return;
        }
        m_list.clear();
    }

    /**
     * The unmodifiable wrapper makes the iterator's remove throw UnsupportedOperationException.
     */
    public Iterator<Category> iterator() {
        return Collections.unmodifiableList(m_list).iterator();
    }

    public CategoryList getCopy() {
        return new CategoryList(this);
    }
}
