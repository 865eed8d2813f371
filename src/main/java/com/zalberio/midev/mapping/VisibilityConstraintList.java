package com.zalberio.midev.mapping;

import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * <p>
 * A list of visibility constraints that applies to either a <code>Map</code> or
 * a <code>Theme</code>. When <code>Map</code> or <code>Theme</code> is rendered, each
 * constraint is applied in sequence to determine whether the output image should display it.</p>
 * 
 * <p>
 * The list defines an &quot;IsEnabled&quot; property that determines whether the list
 * should be applied when rendering.</p>
 * 
 * @see com.zalberio.midev.mapping.IVisibilityConstraint
 */
public final class VisibilityConstraintList implements Iterable<IVisibilityConstraint>, Serializable {

    /** The list of visibility constraints. */
    private final List<IVisibilityConstraint> m_constraintList;

    /** Indicates if the execution of the list in effect or suspended. */
    private boolean m_isEnabled = true;

    /**
     * Creates a new empty list of visibilty constraints and enables it.
     */
    public VisibilityConstraintList() {
        m_constraintList = new ArrayList<IVisibilityConstraint>();
    }

    /**
     * Deep copy constructor.
     * 
     * @param toCopy
     *            The visibility constraint list to copy.
     */
    private VisibilityConstraintList(VisibilityConstraintList toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        // The capacity is taken from the source size, and each element is copied through getCopy,
        // so a null element in the source throws NullPointerException here.
        m_constraintList = new ArrayList<IVisibilityConstraint>(toCopy.size());

        Iterator<IVisibilityConstraint> iter = toCopy.iterator();
        while (iter.hasNext()) {
            m_constraintList.add(iter.next().getCopy());
        }

        // The enabled flag is copied last, after the elements, and is independent of the copied
        // constraints' own flags.
        m_isEnabled = toCopy.m_isEnabled;
    }

    /**
     * Retrieves a copy of the visibility constraint list.
     * 
     * @return Returns a deep copy of the visibility constraint list.
     */
    public VisibilityConstraintList getCopy() {
        return new VisibilityConstraintList(this);
    }

    /**
     * Checks whether an object described by the given map view passes all the visibility constraints
     * defined by this list. For each given visibility constraint in the list, this constraint must be
     * satisfied, for this method to return true
     * 
     * @param mapView
     *            the mapview to check against.
     * @return
     *      true if all of the contained visibility constraints are satisfied, false if any one of
     *      them is not.
     */
    public boolean isVisible(MapView mapView) {
        // A disabled list reports visible without consulting any constraint, even those that are
        // individually enabled.
        if (m_isEnabled) {
            // Evaluation stops at the first failing constraint, in list order; an empty list is
            // always visible, and a null element throws when reached.
            for (IVisibilityConstraint cons : this) {
                if (!cons.isVisible(mapView)) {
                    return false;
                }
            }
        }
        return true;
    }

    // CONTAINMENT

    /**
     * Returns whether the list is enforced.
     * 
     * @return true if the list is enabled.
     */
    public boolean isEnabled() {
        return m_isEnabled;
    }

    /**
     * Enables or disables the whole list.
     * 
     * @param isEnabled
     *            if true, the list will be enforced. If false, the list will be ignored.
     */
    public void setEnabled(boolean isEnabled) {
        m_isEnabled = isEnabled;
    }

    /**
     * Returns the number of items in the list.
     * 
     * @return the number of items in the list.
     */
    public int size() {
        return m_constraintList.size();
    }

    /**
     * Returns true if the list contains no items.
     * 
     * @return true if the list contains no items.
     */
    public boolean isEmpty() {
        return m_constraintList.isEmpty();
    }

    /**
     * Checks if the list contains an object.
     * 
     * @param o
     *            the object to check for. If a null is passed to this method, only a null item
     *            will match.
     * @return true if o is contained in this list
     */
    public boolean contains(IVisibilityConstraint o) {
        return m_constraintList.contains(o);
    }

