/*
 * Serializes a FeatureLabelSource as a LabelSource element containing its name, visibility, a
 * table reference, the base label properties and then its label themes. The constructor builds one
 * CommonLabelWriter and one LabelModifierWriter around the given XML writer. As a result, base
 * properties and theme properties go through the same label writer and the same style writer, in
 * stream order. Any source that is not a FeatureLabelSource is refused before anything is written.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.FeatureLabelInfoBuilder;
import com.zalberio.midev.mapping.labeling.FeatureLabelSource;
import com.zalberio.midev.mapping.labeling.IFeatureLabelSource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Converts LabelSources into XML using XmlWriter.
 */
public final class LabelSourceWriter implements ILabelSourceWriter
{
   private final IXmlWriter m_xmlWriter;
   private final IDGenerator m_nameGenerator;
    private final CommonWriter m_commonWriter;
   private final CommonLabelWriter m_commonLabelWriter;
    private final ITableWriter m_tableWriter;
    private final LabelModifierWriter m_labelModifierWriter;

    /**
    *
    * @param xmlWriter an XmlWriter
    * @param idGenerator generates unique IDs
    * @param nameGenerator generates unique names
    * @param commonWriter a CommonWriter
    * @param tableWriter a TableWriter
    * @param styleWriter a style writer
    */
   public LabelSourceWriter( final IXmlWriter xmlWriter,
                             final IDGenerator idGenerator,
                             final IDGenerator nameGenerator,
                             final CommonWriter commonWriter,
                             final ITableWriter tableWriter,
                             final IStyleWriter styleWriter )
   {
       m_xmlWriter = xmlWriter;
       m_nameGenerator = nameGenerator;
       m_commonWriter = commonWriter;
       m_tableWriter = tableWriter;
       // This single CommonLabelWriter is handed on to the modifier writer, so themes and base
       // properties are written by the same instance.
       m_commonLabelWriter = new CommonLabelWriter( xmlWriter, m_commonWriter, styleWriter );
       m_labelModifierWriter = new LabelModifierWriter( xmlWriter, idGenerator, m_nameGenerator, m_commonWriter, m_commonLabelWriter );
   }

   /**
    * Serializes the given ILabelSource.
    *
    * @param labelSource - an in-memory LabelSource for conversion to XML.
    */
   @Override
   public void write( final IFeatureLabelSource labelSource )
   {
      // The type check runs before any output, so an unsupported source leaves the stream
      // untouched; a null source throws NullPointerException while the message is being built.
      if ( ! (labelSource instanceof FeatureLabelSource) )
      {
         throw new UnsupportedOperationException( "Unknown ILabelSource: " + labelSource.getClass().getName() );
      }

      m_xmlWriter.writeStartElement( "LabelSource", "http://www.zalberio.com/mxp" );

      // A blank name falls back to the name generator; unlike layers and themes, this element gets
      // no id attribute.
      String name = labelSource.getName();
      if ( name == null || name.length() == 0 )
      {
         name = m_nameGenerator.nextID();
      }
      m_xmlWriter.writeAttributeString( "name", name );
      m_commonWriter.write( labelSource.getVisibilityConstraints(), labelSource.isRenderable() );

      // Child order is fixed: visibility, table reference, base properties, then themes.
      m_tableWriter.writeTableReference( labelSource.getTable() );

      writeLabelProperties( labelSource );

      // Writes nothing when the source has no themes.
      m_labelModifierWriter.writeLabelThemes(  labelSource.getFeatureLabelModifierList() );

      m_xmlWriter.writeEndElement();
   }

    /**
     * Wraps the base properties in BaseLabelProperties and passes along the label expression and
     * the priority expression, both taken from the source's label info builder.
     */
    private void writeLabelProperties( final IFeatureLabelSource featureLabelSource )
   {
      m_xmlWriter.writeStartElement(  "BaseLabelProperties", "http://www.zalberio.com/mxp" );

      // The cast assumes a FeatureLabelInfoBuilder; any other builder type throws
      // ClassCastException.
      final FeatureLabelInfoBuilder featureLabelBuilder = (FeatureLabelInfoBuilder) featureLabelSource.getLabelInfoBuilder();

      m_commonLabelWriter.writeLabelProperties(
            featureLabelSource.getBaseProperties(), featureLabelBuilder.getExpression(), featureLabelBuilder.getPriorityExpression() );

      m_xmlWriter.writeEndElement();
   }
}
