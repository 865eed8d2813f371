package com.zalberio.midev.language.aggregation;

import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The AggregatingSelectList contains the list of attributes requested from the server.
 */
@PublicAPI
public final class AggregatingSelectList implements Iterable<AggregatingQueryAttribute> {
    private final List<AggregatingQueryAttribute> m_list;

    /**
     * Instances of AggregatingSelectList are created internally.
     */
    @PrivateAPI
    public AggregatingSelectList() {
        // The list keeps insertion order and allows duplicates; nothing here stops the same
        // attribute being added twice.
        m_list = new ArrayList<AggregatingQueryAttribute>();
    }

    /**
     * Returns true if the list contains no attributes.
     *
     * @return true if the list is empty
     */
    public boolean isEmpty() {
        return m_list.isEmpty();
    }

    /**
     * Returns true if the SelectList contains the attribute with the specified name and aggregation operation.
     *
     * @param attributeName the name of the database attribute to query
     * @param operation     the aggregation operation to perform
     * @return true if the SelectList contains the attribute
     */
    @PrivateAPI
    public boolean contains(String attributeName, AggregatingOperation operation) {
        return getMemberAttribute(attributeName, operation) != null;
    }

    /**
     * Returns true if the SelectList contains the specified attribute
     *
     * @param attribute the attribute to query
     * @return true if the SelectList contains the attribute
     */
    @PrivateAPI
    public boolean contains(AggregatingQueryAttribute attribute) {
        return getMemberAttribute(attribute, null) != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator<AggregatingQueryAttribute> iterator() {
        return m_list.iterator();
    }

    /**
     * Returns the attributes of the list as an array, in list order.
     *
     * @return a new array holding the attributes
     */
    @PrivateAPI
    public AggregatingQueryAttribute[] toArray() {
        AggregatingQueryAttribute[] array = new AggregatingQueryAttribute[m_list.size()];

        int idx = 0;
        for (AggregatingQueryAttribute aqa : m_list) {
            array[idx++] = aqa;
        }

        return array;
    }

    /**
     * Add an attribute to the list.
     *
     * @param queryAttribute the AggregatingQueryAttribute to be added
     * @return true if the collection is modified
     */
    @PrivateAPI
    public boolean add(AggregatingQueryAttribute queryAttribute) {
        return m_list.add(queryAttribute);
    }

    /**
     * Add an attribute to the list.
     *
     * @param attributeName the name of the attribute to add
     * @param alias         the alias of the attribute to add
     * @param operation     the AggregationOperation to apply
     * @return true if the collection is modified
     */
    @PrivateAPI
    public boolean add(String attributeName, String alias, AggregatingOperation operation) {
        return add(new AggregatingQueryAttribute(attributeName, alias, operation));
    }

    /**
     * Add an attribute to the list.
     *
     * @param attributeName the name of the attribute to add
     * @param operation     the AggregationOperation to apply
     * @return true if the collection is modified
     */
    @PrivateAPI
    public boolean add(String attributeName, AggregatingOperation operation) {
        return add(attributeName, null, operation);
    }

    /**
     * Removes a select list item with a matching attribute name
     *
     * @param attributeName the name of the attribute to remove
     * @param operation     the aggregating operation to remove
     * @return true if the attribute was found and removed or false if it was not found
     */
    @PrivateAPI
    public boolean remove(String attributeName, AggregatingOperation operation) {
        AggregatingQueryAttribute member = getMemberAttribute(attributeName, operation);
        // Only the first matching member is removed; duplicates later in the list stay.
        return member != null && m_list.remove(member);
    }

    /**
     * Removes a select list item
     *
     * @param o the AggregatingQueryAttribute to remove
     * @return true if the attribute was found and removed or false if it was not found
     */
    @PrivateAPI
    public boolean remove(AggregatingQueryAttribute o) {
        return m_list.remove(o);
    }

    /**
     * Returns true if every attribute of the given list is contained in this list.
     *
     * @param attributes the attributes to look for
     * @return true if all attributes are contained, or if attributes is null
     */
    @PrivateAPI
    public boolean containsAll(AggregatingSelectList attributes) {
        if (attributes == null) {
            return true;
        }

        // Stops at the first attribute not found. Duplicates in the argument are each checked, but
        // one member here can satisfy them all.
        boolean containsAll = true;
        Iterator<AggregatingQueryAttribute> it = attributes.iterator();
        while (containsAll && it.hasNext()) {
            containsAll = getMemberAttribute(it.next(), null) != null;
        }

        return containsAll;
    }

    /**
     * Adds copies of all attributes of the given list.
     *
     * @param c the attributes to add
     * @return true if the collection is modified
     */
    @PrivateAPI
    public boolean addAll(AggregatingSelectList c) {
        boolean changed = false;
        // Each member is rebuilt from its name, alias and operation, so the added attributes are
        // new objects, not the argument's own.
        for (AggregatingQueryAttribute member : c) {
            // Uses |= rather than || so every member is added even after the first one has changed
            // the list.
            changed |= add(member.getAttributeName(), member.getAlias(), member.getAggregatingOperation());
        }

        return changed;
    }

    /**
     * Removes all attributes from the list.
     */
    @PrivateAPI
    public void clear() {
        m_list.clear();
    }

    /**
     * Returns the number of attributes in the list.
     *
     * @return the number of attributes
     */
    public int size() {
        return m_list.size();
    }

    /**
     * Returns the object at the specified index from the list
     *
     * @param index the index of the object to return
     * @return the object at the specified index
     */
    public AggregatingQueryAttribute get(int index) {
        return m_list.get(index);
    }

    /**
     * Removes and returns the object at the specified index from the list
     *
     * @param index the index of the object to remove
     * @return the object at the specified index
     */
    @PrivateAPI
    public AggregatingQueryAttribute remove(int index) {
        return m_list.remove(index);
    }

    /**
     * Returns the position of this string in the select list.
     * If the string does not exist in the list, -1 is returned.
     *
     * @param attributeName the name of the attribute to query
     * @param operation     the aggregating operation to be performed on the attribute
     * @return the position of the string in the list, or -1 if the string is not found
     */
    @PrivateAPI
    public int indexOf(String attributeName, AggregatingOperation operation) {
        return getMemberIndex(attributeName, operation);
    }

    /**
     * Returns the position of this attribute in the select list.
     * If the attribute does not exist in the list, -1 is returned.
     *
     * @param attribute the attribute to find the position of
     * @return the position of the attribute in the list, or -1 if the attribute is not found
     */
    @PrivateAPI
    public int indexOf(AggregatingQueryAttribute attribute) {
        return getMemberIndex(attribute, null);
    }


    @Override
    @PrivateAPI
    public String toString() {
        return "AggregatingSelectList{" +
                m_list +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;

        AggregatingSelectList sl = (AggregatingSelectList) o;

        // The size check first makes the paired walk below cover every element of both lists.
        if (m_list.size() != sl.m_list.size()) return false;

        Iterator<AggregatingQueryAttribute> lst1 = m_list.iterator();
        Iterator<AggregatingQueryAttribute> lst2 = sl.m_list.iterator();
        while (lst1.hasNext() && lst2.hasNext()) {
            //noinspection SimplifiableIfStatement
            if (!lst1.next().equals(lst2.next())) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Order matters for the hash, matching equals, which compares element by element. For
        // example, an empty list hashes to 17 and a list with one attribute hashing to h gives 17
        // * 37 + h = 629 + h.
        int result = 17;

        for (AggregatingQueryAttribute aqa : m_list) {
            result *= 37;
            result += aqa.hashCode();
        }


        return result;
    }

    /**
     * A String argument matches by attribute name ignoring case and by an identical operation,
     * where a null operation only matches attributes with a null operation. Any other argument
     * matches through the attribute's equals. The first match in list order wins.
     */
    private AggregatingQueryAttribute getMemberAttribute(Object obj, AggregatingOperation op) {
        for (AggregatingQueryAttribute aqa : m_list) {
            // This calls getAttributeName on every member, so a member with a null name fails here
            // when searching by name.
            if ((obj instanceof String)
                    && (aqa.getAttributeName().equalsIgnoreCase((String) obj))
                    && (aqa.getAggregatingOperation() == op)) {
                return aqa;
            } else if (aqa.equals(obj)) {
                return aqa;
            }
        }

        return null;
    }

    /**
     * Same matching rules as getMemberAttribute, but returns the zero-based position of the first
     * match, or -1 when nothing matches.
     */
    private int getMemberIndex(Object obj, AggregatingOperation op) {
        int idx = -1;

        for (AggregatingQueryAttribute aqa : m_list) {
            ++idx;

            if ((obj instanceof String)
                    && (aqa.getAttributeName().equalsIgnoreCase((String) obj))
                    && (aqa.getAggregatingOperation() == op)) {
                return idx;
            } else if (aqa.equals(obj)) {
                return idx;
            }
        }

        return -1;
    }
}
