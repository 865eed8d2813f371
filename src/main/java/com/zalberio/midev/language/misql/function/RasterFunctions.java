package com.zalberio.midev.language.misql.function;

import static com.zalberio.midev.feature.AttributeType.INTEGER;
import static com.zalberio.midev.feature.AttributeType.RASTER;
import static com.zalberio.midev.feature.AttributeType.STRING;
import static com.zalberio.midev.language.misql.function.Function.arg;
import static com.zalberio.midev.language.misql.function.Function.sig;

import com.zalberio.midev.language.misql.FunctionSignature;

/**
 * The raster functions: the image functions here, the grid functions in the grid package.
 */
final class RasterFunctions
{
    private static final String GRID_PACKAGE = "com.zalberio.midev.language.misql.function.grid.";

    private RasterFunctions()
    {
    }

    static FunctionSignature imageFile()
    {
        return sig("MI_ImageFile", STRING, (a, r) -> r.setString(a[0].getRasterDataset().getFileName()),
                arg("raster", RASTER));
    }

    static FunctionSignature imagePixelWidth()
    {
        return sig("MI_ImagePixelWidth", INTEGER, (a, r) -> r.setInt(a[0].getRasterDataset().getDimension().width),
                arg("raster", RASTER));
    }

    static FunctionSignature imagePixelHeight()
    {
        return sig("MI_ImagePixelHeight", INTEGER,
                (a, r) -> r.setInt(a[0].getRasterDataset().getDimension().height), arg("raster", RASTER));
    }

    static FunctionSignature[] gridValueAt()
    {
        return gridSignatures("GridValueAtFunctionExpression");
    }

    static FunctionSignature[] gridValueAtPixel()
    {
        return gridSignatures("GridValueAtPixelFunctionExpression");
    }

    static FunctionSignature[] gridMinValue()
    {
        return gridSignatures("GridMinValueFunctionExpression");
    }

    static FunctionSignature[] gridMaxValue()
    {
        return gridSignatures("GridMaxValueFunctionExpression");
    }

    /**
     * The grid functions run on the grid data sets (grid.core), which join the build apart from
     * this package; their signatures are looked up by name so that the catalogue does not depend
     * on them. Without the grid package the functions have no overloads (so they are unknown).
     */
    private static FunctionSignature[] gridSignatures(String className)
    {
        try
        {
            return (FunctionSignature[]) Class.forName(GRID_PACKAGE + className)
                    .getMethod("getMapInfoSQLFunctionSignatures").invoke(null);
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            return new FunctionSignature[0];
        }
    }
}
