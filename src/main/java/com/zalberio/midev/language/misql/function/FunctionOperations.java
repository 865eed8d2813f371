/*
 * Helpers used while resolving function calls in the SQL expression tree: two read a call's
 * argument by position, evaluating it only when it is a constant, and getBestMatch chooses which
 * overload a call binds to. getBestMatch fetches signatures by name from a FunctionCollection and
 * keeps those with at least as many parameters as the call has arguments. It then runs three
 * passes over them in order: exact types, then assignable types, then convertible types. The first
 * signature that fits in the earliest pass wins, so among overloads that fit equally, the order in
 * which they were added decides.
 */
package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IRasterAttributeDefinition;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.ExpressionType;
import com.zalberio.midev.language.misql.FeatureAttributeExpression;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.literal.MapInfoSqlTypeConverter;

import java.util.ArrayList;
import java.util.List;

public final class FunctionOperations
{

    private FunctionOperations()
    {
    }

    /**
     * Returns the width of the argument at the given zero-based position. For a constant this is
     * its evaluated value read as an int; for any other argument, or when evaluation throws, it is
     * the argument's own value width. It returns -1 when the call has too few arguments, so for a
     * call whose only child is the constant 10, argument 0 gives 10 and argument 1 gives -1.
     */
    public static int getArgumentValueWidth(final IExpression expression, final int argument)
    {
        final List<IExpression> children = expression.getChildren();
        if (children.size() > argument)
        {
            final IExpression child = children.get(argument);
            if (child.getExpressionType() == ExpressionType.CONSTANT)
            {
                final AllType result = new AllType();
                try
                {
                    child.evaluate(result);
                    return result.getInt();
                }
                catch (final Exception e)
                {
                    // fall back to the expression's declared width
                }
            }
            // Reached for arguments that are not constants and for constants whose evaluation
            // failed.
            return child.getValueWidth();
        }
        return -1;
    }

    /**
     * Evaluates a constant argument at the given position. A missing or non-constant argument
     * yields a new AllType that was never set, and a constant whose evaluation throws yields one
     * explicitly set to null.
     */
    public static AllType getArgumentValue(final IExpression expression, final int argument)
    {
        final List<IExpression> children = expression.getChildren();
        final AllType result = new AllType();
        if (children.size() > argument)
        {
            final IExpression child = children.get(argument);
            if (child.getExpressionType() == ExpressionType.CONSTANT)
            {
                try
                {
                    child.evaluate(result);
                }
                catch (final Exception e)
                {
                    result.setNull();
                }
            }
        }
        return result;
    }

