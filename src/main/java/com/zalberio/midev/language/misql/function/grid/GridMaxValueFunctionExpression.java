/*
 * Computes the largest cell value of a grid dataset for the MI_GridMaxValue function and returns
 * it as a DOUBLE or a STRING. SIGNATURE_MAP holds one signature per return type, each with the
 * same grid, field and band arguments, and getMapInfoSQLFunctionSignature picks one by type.
 * evaluate reuses the result value as scratch space for each argument in turn. It then passes the
 * grid and any field and band numbers to GridValueFunctionUtils.getGridMaxValue, which overwrites
 * result.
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

public final class GridMaxValueFunctionExpression extends AbstractFunctionExpression {

	private static final class GridMaxValueFunctionSignature extends FunctionSignature implements MapInfoSQLFunctionSignature {

		GridMaxValueFunctionSignature(final AttributeType attributeType) {
			// field and band carry ExpressionFactory.ZERO as their default expression.
			super(FUNCTION_NAME, 
					attributeType, 
					new ArgumentSignature("gridInfo", AttributeType.RASTER),
					new ArgumentSignature("field", AttributeType.INTEGER, (AbstractExpression) ExpressionFactory.ZERO),
					new ArgumentSignature("band", AttributeType.INTEGER, (AbstractExpression) ExpressionFactory.ZERO)
			);
		}

		public AbstractFunctionExpression createFunctionExpression() {
			return new GridMaxValueFunctionExpression(this);
		}
	}

	public static final String FUNCTION_NAME = "MI_GridMaxValue";
	/**
	 * HashMap order is not defined, so the array from getMapInfoSQLFunctionSignatures has no fixed
	 * order.
	 */
	private static final Map<AttributeType, FunctionSignature> SIGNATURE_MAP = new HashMap<AttributeType, FunctionSignature>(2);

	static {
		SIGNATURE_MAP.put(AttributeType.DOUBLE, new GridMaxValueFunctionSignature(AttributeType.DOUBLE));
		SIGNATURE_MAP.put(AttributeType.STRING, new GridMaxValueFunctionSignature(AttributeType.STRING));
	}

	private GridMaxValueFunctionExpression(final FunctionSignature functionSignature) {
		super(functionSignature);
	}

	public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
		return SIGNATURE_MAP.values().toArray(new FunctionSignature[0]);
	}

	public static FunctionSignature getMapInfoSQLFunctionSignature(final AttributeType returnType) {
		// Returns null for any type other than DOUBLE or STRING.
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
		// A null dataset also fails instanceof and so throws.
		if (!(rasterDatastore instanceof IGridFormatDataset)) {
			throw new UnsupportedOperationException("MI_GridMaxValue function is supported only for grids.");
		}
		
		// The child count, not the values, decides which overload is used. MI_GridMaxValue(g, 2)
		// gives field 2 and band null, which the helper turns into getMaxCellValue(2, 0); with
		// only g, both stay null and the no-argument overload runs.
		final int argSize = getChildren().size();
		Integer field = null;

		// Optional field number
		if (argSize > 1) {
			evaluateAndValidateArgument(1, result);
			field = result.getInt();
		}

		Integer band = null;

		// Optional Band number value
		if (argSize > 2) {
			evaluateAndValidateArgument(2, result);
			band= result.getInt();
		}

		GridValueFunctionUtils.getGridMaxValue((IGridFormatDataset) rasterDatastore, field, band, result);
	}
}
