/*
 * Aggregates one argument per row into a UnionAccumulator and returns the combined value as a
 * feature geometry under the name MI_AggregateUnion. Two signatures accept either a geometry or a
 * raster argument. The caller must run initializeAccumulators before accumulate or evaluate, since
 * m_accumulator starts null; destroyAccumulators drops it so the next initialize builds a fresh
 * one.
 */
package com.zalberio.midev.language.misql.function.aggregation;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.accumulate.UnionAccumulator;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.language.misql.AbstractFunctionExpression;
import com.zalberio.midev.language.misql.ArgumentSignature;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.language.misql.IAggregatingExpression;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.function.MapInfoSQLFunctionSignature;

public final class AggregateUnionFunctionExpression
extends AbstractFunctionExpression
implements IAggregatingExpression{

	private static final class AggregateUnionFunctionSignature
	extends FunctionSignature
	implements MapInfoSQLFunctionSignature{

		/**
		 * retType becomes the type of the single argument; the declared return type is fixed to
		 * FEATURE_GEOMETRY for both signatures.
		 */
		AggregateUnionFunctionSignature(String argName, AttributeType retType) {
			super("MI_AggregateUnion", 
					AttributeType.FEATURE_GEOMETRY,
					new ArgumentSignature(argName, retType));
		}


		public AbstractFunctionExpression createFunctionExpression() {
			return new AggregateUnionFunctionExpression(this);
		}
	}


	private static final FunctionSignature[] SIGNATURES = 
		new FunctionSignature[]{
			new AggregateUnionFunctionSignature(
					"geometry", AttributeType.FEATURE_GEOMETRY),
		    new AggregateUnionFunctionSignature(
		    		"raster", AttributeType.RASTER),
	};

	public static FunctionSignature[] getMapInfoSQLFunctionSignatures() {
		return SIGNATURES;
	}


	private UnionAccumulator m_accumulator;


	AggregateUnionFunctionExpression(FunctionSignature sig) {
		super(sig);
	}


	/**
	 * Builds a new expression from the same signature; the copy starts with no accumulator of its
	 * own.
	 */
	public IExpression getShallowCopy() {
		return ((MapInfoSQLFunctionSignature) getSignature()).createFunctionExpression();
	}


	/**
	 * Argument 0 is evaluated into the passed value, which is then folded into the accumulator.
	 */
	public void accumulate(AllType accumulator) {
		evaluateAndValidateArgument(0, accumulator);
		m_accumulator.accumulate(accumulator);
	}


	public void initializeAccumulators() {
		if (m_accumulator == null) {
			// this is the first time this has accumulated since construction
			m_accumulator = new UnionAccumulator();
		}
		m_accumulator.initialize();
	}


	public void destroyAccumulators() {
		m_accumulator = null;
	}


	/**
	 * Reads the accumulated value without dropping it, so evaluate can repeat until
	 * destroyAccumulators runs.
	 */
	public void evaluate(AllType result) {
		m_accumulator.getResult(result);
		// accumulators are not destroyed here
	}
}