    /**
     * Returns an iterator over the items in this list.
     * 
     * @return an Iterator over the items in this list.
     */
    @Override
    public Iterator<IVisibilityConstraint> iterator() {
        // The iterator is the backing list's own, so removing through it changes this list.
        return m_constraintList.iterator();
    }

    /**
     * Returns the contents of this list as an array with each item in its current position in the
     * list.
     * 
     * @return the contents of this list as an array
     */
    public IVisibilityConstraint[] toArray() {
        // The array is a fresh copy; changing it does not affect the list.
        return m_constraintList.toArray(new IVisibilityConstraint[m_constraintList.size()]);
    }

    // MODIFICATION

    /**
     * Appends the specified object to the end of this list. If null is supplied as the argument it is
     * added as a valid item to the list, though it is not recommended.
     * 
     * @param o
     *            the object to add to the end of this list.
     * @return true if an object was added.
     */
    public boolean add(IVisibilityConstraint o) {
        // Duplicates are allowed, so the same constraint may be held and checked more than once.
        return m_constraintList.add(o);
    }

    /**
     * Removes the first occurrence of the specified object from the list.
     * @param o the object to remove from this list. If a null is passed to this method the first
     *          null item managed by this list will be removed.
     * @return true if an object was removed, otherwise false.
     */
    public boolean remove(IVisibilityConstraint o) {
        return m_constraintList.remove(o);
    }

    /**
     * Checks if the list contains all the items in the specified group.
     * @param c the group of objects to test containment against, the method will return true if 
     *          and only if every object in this collection is contained in this list.
     * @return true if every element in c is contained in this list.
     */
    public boolean containsAll(Collection<?> c) {
        return m_constraintList.containsAll(c);
    }

    /**
     * Adds all the items in the specified collection to the end of this list. The order of insertion
     * is determined by the iterator returned from the specified collection
     * 
     * @param c
     *            the items to be added to this list.
     * @return true if this list changed as a result of addAll, false otherwise.
     */
    public boolean addAll(Collection<? extends IVisibilityConstraint> c) {
        return m_constraintList.addAll(c);
    }

    /**
     * Inserts all the items in the given collection into this list at the given index. If elements
     * currently occupy this index, they are shifted to the right.
     * 
     * @param index
     *            the index at which to place the elements.
     * @param c
     *            the collection containing the elements to insert into the list.
     * @return true if the list changed as a result of the call to addAll
     */
    public boolean addAll(int index, Collection<? extends IVisibilityConstraint> c) {
        // Throws IndexOutOfBoundsException when index is negative or greater than size().
        return m_constraintList.addAll(index, c);
    }

    /**
     * Removes all of the items in collection c from the list.
     * @param c the collection of items to remove from this list.
     * @return true if elements were removed from this list
     */
    public boolean removeAll(Collection<?> c) {
        return m_constraintList.removeAll(c);
    }

    /**
     * Removes all of the items in this list that are not contained in the given collection.
     * @param c the collection of items to retain in this list
     * @return true if items were removed from this list.
     */
    public boolean retainAll(Collection<?> c) {
        return m_constraintList.retainAll(c);
    }

    /**
     * Removes all the items from the list.
     */
    public void clear() {
        m_constraintList.clear();
    }

    // POSITIONAL ACCESS:

