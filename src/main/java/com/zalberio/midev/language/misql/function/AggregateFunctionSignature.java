package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.FunctionSignature;

import java.util.function.Supplier;

/**
 * A signature of an aggregate function whose work is an {@link AggregateAccumulator}.
 */
final class AggregateFunctionSignature extends FunctionSignature implements MapInfoSQLFunctionSignature
{
    private final Supplier<AggregateAccumulator> m_accumulatorFactory;

    /**
     * @param returnType the type of the aggregate, or null for the type of the first argument
     */
    AggregateFunctionSignature(String name, AttributeType returnType, Supplier<AggregateAccumulator> accumulatorFactory,
            ArgumentSignature... arguments)
    {
        super(name, returnType, arguments);
        // The factory is called once per group, so it must return a fresh accumulator each time.
        // Sharing one would mix the state of groups.
        m_accumulatorFactory = accumulatorFactory;
    }

    AggregateAccumulator newAccumulator()
    {
        return m_accumulatorFactory.get();
    }

    @Override
    public AbstractFunctionExpression createFunctionExpression()
    {
        return new AggregateFunctionExpression(this);
    }
}
