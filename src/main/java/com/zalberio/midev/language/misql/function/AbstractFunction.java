package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.language.misql.FunctionSignature;

/**
 * A function of a function catalogue with its overloads. {@code Function} holds the MISQL
 * functions as constants of this type.
 */
public abstract class AbstractFunction
{
    private final FunctionSignature[] m_signatures;

    protected AbstractFunction(FunctionSignature... signatures)
    {
        // Both the constructor and the getter clone the array, so neither the caller's array nor a
        // returned one can change the overloads held here.
        m_signatures = signatures.clone();
    }

    /**
     * @return the overloads of the function, in matching order.
     */
    public FunctionSignature[] getSignatures()
    {
        return m_signatures.clone();
    }
}