    /**
     * Gets the best matching function signature for an identifier expression.
     * 
     * This algorithm does a case-insensitive name match.
     * This algorithm begins with a strict attribute type matching algorithm
     * first and will subsequently relax given the number of matches as they
     * shrink to 0
     */
    public static FunctionSignature getBestMatch(final FunctionCollection<? extends AbstractFunction> functions,
            final IdentifierExpression identifier)
    {
        final List<IExpression> identifierChildren = identifier.getChildren();
        final String identifierName = identifier.getIdentifier();

        // A signature with fewer parameters than the call has arguments can never fit. One with
        // more parameters stays, because each pass later accepts it if its extra trailing
        // parameters are optional.
        final List<FunctionSignature> candidates = new ArrayList<>();
        final List<FunctionSignature> nameMatchList = functions.get(identifierName);
        for (FunctionSignature signature : nameMatchList)
        {
            if (signature.getArguments().size() >= identifierChildren.size())
            {
                candidates.add(signature);
            }
        }

        // strict match types and return on match
        for (final FunctionSignature functionSignature : candidates)
        {
            boolean bMatch = true;
            // In this strict pass a null argument type counts as a match, so an untyped argument
            // fits whichever parameter type it meets.
            for (int i = 0; i < identifierChildren.size(); i++)
            {
                final AttributeType functionArgType = functionSignature.getArguments().get(i).getType();
                final AttributeType identifierArgType = identifierChildren.get(i).getValueType();
                if (functionArgType != identifierArgType && identifierArgType != null)
                {
                    bMatch = false;
                    break;
                }
            }
            if (bMatch)
            {
                // Every parameter beyond the supplied arguments must be optional: a signature (x,
                // optional y) accepts a single argument, but (x, y) does not.
                for (int i = identifierChildren.size(); i < functionSignature.getArguments().size(); i++)
                {
                    if (!functionSignature.getArguments().get(i).getOptional())
                    {
                        bMatch = false;
                        break;
                    }
                }
            }

            /*
             * This is required to deal with strict types of the following
             * functions:
             * MI_GridValueAt
             * MI_GridValueAtPixel
             * MI_GridMaxValue
             * MI_GridMinValue
             */
            if (bMatch
                    && ("MI_GridValueAt".equals(functionSignature.getName())
                            || "MI_GridValueAtPixel".equals(functionSignature.getName())
                            || "MI_GridMinValue".equals(functionSignature.getName()) 
                            || "MI_GridMaxValue".equals(functionSignature.getName())))
            {
                // For these raster functions the first argument is cast to a feature attribute
                // with a raster definition. The signature is kept only when the cell value and the
                // signature's return type are either both numeric or both non-numeric, which picks
                // between numeric and non-numeric overloads. This check runs in the strict pass
                // only.
                FeatureAttributeExpression attributeExpression = (FeatureAttributeExpression) identifierChildren.get(0);
                IRasterAttributeDefinition rasterAttributeDefinition = (IRasterAttributeDefinition) attributeExpression
                        .getAttributeDefinition();
                bMatch = rasterAttributeDefinition.isCellValueNumeric() == functionSignature.getReturnType()
                        .isNumeric();
            }
            if (bMatch)
            {
                return functionSignature;
            }
        }

        // match on assignable types

        for (final FunctionSignature functionSignature : candidates)
        {
            // Second pass: an argument fits when its type equals the parameter's or
            // MapInfoSqlTypeConverter reports the parameter type as assignable from it. Null
            // argument types get no special treatment here.
            boolean bMatch = true;
            for (int i = 0; i < identifierChildren.size(); i++)
            {
                final AttributeType functionArgumentType = functionSignature.getArguments().get(i).getType();
                final AttributeType identifierArgumentType = identifierChildren.get(i).getValueType();
                if (identifierArgumentType != functionArgumentType
                        && !MapInfoSqlTypeConverter.isAssignableFrom(functionArgumentType, identifierArgumentType))
                {
                    bMatch = false;
                    break;
                }
            }
            if (bMatch)
            {
                for (int i = identifierChildren.size(); i < functionSignature.getArguments().size(); i++)
                {
                    if (!functionSignature.getArguments().get(i).getOptional())
                    {
                        bMatch = false;
                        break;
                    }
                }
            }
            if (bMatch)
            {
                return functionSignature;
            }
        }

        // match on convertible types
        for (final FunctionSignature functionSignature : candidates)
        {
            // Third and loosest pass, using isConvertableTo in the same way.
            boolean bMatch = true;
            for (int i = 0; i < identifierChildren.size(); i++)
            {
                final AttributeType functionArgumentType = functionSignature.getArguments().get(i).getType();
                final AttributeType identifierArgumentType = identifierChildren.get(i).getValueType();
                if (identifierArgumentType != functionArgumentType
                        && !MapInfoSqlTypeConverter.isConvertableTo(functionArgumentType, identifierArgumentType))
                {
                    bMatch = false;
                    break;
                }
            }
            if (bMatch)
            {
                for (int i = identifierChildren.size(); i < functionSignature.getArguments().size(); i++)
                {
                    if (!functionSignature.getArguments().get(i).getOptional())
                    {
                        bMatch = false;
                        break;
                    }
                }
            }
            if (bMatch)
            {
                return functionSignature;
            }
        }

        // When no pass finds a fit, a call named count in any letter case still binds to the first
        // COUNT signature, whatever its arguments; any other name yields null.
        if (identifierName.compareToIgnoreCase("count") == 0)
        {
            return Function.COUNT.getSignatures()[0];
        }
        return null;
    }
}
