package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.impl.AllType;

/**
 * The running state of an aggregate function over a group of features.
 */
interface AggregateAccumulator
{
    /**
     * Adds one feature's argument values (converted to the declared argument types).
     */
    void add(AllType[] arguments);

    /**
     * Sets the aggregate of the values added so far.
     */
    void getResult(AllType result);
}
