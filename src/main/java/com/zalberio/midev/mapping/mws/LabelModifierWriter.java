/*
 * Writes the label themes attached to a label source as a LabelThemeList element, picking the
 * layout from the runtime class of each modifier. An override theme carries one set of label
 * properties. An individual-value theme writes an expression, one bin per attribute value and an
 * optional catch-all. A range theme writes an expression, one bin per range, and optional blocks
 * that record how the ranges and styles were spread. Each theme element gets a fresh id from one
 * generator, and a name from its description or, when that is blank, from the other generator. Its
 * alias is the collection's id for that modifier. Nested pieces go through CommonWriter and
 * CommonLabelWriter into the shared IXmlWriter.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.range.BiQuantileRangesBuilder;
import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.data.range.SimpleRangesBuilder;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.mapping.labeling.IFeatureLabelModifier;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.labeling.thematics.IndividualValueLabelTheme;
import com.zalberio.midev.mapping.labeling.thematics.LabelStyleOverride;
import com.zalberio.midev.mapping.labeling.thematics.MXTTextLabelPropertiesSpreader;
import com.zalberio.midev.mapping.labeling.thematics.RangeLabelTheme;
import com.zalberio.midev.mapping.thematics.AttributeMap;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.ColorUtilities;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.Iterator;
import java.util.Map;

/**
 * Converts Label Modifiers to an XML format.
 */
public final class LabelModifierWriter
{
   private final IXmlWriter m_writer;
   private final IDGenerator m_idGenerator;
   private final IDGenerator m_nameGenerator;
   private final CommonWriter m_commonWriter;
   private final CommonLabelWriter m_commonLabelWriter;

    /**
     * Package-private; in this code it is built by LabelSourceWriter, which passes a CommonWriter
     * and a CommonLabelWriter already bound to the same IXmlWriter.
     */
    LabelModifierWriter( final IXmlWriter writer,
                         final IDGenerator idGenerator,
                         final IDGenerator nameGenerator,
                         final CommonWriter commonWriter,
                         final CommonLabelWriter commonLabelWriter )
   {
      ArgumentValidator.assertNotNullReference(  "writer", writer );
      ArgumentValidator.assertNotNullReference(  "idGenerator", idGenerator );
      ArgumentValidator.assertNotNullReference(  "nameGenerator", nameGenerator );
      ArgumentValidator.assertNotNullReference(  "commonWriter", commonWriter );
      ArgumentValidator.assertNotNullReference( "commonLabelWriter", commonLabelWriter );

      m_writer = writer;
      m_idGenerator = idGenerator;
       m_nameGenerator = nameGenerator;
       m_commonWriter = commonWriter;
      m_commonLabelWriter = commonLabelWriter;
   }

   /**
     * Writes the given collection of modifiers to the current xml node.
     */
    public void writeLabelThemes( final UniqueIDCollection<IFeatureLabelModifier> modifiers)
   {
      // A null or empty collection writes nothing, not even an empty LabelThemeList.
      if ( modifiers == null || modifiers.isEmpty()  )
         return;

      m_writer.writeStartElement(  "LabelThemeList", "http://www.zalberio.com/mxp" );

      for ( IFeatureLabelModifier modifier : modifiers )
      {
         // The alias is the collection's key for the modifier, not its description; the id
         // attribute is generated separately for each theme.
         final String alias = modifiers.idOf(modifier);
         // Any other modifier type throws UnsupportedOperationException; themes earlier in the
         // iteration have already been written to the stream by then.
         if ( modifier instanceof LabelStyleOverride )
         {
            writeLabelTheme( (LabelStyleOverride) modifier, alias );
         }
         else if ( modifier instanceof IndividualValueLabelTheme )
         {
            writeLabelTheme( (IndividualValueLabelTheme) modifier, alias );
         }
         else if ( modifier instanceof RangeLabelTheme )
         {
            writeLabelTheme( (RangeLabelTheme) modifier, alias );
         }
         else
         {
            throw new UnsupportedOperationException();
         }
      }

      m_writer.writeEndElement();
   }

   /**
    * Writes a LabelOverrideTheme: header attributes, visibility, then a single label-properties
    * block.
    */
   private void writeLabelTheme( final LabelStyleOverride modifier, final String alias )
   {
      m_writer.writeStartElement( "LabelOverrideTheme", "http://www.zalberio.com/mxp" );
      m_writer.writeAttributeString( "id", m_idGenerator.nextID() );
      String name = modifier.getDescription();
      if ( name == null || name.length() == 0 )
      {
         name = m_nameGenerator.nextID();
      }
      m_writer.writeAttributeString(  "name", name );
       m_writer.writeAttributeString(  "alias", alias );
      m_commonWriter.write( modifier.getVisibilityConstraints(), modifier.isRenderable() );

      // Only text properties carry a label expression to pass along; other kinds are written with
      // a null expression, and the priority expression is null in both branches.
      if ( modifier.getLabelProperties() instanceof TextLabelProperties )
      {
         final TextLabelProperties textLabelProperties = (TextLabelProperties) modifier.getLabelProperties();
         m_commonLabelWriter.writeLabelProperties(  modifier.getLabelProperties(), textLabelProperties.getExpression(), null );
      }
      else
      {
         m_commonLabelWriter.writeLabelProperties(  modifier.getLabelProperties(), null, null );
      }

      m_writer.writeEndElement();
   }

