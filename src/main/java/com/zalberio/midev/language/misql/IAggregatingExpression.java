package com.zalberio.midev.language.misql;

import com.zalberio.midev.feature.impl.AllType;

/**
 * An expression that aggregates a value over a group of features: its accumulators are
 * initialized, each feature's value is accumulated, then {@link #evaluate(AllType)} gives the
 * aggregate.
 */
public interface IAggregatingExpression extends IExpression
{
    /**
     * Starts a group; it is called before the first accumulate.
     */
    void initializeAccumulators();

    /**
     * Adds the current feature's value; the given holder is scratch space.
     */
    void accumulate(AllType accumulator);

    /**
     * Ends the cycle that initializeAccumulators began.
     */
    void destroyAccumulators();
}