    /**
     * Returns the item at the given index.
     * @param index
     *            the index at which to retrieve the item. Can not be negative.
     * @return The item at the given index.
     */
    public IVisibilityConstraint get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return m_constraintList.get(index);
    }

    /**
     * Replaces the item at the given index with the supplied object, and returns the replaced item.
     * @param index the index of the item to replace.
     * @param element the item to replace the existing item at index with. If a null is supplied here,
     *        the item shall be replaced with null.
     * @return the previous item at this index.
     */
    public IVisibilityConstraint set(int index, IVisibilityConstraint element) {
        return m_constraintList.set(index, element);
    }

    /**
     * Insert the supplied item at the given index. Any items currently occupying this index and 
     * subsequent indici will be shuffled up the list.
     * @param index where in the list to insert this item.
     * @param element what to insert into the given index.
     */
    public void add(int index, IVisibilityConstraint element) {
        m_constraintList.add(index, element);
    }

    /**
     * Deletes the item at the given index.
     * @param index
     *            the index at which to remove the item.
     * @return the removed item.
     */
    public IVisibilityConstraint remove(int index) {
        return m_constraintList.remove(index);
    }

    /**
     * Find the first occurance of the supplied item
     * @param o the item to find the index of. Can be null, in which case the first null object will 
     *          be found.
     * @return the index of the first occurance of the given object, -1 if no objects managed by this
     *          list match o.
     */
    public int indexOf(IVisibilityConstraint o) {
        return m_constraintList.indexOf(o);
    }

    /**
     * Finds the last occurance of the supplied item.
     * @param o The item to find the last occurance of. Can be null, in which case this method will 
     *          look for a null object.
     * @return The index of the last occurance of o, -1 if non of the objects managed by this list
     *          match o.
     */
    public int lastIndexOf(IVisibilityConstraint o) {
        return m_constraintList.lastIndexOf(o);
    }

    /**
     * Returns a ListIterator over the elements in this list, positioned before the first element.
     * @return A ListIterator over the elements in this list.
     */
    public ListIterator<IVisibilityConstraint> listIterator() {
        // The returned iterator can add, set and remove items in this list directly.
        return m_constraintList.listIterator();
    }

    /**
     * Returns a ListIterator over the elements in this list, starting at the given index.
     * @param index the index of the first element to be returned.
     * @return A ListIterator over the elements in the list.
     */
    public ListIterator<IVisibilityConstraint> listIterator(int index) {
        return m_constraintList.listIterator(index);
    }

    /**
     * Merges the supplied VisibilityConstraintList with this one, leaving the supplied list unchanged.
     * Then enabled property of the resulting list shall be set to this.IsEnabled &amp;&amp; vc.IsEnabled.
     * 
     * @param vc
     *            the constraint list to be added to this one.
     */
    public void merge(VisibilityConstraintList vc) {
        // Null is ignored, leaving this list and its enabled flag unchanged.
        if (vc != null) {
            // Element references are shared with the supplied list, not copied, so later changes
            // to a shared constraint affect both lists. Merging a list with itself duplicates
            // every element.
            m_constraintList.addAll(vc.m_constraintList);
            // Enabled becomes the logical AND, so merging a disabled list disables this one
            // permanently until it is set again.
            setEnabled(isEnabled() && vc.isEnabled());
        }
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VisibilityConstraintList that = (VisibilityConstraintList) o;

        if (m_isEnabled != that.m_isEnabled) {
            return false;
        }

        // The list field is final and always assigned in both constructors, so these null branches
        // never decide the result; the real test is element-wise list equality in order.
        if (
            m_constraintList == null && that.m_constraintList != null
            || m_constraintList != null && that.m_constraintList == null
        ) {
            return false;
        } else if (m_constraintList != null && !m_constraintList.equals(that.m_constraintList)) {
            return false;
        }

        return true;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int result = 17;
        if (m_isEnabled) {
            result = 29 * result + 11;
        }
        // The list hash depends on element order and each element's hashCode, consistent with
        // ordered equality in equals.
        result = 29 * result + m_constraintList.hashCode();
        return result;
    }

    /**
     * Returns a string representation of the visibility constraint list.
     * 
     * @return Returns a string describing the visibility constraint list.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Visibility Constraints: ["); //$NON-NLS-1$
        for (IVisibilityConstraint visibilityConstraint : m_constraintList) {
            sb.append(visibilityConstraint.toString()).append(',');
        }
        // Replace the trailing separator, or close the bracket when there are no items.
        if (m_constraintList.isEmpty()) {
            sb.append(']');
        } else {
            // The last character is the trailing comma appended after the final item, which is
            // replaced by the closing bracket; e.g. two items give "[a,b]".
            sb.setCharAt(sb.length() - 1, ']');
        }

        return sb.toString();
    }
}
