/*
 * Writes a collection of feature style modifiers as XML under one list element in the MXP
 * namespace, sending each modifier to a method for its concrete theme type. Each theme method
 * opens its element, writes a fresh id, a name (the description, or a generated name when it is
 * empty) and the collection's id for the modifier as alias, then visibility through CommonWriter,
 * then its own children, and closes the element. All methods share the one IXmlWriter, so each
 * writeStartElement must be matched by a writeEndElement in the same method or the nesting of
 * later output shifts. Styles and expressions go to IStyleWriter and CommonWriter, and enum and
 * builder names are turned into strings by ModifierWriterUtilities.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.range.BiQuantileRangesBuilder;
import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.data.range.SimpleRangesBuilder;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.AllOthers;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.mapping.thematics.DotDensityTheme;
import com.zalberio.midev.mapping.thematics.FeatureStyleOverride;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.mapping.thematics.IStyleSpreader;
import com.zalberio.midev.mapping.thematics.IndividualValueTheme;
import com.zalberio.midev.mapping.thematics.MXTStyleSpreader;
import com.zalberio.midev.mapping.thematics.RangeTheme;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.ColorUtilities;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes to MWS all the modifiers in a modifier list
 * held by the Styler
 */
final class ModifierWriter
{
	private static final String MXP_NS_STR = "http://www.zalberio.com/mxp";

	private final IXmlWriter m_writer;
	/**
	 * Every theme element takes one value from this generator for its id attribute, whether or not
	 * it has a description.
	 */
	private final IDGenerator m_idGenerator;
	/**
	 * Used only when a theme's description is null or empty, so named themes consume no values
	 * from it.
	 */
	private final IDGenerator m_nameGenerator;
	private final IStyleWriter m_styleWriter;
	private final CommonWriter m_commonWriter;

	/**
	 * All five collaborators are checked before any field is assigned, so a null argument throws
	 * before the writer is built.
	 */
	ModifierWriter(IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator, CommonWriter commonWriter, IStyleWriter styleWriter)
	{
		ArgumentValidator.assertNotNullReference("writer", writer);
		ArgumentValidator.assertNotNullReference("idGenerator", idGenerator);
		ArgumentValidator.assertNotNullReference("nameGenerator", nameGenerator);
		ArgumentValidator.assertNotNullReference("styleWriter", styleWriter);
		ArgumentValidator.assertNotNullReference("commonWriter", commonWriter);

		m_writer = writer;
		m_idGenerator = idGenerator;
		m_nameGenerator = nameGenerator;
		m_styleWriter = styleWriter;
		m_commonWriter = commonWriter;
	}

	void writeFeatureTheme(UniqueIDCollection<IFeatureStyleModifier> modifiers)
	{
		// A null or empty collection writes nothing at all, not even an empty list element.
		if(modifiers != null && !modifiers.isEmpty())
		{
			m_writer.writeStartElement("FeatureStyleModifierThemeList", MXP_NS_STR);
			for(IFeatureStyleModifier modifier : modifiers)
			{
				// The alias is the id the collection holds for this modifier, independent of the
				// generated id attribute written by each theme method.
				String alias = modifiers.idOf(modifier);

				if(modifier instanceof FeatureStyleOverride)
				{
					writeFeatureStyleOverride((FeatureStyleOverride)modifier, alias);
				}
				else if(modifier instanceof IndividualValueTheme)
				{
					writeIndividualValueTheme((IndividualValueTheme)modifier, alias);
				}
				else if(modifier instanceof RangeTheme)
				{
					writeRangeTheme((RangeTheme)modifier, alias);
				}
				else if (modifier instanceof DotDensityTheme)
				{
					writeDotDensityTheme((DotDensityTheme) modifier, alias);
				}
				else
				{
					// Any modifier type other than the four handled above throws
					// UnsupportedOperationException; by then the list start element has already
					// been written.
					throw new UnsupportedOperationException();
				}
			}
			m_writer.writeEndElement();
		}
	}

