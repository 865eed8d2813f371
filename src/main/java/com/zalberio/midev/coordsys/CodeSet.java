package com.zalberio.midev.coordsys;

import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A collection of {@link Code}s which all relate to the same coordinate system.
 */
@PublicAPI
public class CodeSet implements Iterable<Code>, Serializable
{

    /**
     * Every constructor stores an unmodifiable collection, so the set never changes after
     * construction and iterator() cannot be used to remove codes.
     */
    private final Collection<Code> m_codeCollection;


    /**
     * Construct an empty set.
     */
    public CodeSet()
    {
        m_codeCollection = Collections.emptyList();
    }

    /**
     * Construct a set containing a single {@link Code} with the specified codespace and code.
     *
     * @param codeSpace String representing the codespace.
     * @param code      String representing the code in the codespace above.
     * @see Code
     */
    public CodeSet(String codeSpace, String code)
    {
        m_codeCollection = Collections.singletonList(new Code(codeSpace, code));
    }

    /**
     * Construct a set containing a single {@link Code}.
     *
     * @param code the single code to include in the set.
     */
    public CodeSet(Code code)
    {
        m_codeCollection = Collections.singletonList(code);
    }

    /**
     * Construct a set containing specified {@link Code}s.
     *
     * @param codeList zero or more codes to include in the set.
     */
    public CodeSet(Code... codeList)
    {
        // Arrays.asList wraps the array directly, but the collection constructor copies it into a
        // new list, so later changes to the caller's array do not reach this set.
        this(Arrays.asList(codeList));
    }

    /**
     * Construct a set containing {@link Code}s from the specified collection (which may be empty).
     *
     * @param codeCollection the codes to include in the set.
     */
    public CodeSet(Collection<Code> codeCollection)
    {
        // The collection is copied before it is wrapped, so later changes to the caller's
        // collection are not seen here. A null collection throws from the ArrayList copy.
        m_codeCollection = Collections.unmodifiableCollection(new ArrayList<Code>(codeCollection));
    }

    /**
     * {@inheritDoc}
     */
    public String toString()
    {
        String ret = "[";
        for (Code iCode : m_codeCollection)
        {
            ret += iCode.toString() + ", ";
        }
        // When there is at least one code the text is longer than "[", so this strips the trailing
        // ", ". For example, codes A and B give "[A, B, " and then "[A, B]", while an empty set
        // gives "[]".
        if (ret.length() > 2)
        {
            ret = ret.substring(0, ret.length() - 2);
        }
        return ret + "]";
    }

    /**
     * Get the number of {@link Code}s contained in this set.
     *
     * @return the number of {@link Code}s contained in this set.
     */
    public int size()
    {
        return m_codeCollection.size();
    }

    /**
     * Return 'true' if this set is empty.
     *
     * @return 'true' if this set is empty.
     */
    public boolean isEmpty()
    {
        return m_codeCollection.isEmpty();
    }

    /**
     * Get all the codes in this set for a particular codespace.
     *
     * @param codeSpace the codespace
     * @return all the codes in the set for the specified codespace. If no such codes exist, an empty collection is
     *         returned.
     */
    public Collection<Code> getCodes(String codeSpace)
    {
        Collection<Code> codeCollection = new ArrayList<Code>();
        for (Code c : m_codeCollection)
        {
            // The codespace match ignores case, so "EPSG" and "epsg" select the same codes. A code
            // whose codespace is null throws here.
            if (c.getCodeSpace().equalsIgnoreCase(codeSpace))
            {
                codeCollection.add(c);
            }
        }
        // A new list is built on every call, so the result is a snapshot that is empty (never
        // null) when nothing matches.
        return Collections.unmodifiableCollection(codeCollection);
    }

    /**
     * Get the first code in this set for a particular codespace.
     *
     * @param codeSpace the codespace
     * @return the first code in the specified codespace, or <code>null</code> if no such code exists.
     */
    public Code getFirstCode(String codeSpace)
    {
        for (Code c : m_codeCollection)
        {
            // Iteration follows insertion order, so "first" means the earliest match in the
            // collection the set was built from.
            if (c.getCodeSpace().equalsIgnoreCase(codeSpace))
            {
                return c;
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<Code> iterator()
    {
        return m_codeCollection.iterator();
    }

    /**
     * Returns <code>true</code> if this set contains a {@link Code} with the specified codespace and code.
     *
     * @param codeSpace codespace to search for.
     * @param code      code to search for in the given codespace.
     * @return <code>true</code> if this set contains a {@link Code} with the specified codespace and code.
     */
    public boolean contains(String codeSpace, String code)
    {
        for (Code c : m_codeCollection)
        {
            // Both the codespace and the code are compared ignoring case, the same way getCodes
            // does.
            if (c.getCodeSpace().equalsIgnoreCase(codeSpace) && c.getCode().equalsIgnoreCase(code))
            {
                return true;
            }
        }
        return false;
    }

}
