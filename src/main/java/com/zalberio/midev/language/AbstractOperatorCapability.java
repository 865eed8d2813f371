package com.zalberio.midev.language;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A capability that supports a set of operators. It covers a requested capability of its class
 * when it supports every operator of the request.
 *
 * @param <E> the operator type
 */
public abstract class AbstractOperatorCapability<E extends Enum<E>> implements ICapability
{
    private final Set<E> m_operators;

    @SafeVarargs
    protected AbstractOperatorCapability(E... operators)
    {
        // Duplicate operators are dropped and first-seen order is kept for toString. A null array
        // throws NullPointerException.
        m_operators = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(operators)));
    }

    /**
     * @return the supported operators.
     */
    public Set<E> getOperators()
    {
        return m_operators;
    }

    public boolean isSupported(E operator)
    {
        return m_operators.contains(operator);
    }

    @Override
    public boolean covers(ICapability requested)
    {
        // The classes must match exactly. An offered set covers a request when it is a superset of
        // the request's operators, so an empty request is always covered.
        return requested != null && requested.getClass() == getClass()
                && m_operators.containsAll(((AbstractOperatorCapability<?>) requested).m_operators);
    }

    @Override
    public boolean equals(Object obj)
    {
        // Equality ignores the order in which the operators were given.
        return obj != null && obj.getClass() == getClass()
                && m_operators.equals(((AbstractOperatorCapability<?>) obj).m_operators);
    }

    @Override
    public int hashCode()
    {
        return 31 * getClass().getName().hashCode() + m_operators.hashCode();
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + m_operators;
    }
}
