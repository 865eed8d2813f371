/*
 * Supplies the raster function signatures of the catalogue. The three image functions are built
 * inline; each takes a single RASTER argument and reads one property of its dataset. The four grid
 * entries return the signature arrays built by the grid expression classes. The class holds no
 * state, and its static factory methods are the only way in.
 */
package com.zalberio.midev.language.misql.function;

import static com.zalberio.midev.feature.AttributeType.INTEGER;
import static com.zalberio.midev.feature.AttributeType.RASTER;
import static com.zalberio.midev.feature.AttributeType.STRING;
import static com.zalberio.midev.language.misql.function.Function.arg;
import static com.zalberio.midev.language.misql.function.Function.sig;

import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.function.grid.GridMaxValueFunctionExpression;
import com.zalberio.midev.language.misql.function.grid.GridMinValueFunctionExpression;
import com.zalberio.midev.language.misql.function.grid.GridValueAtFunctionExpression;
import com.zalberio.midev.language.misql.function.grid.GridValueAtPixelFunctionExpression;

/**
 * The raster functions: the image functions here, the grid functions in the grid package.
 */
final class RasterFunctions
{
    /**
     * Only the static factories are used, so no instance is ever needed.
     */
    private RasterFunctions()
    {
    }

    static FunctionSignature imageFile()
    {
        // The evaluator reads the raster from the first argument slot (index 0) and writes its
        // dataset's file name into the result as a string.
        return sig("MI_ImageFile", STRING, (a, r) -> r.setString(a[0].getRasterDataset().getFileName()),
                arg("raster", RASTER));
    }

    static FunctionSignature imagePixelWidth()
    {
        // The width in pixels comes from the dataset's dimension. Height is read the same way
        // below.
        return sig("MI_ImagePixelWidth", INTEGER, (a, r) -> r.setInt(a[0].getRasterDataset().getDimension().width),
                arg("raster", RASTER));
    }

    static FunctionSignature imagePixelHeight()
    {
        return sig("MI_ImagePixelHeight", INTEGER,
                (a, r) -> r.setInt(a[0].getRasterDataset().getDimension().height), arg("raster", RASTER));
    }

    /**
     * The grid entries return a whole array from the expression class instead of a single
     * signature, so each of these names can bring several signatures into the catalogue.
     */
    static FunctionSignature[] gridValueAt()
    {
        return GridValueAtFunctionExpression.getMapInfoSQLFunctionSignatures();
    }

    static FunctionSignature[] gridValueAtPixel()
    {
        return GridValueAtPixelFunctionExpression.getMapInfoSQLFunctionSignatures();
    }

    static FunctionSignature[] gridMinValue()
    {
        return GridMinValueFunctionExpression.getMapInfoSQLFunctionSignatures();
    }

    static FunctionSignature[] gridMaxValue()
    {
        return GridMaxValueFunctionExpression.getMapInfoSQLFunctionSignatures();
    }
}
