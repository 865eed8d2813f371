/*
 * Keeps attribute definitions in an ordered list, plus a case-insensitive map from name to
 * definitions, so lookups work by position, by equality or by name in any letter case. Duplicate
 * names are allowed: the map holds every definition with a given name in insertion order, and name
 * lookups pick the first. Definitions only enter through add, and iterators give an unmodifiable
 * view. A name-to-index cache is filled on demand and emptied on every add. Equality and hash code
 * depend only on the list.
 */
package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

@PublicAPI
public final class AttributeDefinitionCollection implements Iterable<IAttributeDefinition>, Serializable {

	/**
	 * Insertion order defines each definition's index.
	 */
	private final List<IAttributeDefinition> m_list;

	/**
	 * Each value lists every definition sharing a name, in insertion order.
	 */
	private final CaseInsensitiveMap<String, Collection<IAttributeDefinition>> m_map;

	/**
	 * Caches indexOf results for String lookups, keyed by the lowercased name; misses are cached
	 * as -1 too.
	 */
	private final Map<String, Integer> m_indexMap = new HashMap<>();

	/**
	 * Each element goes through add, so a null definition or a null name throws here as well.
	 */
	public AttributeDefinitionCollection(final List<IAttributeDefinition> list) {
		ArgumentValidator.assertNotNullReference("list", list);
		int capacity = list.size();
		m_list = new ArrayList<>(capacity);
		m_map = new CaseInsensitiveMap<>(capacity + 1);
		for (IAttributeDefinition attributeDefinition : list) {
			add(attributeDefinition);
		}
	}

	/**
	 * Rebuilds the list, map and cache through add; the definitions themselves are shared with the
	 * source collection.
	 */
	public AttributeDefinitionCollection(final AttributeDefinitionCollection collection) {
		ArgumentValidator.assertNotNullReference("collection", collection);
		int capacity = collection.size();
		m_list = new ArrayList<IAttributeDefinition>(capacity);
		m_map = new CaseInsensitiveMap<>(capacity + 1);
		for (IAttributeDefinition attributeDefinition : collection) {
			add(attributeDefinition);
		}
	}

	public int size() {
		return m_list.size();
	}

	public boolean isEmpty() {
		return m_list.isEmpty();
	}

	@PrivateAPI
	public boolean add(final IAttributeDefinition attributeDefinition) {
		ArgumentValidator.assertNotNullReference("o", attributeDefinition);
		if (attributeDefinition.getName() == null) {
			throw new IllegalArgumentException("Attribute name cannot be null");
		}
		m_list.add(attributeDefinition);
		m_map.computeIfAbsent(attributeDefinition.getName(), (k) -> new ArrayList<>()).add(attributeDefinition);
		// Without clearing, a name cached as -1 before its definition was added would keep
		// returning -1.
		m_indexMap.clear();
		return true;
	}

	public boolean contains(final Object o) {
		// Tries equality against the definitions first, then treats o as a name and looks it up
		// ignoring case.
		boolean bContains = m_list.contains(o);

		// fall back to a case-insensitive lookup by name
		if (!bContains) {
			Collection<IAttributeDefinition> values = m_map.get(o);
			bContains = values != null && (!values.isEmpty());
		}
		return bContains;
	}

	@Override
	public Iterator<IAttributeDefinition> iterator() {
		return listIterator();
	}

	/**
	 * Returns the earliest-added definition whose name matches ignoring case, or null when none
	 * does.
	 */
	public IAttributeDefinition get(final String name) {
		Collection<IAttributeDefinition> definitions = m_map.get(name);
		if (definitions != null && (!definitions.isEmpty())) {
			return definitions.iterator().next();
		}
		return null;
	}

	public IAttributeDefinition get(final int index) {
		return m_list.get(index);
	}

	public int indexOf(final Object o) {
		String attrName = getAttrName(o);
		// Definitions skip the cache, because two definitions can share a name yet sit at
		// different indices.
		if (o instanceof IAttributeDefinition) {
			return getIndexOf(o);
		}
		Integer index = m_indexMap.get(attrName);
		if (index != null) {
			return index;
		}
		// The result is computed and cached on a miss, including -1 for unknown names.
		index = getIndexOf(o);
		m_indexMap.put(attrName, index);
		return index;
	}

	private String getAttrName(final Object o) {
		if (o == null) {
			return null;
		}

		String attrName;
		if (o instanceof String) {
			attrName = (String) o;
		} else if (o instanceof IAttributeDefinition) {
			attrName = ((IAttributeDefinition) o).getName();
		} else {
			throw new IllegalArgumentException("Invalid type: " + o.getClass());
		}
		// Lowercasing makes "Area" and "AREA" share one cache entry; any type other than String or
		// definition has already thrown.
		return attrName.toLowerCase();
	}

	private int getIndexOf(final Object o) {
		// Example: for the list [A "X", B "y", C "x"], indexOf("X") finds no equal element, looks
		// up the name and gets [A, C], then takes min(0, 2) = 0.
		int index = m_list.indexOf(o);
		if (index == -1) {
			Collection<IAttributeDefinition> attributeDefinitions = m_map.get(o);
			if (attributeDefinitions != null && (!attributeDefinitions.isEmpty())) {
				index = Integer.MAX_VALUE;
				for (IAttributeDefinition attributeDefinition : attributeDefinitions) {
					index = Math.min(index, m_list.indexOf(attributeDefinition));
				}
			}
		}
		return index;
	}

	public int lastIndexOf(final Object o) {
		// Mirrors getIndexOf with max: in the same example, lastIndexOf("x") gives max(0, 2) = 2.
		int index = m_list.lastIndexOf(o);
		if (index == -1) {
			Collection<IAttributeDefinition> attributeDefinitions = m_map.get(o);
			if (attributeDefinitions != null && (!attributeDefinitions.isEmpty())) {
				index = Integer.MIN_VALUE;
				for (IAttributeDefinition attributeDefinition : attributeDefinitions) {
					index = Math.max(index, m_list.lastIndexOf(attributeDefinition));
				}
			}
		}
		return index;
	}

	public ListIterator<IAttributeDefinition> listIterator() {
		return listIterator(0);
	}

	/**
	 * The unmodifiable wrapper makes set, add and remove on the iterator throw
	 * UnsupportedOperationException; index follows the List rule of 0 to size.
	 */
	public ListIterator<IAttributeDefinition> listIterator(final int index) {
		// lose your 'set' and 'add' methods : 'put/add' IAttributeDefinitions must be
		// done via AttributeDefinitionCollection.add()
		return Collections.unmodifiableList(m_list).listIterator(index);
	}

	public List<IAttributeDefinition> toList() {
		// Returns a copy, so changes to it leave the list, map and cache unaffected.
		return new ArrayList<>(m_list);
	}

	/** {@inheritDoc} */
	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final AttributeDefinitionCollection that = (AttributeDefinitionCollection) o;

		// Two collections are equal only when they hold equal definitions in the same order.
		return m_list.equals(that.m_list);
	}

	@Override
	public int hashCode() {
		return m_list.hashCode();
	}
}
