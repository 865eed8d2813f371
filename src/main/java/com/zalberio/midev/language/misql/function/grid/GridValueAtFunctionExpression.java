/*
 * Looks up the grid cell under a point geometry for MI_GridValueAt and returns its value as a
 * DOUBLE or a STRING, or null when the point falls outside the grid. One signature per return type
 * is stored in SIGNATURE_MAP. evaluate checks the grid and point arguments, reads the optional
 * field and band numbers, and calls getCellValueAt. That method reprojects the point to the grid's
 * coordinate system, tests it against the envelope, converts it to pixel coordinates and hands
 * them to GridValueFunctionUtils.getGridValueAtPixel. The result value serves as scratch space for
 * every argument before being overwritten with the answer.
 */
package com.zalberio.midev.language.misql.function.grid;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.grid.core.IGridFormatDataset;
import com.zalberio.midev.language.misql.AbstractExpression;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.ExpressionFactory;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.InvalidArgumentTypeException;
import com.zalberio.midev.language.misql.function.MapInfoSQLFunctionSignature;
import com.zalberio.midev.raster.core.IRasterDataset;

import java.util.HashMap;
import java.util.Map;

public final class GridValueAtFunctionExpression extends AbstractFunctionExpression {

	private static final class GridValueFunctionSignature extends FunctionSignature implements MapInfoSQLFunctionSignature {

		GridValueFunctionSignature(final AttributeType attributeType) {
			// The point comes second, so field and band sit one index later than in the min and
			// max functions.
			super(FUNCTION_NAME, 
					attributeType, 
					new ArgumentSignature("gridInfo", AttributeType.RASTER),
					new ArgumentSignature("point", AttributeType.FEATURE_GEOMETRY),
					new ArgumentSignature("field", AttributeType.INTEGER, (AbstractExpression) ExpressionFactory.ZERO),
					new ArgumentSignature("band", AttributeType.INTEGER, (AbstractExpression) ExpressionFactory.ZERO)
			);
		}

		public AbstractFunctionExpression createFunctionExpression() {
			return new GridValueAtFunctionExpression(this);
		}
	}

	public static final String FUNCTION_NAME = "MI_GridValueAt";
	private static final Map<AttributeType, FunctionSignature> SIGNATURE_MAP = new HashMap<AttributeType, FunctionSignature>(2);

	static {
		SIGNATURE_MAP.put(AttributeType.DOUBLE, new GridValueFunctionSignature(AttributeType.DOUBLE));
		SIGNATURE_MAP.put(AttributeType.STRING, new GridValueFunctionSignature(AttributeType.STRING));
	}

	private GridValueAtFunctionExpression(final FunctionSignature functionSignature) {
		super(functionSignature);
	}

	public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
		return SIGNATURE_MAP.values().toArray(new FunctionSignature[0]);
	}

	public static FunctionSignature getMapInfoSQLFunctionSignature(final AttributeType returnType) {
		// Returns null for return types other than DOUBLE and STRING.
		return SIGNATURE_MAP.get(returnType);
	}

	public IExpression getShallowCopy() {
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
			throw new UnsupportedOperationException("MI_GridValueAt function is supported only for grids.");
		}

		// Second argument will be the point geometry
		evaluateAndValidateArgument(1, result);

		if (result.isNull()) { // If inputArgument is null then the output is null
			return;	
		}

		final IGeometry geom = result.getFeatureGeometry();		
		assertPointGeometry(geom); // Validate argument is a point geometry
				
		// Field is argument 2 and band is argument 3; each stays null when the call omits it.
		final int argSize = getChildren().size();
		Integer field = null;

		// Optional field number
		if (argSize > 2) {
			evaluateAndValidateArgument(2, result);
			field = result.getInt();
		}

		Integer band = null;

		// Optional band number
		if (argSize > 3) {
			evaluateAndValidateArgument(3, result);
			band = result.getInt();
		}		

		getCellValueAt((IPoint) geom, field, band, (IGridFormatDataset) rasterDatastore, result);
	}

	private void getCellValueAt(final IPoint point, final Integer field, final Integer band, final IGridFormatDataset gridDataset, final AllType result) {
		// Converts the point into the grid's coordinate system before any test, so the envelope
		// check and pixel mapping work in the grid's own units.
		final IPoint pointInCRSOfGrid = (IPoint) GeometryUtilities.convertIfNecessary(point, gridDataset.getCoordSys());

		boolean isPointWithinGridEnvelope; 

		// When a field is given, both the envelope test and the transform use that field's
		// overloads; otherwise the field-less ones are used.
		if (field == null) {
			isPointWithinGridEnvelope = gridDataset.isPointWithinGridEnvelope(pointInCRSOfGrid.getX(), pointInCRSOfGrid.getY());
		} else {
			isPointWithinGridEnvelope = gridDataset.isPointWithinGridEnvelope(pointInCRSOfGrid.getX(), pointInCRSOfGrid.getY(), field);
		}

		if (!isPointWithinGridEnvelope) {
			result.setNull(); // Point supplied is outside the grid.
			return;
		}

		final DirectPosition gridPosition = pointInCRSOfGrid.getDirectPosition();		
	
		if (field == null) {
			// gridPosition is both source and destination, so the transformed coordinates replace
			// the ones read from the point.
			gridDataset.transform(gridPosition, gridPosition);
		} else {
			gridDataset.transform(gridPosition, gridPosition, field);
		}			

		// The int casts truncate toward zero, so a position of (12.7, 4.2) reads pixel (12, 4).
		GridValueFunctionUtils.getGridValueAtPixel(gridDataset, (int) gridPosition.getX(), (int) gridPosition.getY(), field, band, result);
	}

	/**
	 * Rejects anything that is not an IPoint with an InvalidArgumentTypeException naming the
	 * actual class.
	 */
	private void assertPointGeometry(final IGeometry geom) {
		if (!(geom instanceof IPoint)) {
			throw new InvalidArgumentTypeException("IPoint", geom.getClass().getName());
		}
	}
}