	private void writeFeatureStyleOverride(FeatureStyleOverride featureStyleOverride, String alias)
	{
		m_writer.writeStartElement("FeatureStyleOverrideTheme", MXP_NS_STR);

		m_writer.writeAttributeString("id", m_idGenerator.nextID());
		String name = featureStyleOverride.getDescription();
		// A null or zero-length description falls back to the next value from the name generator,
		// so a theme described as "" still gets a non-empty name.
		if(name == null || name.length() == 0)
		{
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString("name", name);
		m_writer.writeAttributeString("alias", alias);
		// Only override themes carry the mergeStyle attribute.
		m_writer.writeAttributeString("mergeStyle", XmlConvert.toString(featureStyleOverride.mergeStyle()));
		// Visibility is written before the style, so the child order is visibility constraints,
		// then the style.
		m_commonWriter.write(featureStyleOverride.getVisibilityConstraints(), featureStyleOverride.isRenderable());
		m_styleWriter.write(featureStyleOverride.getStyle());

		m_writer.writeEndElement();
	}

	private void writeIndividualValueTheme(IndividualValueTheme individualValueTheme, String alias)
	{
		m_writer.writeStartElement("FeatureStyleIndividualValueTheme", MXP_NS_STR);

		m_writer.writeAttributeString("id", m_idGenerator.nextID());
		String name = individualValueTheme.getDescription();
		if(name == null || name.length() == 0)
		{
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString("name", name);
		m_writer.writeAttributeString("alias", alias);
		m_commonWriter.write(individualValueTheme.getVisibilityConstraints(), individualValueTheme.isRenderable());

		m_writer.writeStartElement("IndividualValueExpression", MXP_NS_STR);
		// The expression element holds the bin map factory's expression string together with the
		// theme's allowEmptyString flag.
		m_commonWriter.writeExpression(
				individualValueTheme.getBinMapFactory().getExpressionString(),
				individualValueTheme.allowEmptyString()
		);
		m_writer.writeEndElement();

		// The base style element is written only when a style part is set, and for this theme it
		// carries just the applyStylePart attribute with no style inside.
		if(individualValueTheme.getThemeStylePart() != null)
		{
			m_writer.writeStartElement("IndividualValueBaseStyle", MXP_NS_STR);
			m_writer.writeAttributeString("applyStylePart", ModifierWriterUtilities.getApplyStylePartString(individualValueTheme.getThemeStylePart()));
			m_writer.writeEndElement();
		}

		m_writer.writeStartElement("IndividualValueBinSet", MXP_NS_STR);
		
		// bins
		AttributeMap<IStyle> binMap = individualValueTheme.getValueBinMap();
		// Legend overrides are looked up with the same attribute value keys as the bins; a bin
		// with no override gets null from get, and that null is passed on unchanged.
		Map<IAttributeValue, LegendRowOverride> legendRowOverrideMap = individualValueTheme.getLegendRowOverride();
		for (Map.Entry<IAttributeValue, IStyle> entry : binMap.entrySet())
		{
			m_writer.writeStartElement("IndividualValueBin", MXP_NS_STR);
			m_commonWriter.writeScalarValue(entry.getKey());
			m_styleWriter.write(entry.getValue());
			m_commonWriter.write(legendRowOverrideMap.get(entry.getKey()));
			m_writer.writeEndElement();
		}
		// The AllOthers entry goes inside the bin set, after every individual bin.
		if (individualValueTheme.getAllOthers() != null)
		{
			writeAllOthers(individualValueTheme.getAllOthers());
		}
		// The first end element closes the bin set and the second closes the theme element.
		m_writer.writeEndElement();
		m_writer.writeEndElement();
	}

	private void writeAllOthers(AllOthers allOthers)
	{
		m_writer.writeStartElement("AllOthersStyle", MXP_NS_STR);
		m_styleWriter.write(allOthers.getStyle());
		// Unlike the bins, the AllOthers legend override is passed on only when it is non-null.
		if (allOthers.getLegendRowOverride() != null)
		{
			m_commonWriter.write(allOthers.getLegendRowOverride());
		}
		m_writer.writeEndElement();
	}

	void writeRangeTheme(RangeTheme rangeTheme, String alias)
	{
		m_writer.writeStartElement("FeatureStyleRangeTheme", MXP_NS_STR);
		m_writer.writeAttributeString("id", m_idGenerator.nextID());
		String name = rangeTheme.getDescription();
		if(name == null || name.length() == 0)
		{
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString("name", name);
		m_writer.writeAttributeString("alias", alias);
		m_commonWriter.write(rangeTheme.getVisibilityConstraints(), rangeTheme.isRenderable());
		m_writer.writeStartElement("RangeValueExpression", MXP_NS_STR);
		m_commonWriter.writeExpression(rangeTheme.getRangesBuilder().getExpression(), null);
		m_writer.writeEndElement();
		if(rangeTheme.getThemeStylePart() != null)
		{
			m_writer.writeStartElement("RangeThemeBaseStyle", MXP_NS_STR);
			m_writer.writeAttributeString("applyStylePart", ModifierWriterUtilities.getApplyStylePartString(rangeTheme.getThemeStylePart()));
			// Requires the style spreader to be an MXTStyleSpreader whenever a style part is set;
			// any other spreader type fails this cast with ClassCastException.
			m_styleWriter.write(((MXTStyleSpreader) rangeTheme.getStyleSpreader()).getModelStyle());
			m_writer.writeEndElement();
		}
//		Write Ranges
		m_writer.writeStartElement("RangeThemeBinSet", MXP_NS_STR);
		RangeBinList<IStyle> binList = rangeTheme.getRangeStyleBinList();
		Map<Range, LegendRowOverride> legendRowOverrideMap = rangeTheme.getLegendRowOverride();
		for(RangeBin<IStyle> bin : binList)
		{
			m_writer.writeStartElement("RangeThemeBin", MXP_NS_STR);
			// The visible attribute is written only as "false", so a visible bin is marked by its
			// absence.
			if (!bin.isVisible())
			{
				m_writer.writeAttributeString("visible", "false");
			}

			m_commonWriter.writeScalarRange(bin);
			m_styleWriter.write(bin.getStyle());
			// The override lookup uses a new Range built from the bin's lower and upper bounds
			// rather than the bin itself.
			m_commonWriter.write(legendRowOverrideMap.get(new Range(bin.getLowerBound(), bin.getUpperBound())));
			m_writer.writeEndElement();
		}
		if (rangeTheme.getAllOthers() != null)
		{
			writeAllOthers(rangeTheme.getAllOthers());
		}
		m_writer.writeEndElement();
//		Write Ranges builder
		IRangesBuilder rangesBuilder = rangeTheme.getRangesBuilder();
		// Bins from a SimpleRangesBuilder get no value constraints element.
		if(rangesBuilder != null && !(rangesBuilder instanceof SimpleRangesBuilder))
		{
			m_writer.writeStartElement("RangeThemeBinValueConstraints", MXP_NS_STR);
			m_writer.writeStartElement("RangeSpreadMethod", MXP_NS_STR);
			m_writer.writeAttributeString("allowEmptyRanges", XmlConvert.toString(rangesBuilder.allowEmptyRanges()));
			// getRangeSpreadMethod throws UnsupportedOperationException for builder types it does
			// not recognise.
			m_writer.writeString(ModifierWriterUtilities.getRangeSpreadMethod(rangesBuilder));
			m_writer.writeEndElement();

			// A roundBy of exactly 0.0 is written as "none"; any other value, such as 10.0, is
			// written through XmlConvert.
			String roundByString = rangesBuilder.getRoundBy() == 0.0 ? "none" : XmlConvert.toString(rangesBuilder.getRoundBy());
			m_writer.writeElementString("RoundTo", MXP_NS_STR, roundByString);

			if(rangesBuilder instanceof BiQuantileRangesBuilder)
			{
				BiQuantileRangesBuilder biQuantileRangesBuilder = (BiQuantileRangesBuilder)rangesBuilder;
				m_writer.writeStartElement("QuantileExpression", MXP_NS_STR);
				m_commonWriter.writeNumericExpressionType(biQuantileRangesBuilder.getQuantileExpression());
				m_writer.writeEndElement();
			}

			// The CustomRangeLimits element is left out when neither custom bound is set, which is
			// signalled by a null return.
			String customRangeLimitsString = ModifierWriterUtilities.getCustomRangeLimits(rangesBuilder);
			if(customRangeLimitsString != null)
			{
				m_writer.writeElementString("CustomRangeLimits", MXP_NS_STR, customRangeLimitsString);
			}
			m_writer.writeEndElement();
		}
//		Styling
		IStyleSpreader styleSpreader = rangeTheme.getStyleSpreader();
		// Style constraints are written only for an MXTStyleSpreader; other spreaders produce no
		// constraints element.
		if (styleSpreader != null && styleSpreader instanceof MXTStyleSpreader)
		{
			MXTStyleSpreader mxtStyleSpreader = (MXTStyleSpreader)styleSpreader;
			m_writer.writeStartElement("RangeThemeBinStyleConstraints", MXP_NS_STR);
			m_writer.writeAttributeString("spreadMethod", ModifierWriterUtilities.getSpreadMethodString(mxtStyleSpreader.getSpreadBy()));
			m_writer.writeElementString("ColorSpreadMethod", MXP_NS_STR, ModifierWriterUtilities.getColorSpreadMethodString(mxtStyleSpreader.getColorSpreadBy()));
			if (mxtStyleSpreader.isInflected())
			{
				m_writer.writeStartElement("ColorSpreadInflection", MXP_NS_STR);
				// The inflection index is written one-based, so an internal index of 2 is written
				// as "3".
				m_writer.writeAttributeString("index", XmlConvert.toString(mxtStyleSpreader.getInflectionIndex() + 1));
				m_writer.writeAttributeString("color", ColorUtilities.createCssColor(mxtStyleSpreader.getInflectionColor(), ColorUtilities.CSSColorType.RGB, false));
				m_writer.writeEndElement();
			}
			m_writer.writeElementString("SizeSpreadMethod", MXP_NS_STR, ModifierWriterUtilities.getGraduationMethodString(mxtStyleSpreader.getSizeSpreadBy()));
			m_writer.writeEndElement();
		}
		// Closes the FeatureStyleRangeTheme element opened at the start of this method.
		m_writer.writeEndElement();
	}

	void writeDotDensityTheme(DotDensityTheme ddt, String alias)
	{
		m_writer.writeStartElement("FeatureStyleDensityTheme", MXP_NS_STR);
		m_writer.writeAttributeString("id", m_idGenerator.nextID());
		String name = ddt.getDescription();
		if(name == null || name.length() == 0)
		{
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString("name", name);
		m_writer.writeAttributeString("alias", alias);
		m_commonWriter.write(ddt.getVisibilityConstraints(), ddt.isRenderable());
		m_writer.writeStartElement("DensityValueExpression", MXP_NS_STR);
		m_commonWriter.writeNumericExpression(ddt.getExpression(), null);
		m_writer.writeEndElement();
		// ValuePerDot is formatted with String.valueOf rather than XmlConvert.
		m_writer.writeElementString("ValuePerDot", MXP_NS_STR, String.valueOf(ddt.getValuePerDot()));
		m_writer.writeStartElement("DotStyle", MXP_NS_STR);
		m_styleWriter.write(ddt.getPointStyle());
		m_writer.writeEndElement();
		// write the legend row override
		m_commonWriter.write(ddt.getLegendRowOverride().get(ddt.getPointStyle()));
		m_writer.writeEndElement();
	}
}
