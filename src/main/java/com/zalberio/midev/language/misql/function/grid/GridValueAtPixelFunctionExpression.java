/*
 * Reads the grid cell at explicit pixel coordinates for MI_GridValueAtPixel and returns it as a
 * DOUBLE or a STRING. SIGNATURE_MAP keeps one signature per return type, each taking the grid, the
 * x and y pixel, and optional field and band. evaluate reads each argument into the result value
 * in order and returns early with null when the grid, x or y is null. It then passes everything to
 * GridValueFunctionUtils.getGridValueAtPixel, which writes the cell value or null into result.
 */
package com.zalberio.midev.language.misql.function.grid;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.language.misql.AbstractExpression;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.function.MapInfoSQLFunctionSignature;
import com.zalberio.midev.raster.core.IRasterDataset;

import java.util.HashMap;
import java.util.Map;

public final class GridValueAtPixelFunctionExpression extends AbstractFunctionExpression {

	private static final class GridValueAtPixelFunctionSignature extends FunctionSignature implements MapInfoSQLFunctionSignature {

		GridValueAtPixelFunctionSignature(final AttributeType attributeType) {
			super(FUNCTION_NAME, 
					attributeType, 
					new ArgumentSignature("gridInfo", AttributeType.RASTER),
					new ArgumentSignature("xPixel", AttributeType.INTEGER),
					new ArgumentSignature("yPixel", AttributeType.INTEGER),
					new ArgumentSignature("field", AttributeType.INTEGER, (AbstractExpression) ExpressionFactory.ZERO),
					new ArgumentSignature("band", AttributeType.INTEGER, (AbstractExpression) ExpressionFactory.ZERO)
			);
		}

		public AbstractFunctionExpression createFunctionExpression() {
			return new GridValueAtPixelFunctionExpression(this);
		}
	}

	public static final String FUNCTION_NAME = "MI_GridValueAtPixel";
	private static final Map<AttributeType, FunctionSignature> SIGNATURE_MAP = new HashMap<AttributeType, FunctionSignature>(2);

	static {
		SIGNATURE_MAP.put(AttributeType.DOUBLE, new GridValueAtPixelFunctionSignature(AttributeType.DOUBLE));
		SIGNATURE_MAP.put(AttributeType.STRING, new GridValueAtPixelFunctionSignature(AttributeType.STRING));
	}

	private GridValueAtPixelFunctionExpression(final FunctionSignature functionSignature) {
		super(functionSignature);
	}

	public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
		return SIGNATURE_MAP.values().toArray(new FunctionSignature[0]);
	}

	public static FunctionSignature getMapInfoSQLFunctionSignature(final AttributeType returnType) {
		// Returns null for any return type but DOUBLE or STRING.
		return SIGNATURE_MAP.get(returnType);
	}

	public IExpression getShallowCopy() {
		// Copies by building a fresh expression from this expression's signature.
		return ((MapInfoSQLFunctionSignature) getSignature()).createFunctionExpression();
	}

	public void evaluate(final AllType result) {
		// Evaluate the first argument so we can get the grid dataset
		evaluateAndValidateArgument(0, result);
		if (result.isNull()) { // If inputArgument is null then the output is null
			return;	
		}

		final IRasterDataset rasterDatastore = result.getRasterDataset();
		if (!(rasterDatastore instanceof IGridFormatDataset)) {
			// A null dataset also fails this check and throws.
			throw new UnsupportedOperationException("MI_GridValueAtPixel function is supported only for grids.");
		}

		// Second argument will be the x pixel
		evaluateAndValidateArgument(1, result);
		if (result.isNull()) { // If inputArgument is null then the output is null
			return;	
		}
		// x is read before argument 2 is evaluated, since that evaluation overwrites result.
		final int xPixel = result.getInt();

		// Third argument will be the y pixel
		evaluateAndValidateArgument(2, result);
		if (result.isNull()) { // If inputArgument is null then the output is null
			return;	
		}
		final int yPixel = result.getInt();

		// Field and band are arguments 3 and 4. MI_GridValueAtPixel(g, 5, 7, 1) sets field 1 and
		// leaves band null, and the helper then asks for cell (5, 7) in field 1, band 0.
		final int argSize = getChildren().size();
		Integer field = null;

		// Optional field number
		if (argSize > 3) {
			evaluateAndValidateArgument(3, result);
			field = result.getInt();
		}

		Integer band = null;

		// Optional band number
		if (argSize > 4) {
			evaluateAndValidateArgument(4, result);
			band = result.getInt();
		}				

		GridValueFunctionUtils.getGridValueAtPixel((IGridFormatDataset) rasterDatastore, xPixel, yPixel, field, band, result);
	}
}