   /**
    * Writes a LabelIndividualValueTheme: header, the value expression, the applyStylePart
    * attribute, then a bin set holding one bin per value-to-properties entry plus an optional
    * AllOthersLabelProperties element.
    */
   private void writeLabelTheme( final IndividualValueLabelTheme modifier, final String alias )
   {
      m_writer.writeStartElement( "LabelIndividualValueTheme", "http://www.zalberio.com/mxp" );
      m_writer.writeAttributeString( "id", m_idGenerator.nextID() );
      String name = modifier.getDescription();
      if ( name == null || name.length() == 0 )
      {
         name = m_nameGenerator.nextID();
      }
      m_writer.writeAttributeString( "name", name );
       m_writer.writeAttributeString( "alias", alias );
      m_commonWriter.write( modifier.getVisibilityConstraints(), modifier.isRenderable() );

      m_writer.writeStartElement( "IndividualValueExpression", "http://www.zalberio.com/mxp" );
      m_commonWriter.writeExpression( modifier.getExpression(), null );
      m_writer.writeEndElement();

      m_writer.writeStartElement( "IndividualValueBaseLabelProperties", "http://www.zalberio.com/mxp" );
      m_writer.writeAttributeString( "applyStylePart", ModifierWriterUtilities.getApplyStylePartString(  modifier.getThemeStylePart() ) );
      m_writer.writeEndElement();

      m_writer.writeStartElement( "LabelIndividualValueBinSet", "http://www.zalberio.com/mxp" );

      final AttributeMap<LabelProperties> binMap = modifier.getValueBinMap();
      // Bins follow the AttributeMap's entry iteration order, and each bin pairs a scalar value
      // with its label properties.
      for ( Map.Entry<IAttributeValue, LabelProperties> entry : binMap.entrySet() )
      {
         m_writer.writeStartElement(  "LabelIndividualValueBin", "http://www.zalberio.com/mxp" );
         m_commonWriter.writeScalarValue( entry.getKey() );
          m_commonLabelWriter.writeLabelProperties(  entry.getValue(), null, null );
         m_writer.writeEndElement();
      }

      // AllOthersLabelProperties goes inside the bin set, after the bins, and only when catch-all
      // properties exist.
      if (modifier.getAllOthersLabelProperties() != null)
      {
         m_writer.writeStartElement( "AllOthersLabelProperties", "http://www.zalberio.com/mxp" );
          m_commonLabelWriter.writeLabelProperties( modifier.getAllOthersLabelProperties(), null, null );
         m_writer.writeEndElement();

      }

      // Closes LabelIndividualValueBinSet; the next call closes the theme element.
      m_writer.writeEndElement();

      m_writer.writeEndElement();
   }

