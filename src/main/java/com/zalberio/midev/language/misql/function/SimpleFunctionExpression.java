package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.IExpression;

/**
 * A call of a scalar function of the catalogue: evaluates the arguments, then hands them to the
 * signature's evaluator.
 */
final class SimpleFunctionExpression extends AbstractFunctionExpression
{
    SimpleFunctionExpression(SimpleFunctionSignature signature)
    {
        super(signature);
    }

    @Override
    public IExpression getShallowCopy()
    {
        // Only the signature is carried over; the copy starts without the children.
        return new SimpleFunctionExpression((SimpleFunctionSignature) getSignature());
    }

    /**
     * @return for a string result, the value of the signature's width argument when it is a
     *         constant, else the width of the first argument; -1 for other results.
     */
    @Override
    public int getValueWidth()
    {
        if (getValueType() != AttributeType.STRING)
        {
            return -1;
        }
        final int widthArgument = ((SimpleFunctionSignature) getSignature()).getWidthArgument();
        // A negative width argument means the signature names none.
        final int width = widthArgument < 0 ? -1 : FunctionOperations.getArgumentValueWidth(this, widthArgument);
        // When the width argument gave no width, the first argument's width is used; with no
        // arguments the result stays -1.
        return width >= 0 || getChildren().isEmpty() ? width : getChildren().get(0).getValueWidth();
    }

    @Override
    public void evaluate(AllType result)
    {
        final SimpleFunctionSignature signature = (SimpleFunctionSignature) getSignature();
        // The array is as long as the larger of the given and the declared arguments, so the
        // evaluator can index every declared argument.
        final int count = Math.max(getChildren().size(), signature.getArguments().size());
        final AllType[] arguments = new AllType[count];
        for (int i = 0; i < count; i++)
        {
            arguments[i] = new AllType();
            evaluateAndValidateArgument(i, arguments[i]);
            // With null-if-null, evaluation stops at the first null argument, and later arguments
            // are never evaluated.
            if (signature.isNullIfArgumentNull() && arguments[i].isNull())
            {
                result.setNull();
                return;
            }
        }
        signature.getEvaluator().evaluate(arguments, result);
    }
}
