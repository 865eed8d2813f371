package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.impl.AllType;

/**
 * The work of a scalar function: from its argument values (already converted to the declared
 * argument types) to its result.
 */
@FunctionalInterface
interface FunctionEvaluator
{
    void evaluate(AllType[] arguments, AllType result);
}