   /**
    * Writes a LabelRangeTheme in a fixed section order: header, range expression, base properties,
    * bin set, optional value constraints, then optional style constraints.
    */
   private void writeLabelTheme( final RangeLabelTheme modifier, final String alias )
   {
      m_writer.writeStartElement( "LabelRangeTheme", "http://www.zalberio.com/mxp" );
      m_writer.writeAttributeString( "id", m_idGenerator.nextID() );
      String name = modifier.getDescription();
      if ( name == null || name.length() == 0 )
      {
         name = m_nameGenerator.nextID();
      }
      m_writer.writeAttributeString( "name", name );
       m_writer.writeAttributeString(  "alias", alias );

      m_commonWriter.write( modifier.getVisibilityConstraints(), modifier.isRenderable() );

      m_writer.writeStartElement( "RangeValueExpression", "http://www.zalberio.com/mxp" );
      // The range expression comes from the theme's ranges builder, not from the theme itself.
      m_commonWriter.writeExpression( modifier.getRangesBuilder().getExpression(), null );
      m_writer.writeEndElement();

      m_writer.writeStartElement( "RangeThemeBaseLabelProperties", "http://www.zalberio.com/mxp" );
      m_writer.writeAttributeString( "applyStylePart", ModifierWriterUtilities.getApplyStylePartString(  modifier.getThemeStylePart() ) );
      m_writer.writeEndElement();

      m_writer.writeStartElement( "LabelRangeThemeBinSet", "http://www.zalberio.com/mxp" );

      final RangeBinList<TextLabelProperties> binList = modifier.getRangeLabelBinList();
      // Each bin writes its scalar range, then its style cast to LabelProperties.
      for ( Iterator iterator = binList.iterator(); iterator.hasNext(); )
      {
         final RangeBin<TextLabelProperties> bin = (RangeBin<TextLabelProperties>) iterator.next();

         m_writer.writeStartElement(  "LabelRangeThemeBin", "http://www.zalberio.com/mxp" );
         m_commonWriter.writeScalarRange( bin );
          m_commonLabelWriter.writeLabelProperties(  (LabelProperties) bin.getStyle(), null, null );
         m_writer.writeEndElement();
      }

      if (modifier.getAllOthersLabelProperties() != null)
      {
         m_writer.writeStartElement( "AllOthersLabelProperties", "http://www.zalberio.com/mxp" );
          m_commonLabelWriter.writeLabelProperties( modifier.getAllOthersLabelProperties(), null, null );
         m_writer.writeEndElement();
      }

      m_writer.writeEndElement(); //end label range theme bin set

      final IRangesBuilder rangesBuilder = modifier.getRangesBuilder();
      // Value constraints are written only for builders other than SimpleRangesBuilder; a null or
      // simple builder leaves this block out.
      if ( rangesBuilder != null && ! (rangesBuilder instanceof SimpleRangesBuilder) )
      {
         m_writer.writeStartElement( "RangeThemeBinValueConstraints", "http://www.zalberio.com/mxp" );

         m_writer.writeStartElement( "RangeSpreadMethod", "http://www.zalberio.com/mxp" );
         // allowEmptyRanges is an attribute, and the spread method name is the element's text.
         m_writer.writeAttributeString(  "allowEmptyRanges", XmlConvert.toString( rangesBuilder.allowEmptyRanges() ) );
         m_writer.writeString( ModifierWriterUtilities.getRangeSpreadMethod( rangesBuilder ) );
         m_writer.writeEndElement();

         final String roundByString;
         // A round-by of 0 is written as the word none; any other value, for example 10, is
         // written through XmlConvert as its number string.
         if (rangesBuilder.getRoundBy() == 0)
            roundByString = "none";
         else
            roundByString = XmlConvert.toString( rangesBuilder.getRoundBy() );
         m_writer.writeElementString( "RoundTo" , "http://www.zalberio.com/mxp",  roundByString );

         // Only a bi-quantile builder has a second, quantile expression to record.
         if ( rangesBuilder instanceof BiQuantileRangesBuilder )
         {
            final BiQuantileRangesBuilder biQuantileRangesBuilder = (BiQuantileRangesBuilder) rangesBuilder;

            m_writer.writeStartElement( "QuantileExpression", "http://www.zalberio.com/mxp" );
            m_commonWriter.writeNumericExpressionType( biQuantileRangesBuilder.getQuantileExpression() );
            m_writer.writeEndElement();
         }

         // CustomRangeLimits is emitted only when the utility returns a non-null string.
         final String customRangeLimitsString = ModifierWriterUtilities.getCustomRangeLimits( rangesBuilder );
         if ( customRangeLimitsString != null )
         {
            m_writer.writeElementString( "CustomRangeLimits" , "http://www.zalberio.com/mxp",  customRangeLimitsString );
         }

         m_writer.writeEndElement();
      }

      final MXTTextLabelPropertiesSpreader styleSpreader = modifier.getStyleSpreader();
      // The whole style-constraints block is left out when the theme has no spreader.
      if ( styleSpreader != null )
      {
         m_writer.writeStartElement(  "RangeThemeBinStyleConstraints", "http://www.zalberio.com/mxp" );

         m_writer.writeAttributeString( "spreadMethod", ModifierWriterUtilities.getSpreadMethodString( styleSpreader.getSpreadBy() ) );

         m_writer.writeElementString( "ColorSpreadMethod", "http://www.zalberio.com/mxp",
                                      ModifierWriterUtilities.getColorSpreadMethodString( styleSpreader.getColorSpreadBy() ) );
         // The inflection element is written only for inflected spreads.
         if ( styleSpreader.isInflected() )
         {
            m_writer.writeStartElement( "ColorSpreadInflection", "http://www.zalberio.com/mxp" );
            // The stored index is written plus one, so an inflection index of 0 appears as index 1
            // in the XML.
            m_writer.writeAttributeString(  "index", XmlConvert.toString( styleSpreader.getInflectionIndex() + 1 ) );
            // The inflection color is written as a CSS RGB color string.
            m_writer.writeAttributeString( "color", ColorUtilities.createCssColor( styleSpreader.getInflectionColor(), ColorUtilities.CSSColorType.RGB, false ) );
            m_writer.writeEndElement();
         }

         m_writer.writeElementString( "SizeSpreadMethod", "http://www.zalberio.com/mxp",
                                      ModifierWriterUtilities.getGraduationMethodString( styleSpreader.getSizeSpreadBy() ) );

         m_writer.writeEndElement();
      }

      // Closes LabelRangeTheme.
      m_writer.writeEndElement();
   }

}
