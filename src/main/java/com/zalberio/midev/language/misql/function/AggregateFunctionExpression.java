/*
 * Evaluates one aggregate call over a group of features through an accumulator made fresh by its
 * signature for each group. Each feature's arguments are evaluated, validated and handed to that
 * accumulator. The accumulator is the only state, and destroyAccumulators drops it, so evaluate
 * works only between starting a group and ending it.
 */
package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ExpressionType;
import com.zalberio.midev.language.misql.IAggregatingExpression;
import com.zalberio.midev.language.misql.IExpression;

/**
 * A call of an aggregate function of the catalogue. {@link #initializeAccumulators()} starts a
 * group, {@link #accumulate(AllType)} adds the bound feature, {@link #evaluate(AllType)} gives
 * the aggregate of the group.
 */
final class AggregateFunctionExpression extends AbstractFunctionExpression implements IAggregatingExpression
{
    /**
     * Null outside a group. It is replaced at the start of each group, so totals never carry over
     * from one group to the next.
     */
    private AggregateAccumulator m_accumulator;

    AggregateFunctionExpression(AggregateFunctionSignature signature)
    {
        super(signature);
    }

    @Override
    public IExpression getShallowCopy()
    {
        // The copy shares the signature but starts with no accumulator, so it needs its own group
        // start before evaluate.
        return new AggregateFunctionExpression((AggregateFunctionSignature) getSignature());
    }

    @Override
    public ExpressionType getExpressionType()
    {
        return ExpressionType.FEATURE_VALUED;
    }

    @Override
    public void initializeAccumulators()
    {
        // Each call builds a new accumulator, discarding any totals from the previous group.
        m_accumulator = ((AggregateFunctionSignature) getSignature()).newAccumulator();
    }

    @Override
    public void accumulate(AllType accumulator)
    {
        // Takes the larger of written and declared argument counts, so declared arguments beyond
        // those written are filled too. A signature with no declared arguments, called with none,
        // gets an empty array.
        final int count = Math.max(getChildren().size(), getSignature().getArguments().size());
        final AllType[] arguments = new AllType[count];
        for (int i = 0; i < count; i++)
        {
            arguments[i] = new AllType();
            evaluateAndValidateArgument(i, arguments[i]);
        }
        // The accumulator parameter is not read; values come from evaluating each argument slot in
        // turn.
        m_accumulator.add(arguments);
    }

    @Override
    public void destroyAccumulators()
    {
        // After this, evaluate throws until the next group is started.
        m_accumulator = null;
    }

    /**
     * @throws IllegalStateException when no group was started
     */
    @Override
    public void evaluate(AllType result)
    {
        if (m_accumulator == null)
        {
            throw new IllegalStateException(getSignature().getName() + ": initializeAccumulators was not called");
        }
        m_accumulator.getResult(result);
    }
}
