package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.util.Code;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class provides a means for associating objects with codes, and for retrieving objects associated with certain 
 * codes.
 */
public abstract class CodeMap<T> 
{
    /**
     * Several objects may share one code; insertion order is kept so get returns the first one
     * registered.
     */
    private final Map<Code, List<T>> m_codeToObjectMap = new LinkedHashMap<Code, List<T>>();
    /**
     * Groups objects by calculateHash so equivalent definitions can be found regardless of their
     * code.
     */
    private final Map<Integer, Set<T>> m_hashToObjectSetMap = new LinkedHashMap<Integer, Set<T>>();

    /**
     * Calculates the hash under which the given object is grouped in this map.
     */
    protected abstract Integer calculateHash(T object);

    /**
     * Returns a copy, so callers may modify it without affecting the map; an unknown hash yields
     * an empty set.
     */
    protected Set<T> getFromHash(final Integer hash)
    {
        final Set<T> result = m_hashToObjectSetMap.get(hash);
        if (result == null)
        {
            return new HashSet<T>();
        }
        return new LinkedHashSet<T>(result);
    }

    /**
     * Registers an object with this map, under the specified code space and code number.
     * @param codeSpace The codespace for the given object.
     * @param code The code for the given object.
     * @param valueObject The object to be associated with this codespace and code.
     * @pre codeSpace != null
     * @pre code != null
     * @pre valueObject != null
     * @post this.getFromHash(this.calculateHash(valueObject)).contains(valueObject)
     * @post this.values().contains(valueObject)
     */
    public void put(final String codeSpace, final String code, T valueObject) 
    {
        // Save new code binding
        Code absoluteCode = new Code(codeSpace, code);
        // Registering the same code twice appends rather than replaces, so the earlier object
        // remains the one returned by get.
        List<T> codeList = m_codeToObjectMap.get(absoluteCode);
        if (codeList == null) 
        {
            codeList = new ArrayList<T>();
            codeList.add(valueObject);
            m_codeToObjectMap.put(absoluteCode, codeList);
        }
        else
        {
            codeList.add(valueObject);
        }

        // Save new SRS
        Integer hash = calculateHash(valueObject);
        // A set, so putting the same object under several codes stores it only once per hash.
        Set<T> s = m_hashToObjectSetMap.computeIfAbsent(hash, k -> new LinkedHashSet<T>());
        s.add(valueObject);
    }

    /**
     * Retrieves the object, of type T, corresponding to the given code.
     * @param codeSpace The code space of an OpenGIS coordinate system's Code.
     * @param code The code of an OpenGIS coordinate system's Code.
     * @return The object, of type T, corresponding to the given code.
     * @pre codeSpace != null
     * @pre code != null
     * @post result == null || this.keySet().contains(new Code(codeSpace, code))
     */
    public T get(final String codeSpace, final String code)
    {
        final Code realCode = new Code(codeSpace, code);
        return get(realCode);
    }

    /**
     * Retrieves the object, of type T, corresponding to the given code.
     * @param code An OpenGIS coordinate system's Code.
     * @return The object, of type T, corresponding to the given code.
     * @pre code != null
     * @post result == null || this.keySet().contains(code)
     */
    public T get(final Code code)
    {
        final List<T> result = m_codeToObjectMap.get(code);
        if (result == null || result.isEmpty())
        {
            return null;
        }
        else
        {
            // With duplicate codes, the earliest registered object wins.
            return result.get(0);
        }
    }

    /**
     * Retrieves all objects, of type T, corresponding to the given code.
     * @param code An OpenGIS coordinate system's Code.
     * @return An unmodifiable list of the objects corresponding to the given code, empty if there are none.
     * @pre code != null
     * @post result.isEmpty() == true implies !this.keySet().contains(code)
     */
    public List<T> getAll(Code code)
    {
        final List<T> result = m_codeToObjectMap.get(code);
        if (result == null || result.isEmpty())
        {
            return Collections.emptyList();
        }
        else
        {
            // Read-only view of the live list, so later puts under this code show through it.
            return Collections.unmodifiableList(result);
        }
    }

    /**
     * Retrieves the object, of type T, corresponding to the given sring-serialized SRS Name.
     * @param srsName A string-serialized OpenGIS Coordinate System SRS Name.
     * @return The object, of type T, corresponding to the given SRS name.
     * @pre srsName != null
     * @post result == null || this.keySet().contains(Code.parse(srsName))
     */
    public T get(final String srsName) 
    {
        final Code code = Code.parse(srsName);
        return get(code);
    }

    /**
     * @return A copy of the set of all codes currently stored in this map.
     */
    public Set<Code> keySet()
    {
        // Copy, so callers cannot remove codes from the map.
        return new HashSet<Code>(m_codeToObjectMap.keySet());
    }

    /**
     * Retrieves the set of all stored coordinate system objects.
     * @return The set of all stored coordinate system objects.
     */
    public Set<T> values() 
    {
        // Objects registered under several codes appear once; iteration order is not preserved.
        HashSet<T> valuz = new HashSet<T>();
        for (List<T> objects : m_codeToObjectMap.values())
        {
            valuz.addAll(objects);
        }
        return valuz;
    }
}
