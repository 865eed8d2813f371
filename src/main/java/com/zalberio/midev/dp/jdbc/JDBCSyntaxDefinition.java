/*
 * Holds SQL dialect settings (the not-equals operator, whether BETWEEN is expanded and the alias
 * term) as immutable instances shared through a static cache. getInstance hashes the three
 * settings with createKey and returns the cached instance for that key, or creates and stores a
 * new one. equals compares all three fields and hashCode reuses createKey, so equal instances get
 * equal hash codes.
 */
package com.zalberio.midev.dp.jdbc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JDBCSyntaxDefinition
{
    /**
     * Keyed by createKey's int result rather than by the instances themselves.
     */
    private static final Map<Integer, JDBCSyntaxDefinition> DEFINITIONS = new ConcurrentHashMap<Integer, JDBCSyntaxDefinition>(2);

    /**
     * get instance
     * @return jdbcSyntaxDefinition
     */
    public static JDBCSyntaxDefinition getInstance(String notEqualsString, boolean bExpandBetween, String aliasTerm)
    {
        // Both strings must be non-null: createKey calls hashCode on each, so a null argument
        // throws NullPointerException.
        int key = createKey(notEqualsString, bExpandBetween, aliasTerm);
        if (DEFINITIONS.containsKey(key))
        {
            return DEFINITIONS.get(key);
        }

        JDBCSyntaxDefinition def = new JDBCSyntaxDefinition(notEqualsString, bExpandBetween, aliasTerm);
        DEFINITIONS.put(key, def);
        return def;
    }

    private final String m_notEqualsString;

    private final boolean m_bExpandBetween;

    private final String m_aliasTerm;

    private JDBCSyntaxDefinition(String notEqualsString, boolean bExpandBetween, String aliasTerm)
    {
        m_notEqualsString = notEqualsString;
        m_bExpandBetween = bExpandBetween;
        m_aliasTerm = aliasTerm;
    }

    /**
     * gets the not equals string
     * @return notEqualsString
     */
    public String getNotEqualsString()
    {
        return m_notEqualsString;
    }

    /**
     * gets whether expand between
     * @return bExpandBetween
     */
    public boolean expandBetween()
    {
        return m_bExpandBetween;
    }

    /**
     * gets the alias term
     * @return aliasTerm
     */
    public String getAliasTerm()
    {
        return m_aliasTerm;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        JDBCSyntaxDefinition that = (JDBCSyntaxDefinition) o;

        // Fields are compared by value; any single difference makes the definitions unequal.
        if (m_bExpandBetween != that.m_bExpandBetween)
        {
            return false;
        }
        if (!m_notEqualsString.equals(that.m_notEqualsString))
        {
            return false;
        }
        if (!m_aliasTerm.equals(that.m_aliasTerm))
        {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return createKey(m_notEqualsString, m_bExpandBetween, m_aliasTerm);
    }

    /**
     * Uses the usual 31-multiplier combination: with notEqualsString hash n and aliasTerm hash a,
     * true gives 961*n + 31 + a and false gives 961*n + a, in overflowing int arithmetic.
     */
    private static int createKey(String notEqualsString, boolean bExpandBetween, String aliasTerm)
    {
        int result = notEqualsString.hashCode();
        result = 31 * result + (bExpandBetween ? 1 : 0);
        result = 31 * result + aliasTerm.hashCode();
        return result;
    }
}
