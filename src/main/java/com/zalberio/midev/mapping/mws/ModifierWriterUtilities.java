/*
 * Turns theme enum constants and ranges-builder types into the fixed strings that ModifierWriter
 * puts in attributes and element text. Each switch maps its known constants and throws
 * IllegalStateException for any other constant, while a null enum argument throws
 * NullPointerException at the switch. The range-limit helper instead reports which custom bounds
 * are present.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.range.BiQuantileRangesBuilder;
import com.zalberio.midev.data.range.EqualCountRangesBuilder;
import com.zalberio.midev.data.range.EqualRangesBuilder;
import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.NaturalBreakRangesBuilder;
import com.zalberio.midev.data.range.StandardDeviationRangesBuilder;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.ColorSpreadBy;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.mapping.thematics.SpreadBy;

/**
 * Converts themes enums into string.
 */
public final class ModifierWriterUtilities
{

	static String getApplyStylePartString(ApplyStylePart applyStylePart)
	{
		switch(applyStylePart)
		{
			case ALL : return "all";
			case COLOR : return "color";
			case SIZE : return "size";
			default : throw new IllegalStateException();
		}
	}

	/**
	 * The instanceof checks run in order and the first match decides the string; a builder of any
	 * other type throws UnsupportedOperationException.
	 */
	static String getRangeSpreadMethod(IRangesBuilder rangesBuilder)
	{
		if(rangesBuilder instanceof EqualCountRangesBuilder)
		{
			return "equalCount";
		}
		else if(rangesBuilder instanceof EqualRangesBuilder)
		{
			return "equalSize";
		}
		else if(rangesBuilder instanceof NaturalBreakRangesBuilder)
		{
			return "naturalBreak";
		}
		else if(rangesBuilder instanceof StandardDeviationRangesBuilder)
		{
			return "standardDeviation";
		}
		else if(rangesBuilder instanceof BiQuantileRangesBuilder)
		{
			return "quantile";
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * A bound counts as set only if it is non-null and its isNull() is false; both set gives
	 * "min-max", only the lower gives "min", only the upper gives "max", and neither gives null.
	 */
	static String getCustomRangeLimits(IRangesBuilder rangesBuilder)
	{
		boolean minSet = false;
		boolean maxSet = false;
		if(rangesBuilder.getCustomLowerBound() != null &&
				!rangesBuilder.getCustomLowerBound().isNull())
		{
			minSet = true;
		}
		if(rangesBuilder.getCustomUpperBound() != null &&
				!rangesBuilder.getCustomUpperBound().isNull())
		{
			maxSet = true;
		}

		if(!minSet && !maxSet)
		{
			return null;
		}

		if(minSet && maxSet)
		{
			return "min-max";
		}
		else if(minSet)
		{
			return "min";
		}
		else
		{
			return "max";
		}
	}

	/**
	 * SpreadBy.NONE is written as the literal "none", not left out.
	 */
	static String getSpreadMethodString(SpreadBy spreadBy)
	{
		switch (spreadBy)
		{
			case COLOR : return "color";
			case NONE : return "none";
			case SIZE : return "size";
			default : throw new IllegalStateException();
		}
	}

	static String getColorSpreadMethodString(ColorSpreadBy colorSpreadBy)
	{
		switch(colorSpreadBy)
		{
			case HSV : return "hsv";
			case RGB : return "rgb";
			default : throw new IllegalStateException();
		}
	}

	static String getGraduationMethodString(GraduationMethod graduationMethod)
	{
		switch(graduationMethod)
		{
			case CONSTANT : return "const";
			case LOGARITHM : return "log";
			case SQUARE_ROOT : return "sqrt";
			default : throw new IllegalStateException();
		}
	}
}
