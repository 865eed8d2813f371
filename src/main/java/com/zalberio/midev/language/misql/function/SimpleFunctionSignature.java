package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.FunctionSignature;

/**
 * A signature of a scalar function whose work is a {@link FunctionEvaluator}.
 */
final class SimpleFunctionSignature extends FunctionSignature implements MapInfoSQLFunctionSignature
{
    private final FunctionEvaluator m_evaluator;

    private final boolean m_nullIfArgumentNull;

    /**
     * @param nullIfArgumentNull true when the result is null as soon as an argument is null, so
     *        the evaluator sees only non-null values
     */
    SimpleFunctionSignature(String name, AttributeType returnType, boolean nullIfArgumentNull,
            FunctionEvaluator evaluator, ArgumentSignature... arguments)
    {
        super(name, returnType, arguments);
        m_evaluator = evaluator;
        m_nullIfArgumentNull = nullIfArgumentNull;
    }

    FunctionEvaluator getEvaluator()
    {
        return m_evaluator;
    }

    boolean isNullIfArgumentNull()
    {
        return m_nullIfArgumentNull;
    }

    @Override
    public AbstractFunctionExpression createFunctionExpression()
    {
        return new SimpleFunctionExpression(this);
    }
}
