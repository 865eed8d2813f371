package com.zalberio.midev.language.misql.function;

import com.zalberio.midev.language.misql.IExpression;

/**
 * A function signature of the MISQL function catalogue, which builds the expression that calls
 * it.
 */
public interface MapInfoSQLFunctionSignature
{
    /**
     * @return a new call of this function, without arguments yet.
     */
    IExpression createFunctionExpression();
}
