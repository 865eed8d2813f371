package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.mapping.IGraduatedSymbolLayer;
import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.layers.bar.BarChartType;
import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.layers.pie.IPieLayer;
import com.zalberio.midev.mapping.layers.pie.PieChartType;
import com.zalberio.midev.mapping.layers.pie.WedgeRenderDirection;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.ChartEffectType;
import com.zalberio.midev.persistence.gml.GmlGeometryWriter;
import com.zalberio.midev.persistence.gml.SequentialIdWriter;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.Map;

/**
 * A class for writing an {@link IObjectThemeLayer} object to a 
 * {@link IXmlWriter}.
 *
 */
public final class ObjectThemeLayerWriter implements IObjectThemeLayerWriter
{
  //
  // Private variables
  //
    
  /**
   * Default horizontal alignment.
   */
  private static final HorizontalAlignment DEFAULT_HALIGN = HorizontalAlignment.CENTER;
    
  /**
   * Default vertical alignment.
   */
  private static final VerticalAlignment DEFAULT_VALIGN = VerticalAlignment.MIDDLE;
    
  /**
   * Default bar order.
   */
  private static final String BAR_ORDER_DEFAULT = "leftToRight";
    
  /**
   * GML geometry writer that uses sequential IDs.
   */
  private static final GmlGeometryWriter GML_WRITER =
    new GmlGeometryWriter(new SequentialIdWriter());
  
  /**
   * The XML writer.
   */
  private final IXmlWriter m_writer;
    
  /**
   * The ID generator.
   */
  private final IDGenerator m_idGenerator;
    
  /**
   * A name generator for theme names.
   */
  private final IDGenerator m_nameGenerator;
  
  /**
   * A common XML writer for elements that appear in a variety of contexts.
   */
  private final CommonWriter m_commonWriter;
    
  /**
   * The style writer.
   */
  private final IStyleWriter m_styleWriter;
    
  /**
   * The table writer.
   */
  private final ITableWriter m_tableWriter;
    
  //
  // Constructor
  //
    
  /**
   * Create a new object theme layer writer.
   *
   * @param writer the XML writer
   * @param idGenerator the ID generator
   * @param nameGenerator a name generator for layer names
   * @param commonWriter a common XML writer
   * @param styleWriter the style writer
   * @param tableWriter the table writer
   * @throws IllegalArgumentException if any of the arguments are <code>
   * null</code>
   */
  public ObjectThemeLayerWriter(final IXmlWriter writer,
                                final IDGenerator idGenerator,
                                final IDGenerator nameGenerator,
                                final CommonWriter commonWriter,
                                final IStyleWriter styleWriter,
                                final ITableWriter tableWriter)
  {
    // All six collaborators are checked up front, so the write methods never need null checks on
    // the fields.
    ArgumentValidator.assertNotNullReference("writer", writer);
    ArgumentValidator.assertNotNullReference("idGenerator", idGenerator);
    ArgumentValidator.assertNotNullReference("nameGenerator", nameGenerator);
    ArgumentValidator.assertNotNullReference("commonWriter", commonWriter);
    ArgumentValidator.assertNotNullReference("styleWriter", styleWriter);
    ArgumentValidator.assertNotNullReference("tableWriter", tableWriter);
    
    m_writer = writer;
    m_idGenerator = idGenerator;
    m_nameGenerator = nameGenerator;
    m_commonWriter = commonWriter;
    m_styleWriter = styleWriter;
    m_tableWriter = tableWriter;
  }
    
  //
  // IObjectThemeLayerWriter Implementation
  //
    
  /**
   * Write an object theme layer.
   *
   * @param layer the object theme layer
   */
  @Override
  public void write(final IObjectThemeLayer layer)
  {
    // Every theme layer is wrapped in one ObjectThemeLayer element; the theme-specific element
    // written below is nested inside it, so its closing tag must come only after the subtype
    // writer returns.
    m_writer.writeStartElement("ObjectThemeLayer", "http://www.zalberio.com/mxp");
    m_writer.writeAttributeString("id", m_idGenerator.nextID());
        
    // Fall back to a generated name when the layer has no description.
    String name = layer.getDescription();
    // Both a null and an empty description fall back to a generated name. The name attribute is
    // therefore never empty, while the alias is always taken from the layer ID as it stands.
    if (name == null || name.length() == 0)
    {
      name = m_nameGenerator.nextID();
    }    
    m_writer.writeAttributeString("name", name);
    m_writer.writeAttributeString("alias", layer.getLayerId());

    // Write out the common mapping properties.
    m_commonWriter.write(layer.getVisibilityConstraints(),
                         layer.isRenderable());

    // Write out the attached table.
    m_tableWriter.writeTableReference(layer.getTable());

    // Now dispatch to individual serializers based on layer type.
    if (layer instanceof IGraduatedSymbolLayer)
    {
      // The subtype checks run in a fixed order, and the first match wins. A layer that implements
      // none of these interfaces still gets a well-formed ObjectThemeLayer with only the common
      // properties and the table reference.
      writeGraduatedSymbolLayer((IGraduatedSymbolLayer)layer);
    }
    else if (layer instanceof IPieLayer)
    {
      writePieLayer((IPieLayer)layer);
    }
    else if (layer instanceof IBarLayer)
    {
      writeBarLayer((IBarLayer)layer);
    }
    else if (layer instanceof ILineChartLayer)
    {
      writeLineChartLayer((ILineChartLayer)layer);
    }

    // All themes have the same closing tags.
    m_writer.writeEndElement();
  }
    
  /**
   * Write a graduated symbol layer.
   *
   * @param layer the graduated symbol layer
   */
  private void writeGraduatedSymbolLayer(final IGraduatedSymbolLayer layer)
  {
    m_writer.writeStartElement("FeatureGraduatedSymbolTheme", 
                               "http://www.zalberio.com/mxp");
    m_writer.writeAttributeString("id", m_idGenerator.nextID());
    // Graduated symbol themes always use centre/middle alignment, unlike the chart layers, which
    // take their alignment from the layer.
    final HorizontalAlignment halign = DEFAULT_HALIGN;
    final VerticalAlignment valign = DEFAULT_VALIGN;
    m_commonWriter.writeAlignment(halign, valign);
        
    // Write out the base size element.
    m_writer.writeStartElement("SymbolBaseSize",
                               "http://www.zalberio.com/mxp"); 
    m_writer.writeAttributeString("useScale",
                                  XmlConvert.toString(layer.isReferenceScaleEnabled()));
    m_writer.writeElementString("MapScale",
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(layer.getReferenceScale()));
    m_writer.writeElementString("DataValueAtSize",
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(
                                  layer.getValueAtSize()));
    m_writer.writeStartElement("PositiveSymbol",
                               "http://www.zalberio.com/mxp"); 
    m_styleWriter.write(layer.getPositiveSymbol());
    m_writer.writeEndElement();
        
    // NegativeSymbol is written when it is either visible or styled differently from the default.
    // That way a hidden but customised style is still kept, and its visibility goes in the
    // attribute.
    if (layer.isNegativeSymbolVisible() ||
        layer.isNegativeSymbolStyleNonDefault())
    {
      m_writer.writeStartElement("NegativeSymbol",
                                 "http://www.zalberio.com/mxp"); 
      m_writer.writeAttributeString("visible",
                                    XmlConvert.toString(layer.isNegativeSymbolVisible()));
      m_styleWriter.write(layer.getNegativeSymbol());
      m_writer.writeEndElement();
    }
        
    // SymbolGraduation sits inside SymbolBaseSize, so it has to be written before the base size
    // element is closed below.
    m_writer.writeElementString("SymbolGraduation",
                                "http://www.zalberio.com/mxp",
                                ModifierWriterUtilities.getGraduationMethodString(layer.getGraduationMethod()));
    // Close the base size element
    m_writer.writeEndElement();
        
    // Write out the layout element
    m_writer.writeStartElement("SymbolLayout",
                               "http://www.zalberio.com/mxp");
    // SymbolLayout is written with no content; it is opened and closed with nothing in between.
    m_writer.writeEndElement();
    
    // Write the numerical expression element.
    IAttributeValue ignoredValue = null;
    // The ignored value is passed only when ignoring is enabled. Otherwise null is passed, so no
    // ignored value is written with the expression.
    if (layer.isIgnoreEnabled())
    {
      ignoredValue = new AllType(layer.getIgnoredValue());
    }
    m_commonWriter.writeNumericExpression(layer.getValueExpression(),
                                          ignoredValue);
    //write the symbol legend row override element
    writeSymbolLegendRowOverrideSet(layer.getLegendRowOverride());
        
    m_writer.writeEndElement();
  }
  
  /**
   * Write a pie chart layer.
   *
   * @param layer the pie layer
   */
  private void writePieLayer(final IPieLayer layer)
  {
    m_writer.writeStartElement("FeaturePieTheme", "http://www.zalberio.com/mxp");
    m_writer.writeAttributeString("id", m_idGenerator.nextID());
    final HorizontalAlignment halign = layer.getHorizontalAlignment();
    final VerticalAlignment valign = layer.getVerticalAlignment();
    m_commonWriter.writeAlignment(halign, valign);
        
    // Write out base size element.
    m_writer.writeStartElement("PieBaseSize", "http://www.zalberio.com/mxp");
    m_writer.writeAttributeString("useScale",
                                  XmlConvert.toString(layer.isUseScale()));
    m_writer.writeElementString("MapScale", 
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(layer.getMapScale()));
    m_writer.writeElementString("DataValueAtSize",
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(layer.getSumForDiameter()));
    GML_WRITER.writePaperLength(m_writer,
                                layer.getDiameter(),
                                "Diameter");
    m_writer.writeElementString("PieGraduation",
                                "http://www.zalberio.com/mxp",
                                ModifierWriterUtilities.getGraduationMethodString(layer.getGraduationMethod()));
    m_writer.writeEndElement();

    // Write out layout element.
    m_writer.writeStartElement("PieLayout", "http://www.zalberio.com/mxp");
        
    m_writer.writeAttributeString("graduatedSize",
                                  XmlConvert.toString(layer.isGraduated()));
        
    // The pie chart angle.
    final Angle startAngle = new Angle(layer.getStartAngle(),
                                        AngularUnit.DEGREE);
    GML_WRITER.writeAngle(m_writer,
                          startAngle,
                          "PieStartAngle");
        
    // Map the render direction to its string form.
    final String direction = (layer.getWedgeRenderDirection() == WedgeRenderDirection.CLOCKWISE) 
      ? "clockwise" : "counterClockwise";
    m_writer.writeElementString("PieDirection",
                                "http://www.zalberio.com/mxp",
                                direction);
        
    // Any chart type other than FULL is written as half.
    final String area = (layer.getChartType() == PieChartType.FULL) ? "full" : "half";
    m_writer.writeElementString("PieArea",
                                "http://www.zalberio.com/mxp",
                                area);
        
    // If we have a 3D chart we need to output additional tags.
    if (layer.getChartEffectType() == ChartEffectType.AS3D)
    {
      m_writer.writeElementString("ChartEffectType",
                                  "http://www.zalberio.com/mxp",
                                  "as3D");
      m_writer.writeElementString("DepthFactor",
                                  "http://www.zalberio.com/mxp",
                                  XmlConvert.toString(layer.getDepthFactor()));
    }
        
    // Close the layout tag.
    m_writer.writeEndElement();
        
    writeChartSections(layer.getCategoryList(),
                       layer.getLegendRowOverride(),
                       "WedgeDefinitionList", "WedgeDefinition");
        
    // Close the pie layer tag.
    m_writer.writeEndElement();
  }
  
  /**
   * Write a bar layer.
   *
   * @param layer a bar layer
   */
  private void writeBarLayer(final IBarLayer layer)
  {
    // Write the theme element: id, alignment, base size
    m_writer.writeStartElement("FeatureBarTheme",
                               "http://www.zalberio.com/mxp");
    m_writer.writeAttributeString("id", m_idGenerator.nextID());
        
    final HorizontalAlignment halign = layer.getHorizontalAlignment();
    final VerticalAlignment valign = layer.getVerticalAlignment();
    m_commonWriter.writeAlignment(halign, valign);
        
    m_writer.writeStartElement("BarBaseSize",
                               "http://www.zalberio.com/mxp"); 
    m_writer.writeAttributeString("useScale",
                                  XmlConvert.toString(layer.isUseScale()));
    m_writer.writeElementString("MapScale",
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(layer.getMapScale()));
    m_writer.writeElementString("DataValueAtSize",
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(layer.getSumForSize()));
    GML_WRITER.writePaperLength(m_writer,
                                layer.getChartHeight(),
                                "Height");
    GML_WRITER.writePaperLength(m_writer,
                                layer.getChartWidth(),
                                "Width");
    m_writer.writeElementString("BarGraduation",
                                "http://www.zalberio.com/mxp",
                                ModifierWriterUtilities.getGraduationMethodString(layer.getGraduationMethod()));
    m_writer.writeEndElement();
        
    // Write out layout element.
    m_writer.writeStartElement("BarLayout", "http://www.zalberio.com/mxp");
    // Any chart type other than MULTIPLE is written as stacked bars. Side-by-side bars always use
    // the fixed left-to-right order.
    if (layer.getChartType() == BarChartType.MULTIPLE)
    {
      m_writer.writeStartElement("SideBySideBars",
                                 "http://www.zalberio.com/mxp");
            
      m_writer.writeAttributeString("independentSize",
                                    XmlConvert.toString(layer.isIndependentScale()));
      m_writer.writeAttributeString("order", BAR_ORDER_DEFAULT);
      m_writer.writeEndElement();
    }
    else
    {
      m_writer.writeStartElement("StackedBars", "http://www.zalberio.com/mxp"); 
      m_writer.writeAttributeString("graduatedSize",
                                    XmlConvert.toString(layer.isGraduated()));
      m_writer.writeEndElement();
    }
    // Unlike the pie theme, a 3D bar theme writes no DepthFactor.
    if (layer.getChartEffectType() == ChartEffectType.AS3D)
    {
      m_writer.writeElementString("ChartEffectType",
                                  "http://www.zalberio.com/mxp",
                                  "as3D");
    }
    m_writer.writeEndElement();
        
    // BarFrame is left out entirely when there is no border style.
    if (layer.getBorderStyle() != null)
    {
      m_writer.writeStartElement("BarFrame", "http://www.zalberio.com/mxp");
      
      m_styleWriter.write(layer.getBorderStyle());
      // Close bar frame tag.
      m_writer.writeEndElement();
    }
        
    writeChartSections(layer.getCategoryList(),
                       layer.getLegendRowOverride(),
                       "BarDefinitionList", "BarDefinition");

    // Close the bar theme tag.
    m_writer.writeEndElement(); 
  }
  
  /**
   * Write a line chart layer
   * @param layer the line chart layer object
   */
  private void writeLineChartLayer(final ILineChartLayer layer)
  {
    m_writer.writeStartElement("FeatureLineChartTheme", "http://www.zalberio.com/mxp");
    
    m_writer.writeAttributeString("id", m_idGenerator.nextID());
         
    final HorizontalAlignment halign = layer.getHorizontalAlignment();
    final VerticalAlignment valign = layer.getVerticalAlignment();
    m_commonWriter.writeAlignment(halign, valign);
        
    m_writer.writeStartElement("ChartBaseSize", "http://www.zalberio.com/mxp");
    m_writer.writeAttributeString("useScale",
                                  XmlConvert.toString(layer.isUseScale()));
    m_writer.writeElementString("MapScale", 
                                "http://www.zalberio.com/mxp",
                                XmlConvert.toString(layer.getMapScale()));
    GML_WRITER.writePaperLength(m_writer, layer.getChartHeight(), "Height");
    GML_WRITER.writePaperLength(m_writer, layer.getChartWidth(), "Width");
    m_writer.writeEndElement();
    
    m_writer.writeStartElement("ChartLayout", "http://www.zalberio.com/mxp"); 
    // getPlot and getOpacity are dereferenced without a check, so a line chart layer must supply
    // both.
    m_writer.writeAttributeString("visibleOutline",
                                  XmlConvert.toString(layer.getPlot().isOutlineVisible()));
    m_writer.writeAttributeString("opacity",
                                  XmlConvert.toString(layer.getOpacity().floatValue()));
    
    m_styleWriter.write(layer.getPlot().getPlotStyle());
    // Close layout tag.
    m_writer.writeEndElement();
    
    // ChartLine is left out entirely when there is no line style.
    if(layer.getLineStyle() != null)
    {
      m_writer.writeStartElement("ChartLine", "http://www.zalberio.com/mxp"); 
      m_styleWriter.write(layer.getLineStyle());
    
      // Close chart line tag.
      m_writer.writeEndElement();
    }
    
    writeChartSections(layer.getCategoryList(),
                       layer.getLegendRowOverride(),
                       "LineChartDefinitionList", "LineChartDefinition");
        
    // Close the line chart theme tag.
    m_writer.writeEndElement();   
  }
  
  /**
   * Write a list of chart sections.
   *
   * @param sections a list of sections
   * @param legendRowOverrideMap the legend row overrides keyed by section expression
   * @param listElemName the list element name
   * @param sectionElemName the section element name
   */
  @SuppressWarnings("unchecked")
  private void writeChartSections(final CategoryList sections,
                                  final Map<String, LegendRowOverride> legendRowOverrideMap,
                                  final String listElemName,
                                  final String sectionElemName)
  {
    // Write the section list element.
    m_writer.writeStartElement(listElemName, "http://www.zalberio.com/mxp");
        
    // Write all the section elements
    for (Category section : sections)
    {
      // Write the section definition element.
      m_writer.writeStartElement(sectionElemName,
                                 "http://www.zalberio.com/mxp");
      
      // Write an expression element.
      m_commonWriter.writeNumericExpression(section.getExpression(), null);

      // Write the content of the element.
      if (section.getFill() != null)
      {
        // The fill is optional; a section without one writes only its expression and legend
        // override.
        m_styleWriter.write(section.getFill());
      }
      
      m_commonWriter.write(legendRowOverrideMap.get(section.getExpression()));

      // Close the section definition tag.
      m_writer.writeEndElement();
    }
    // Close the section list tag.
    m_writer.writeEndElement();
  }
  
  /**
   * Writes the tags for the symbol legend row overrides of graduated symbol layer
   * @param legendRowOverrides the legend overrides specified by user
   */
  private void writeSymbolLegendRowOverrideSet(final Map<Integer, LegendRowOverride> legendRowOverrides)
  {
    // The whole set element is left out when there are no overrides, rather than writing an empty
    // one.
    if (!legendRowOverrides.isEmpty())
    {
      m_writer.writeStartElement("SymbolLegendRowOverrideSet", "http://www.zalberio.com/mxp");
      
      // Rows are written in the map's own iteration order. Each entry carries its row number as an
      // attribute, so the output order does not identify the row.
      for (Map.Entry<Integer, LegendRowOverride> entry : legendRowOverrides.entrySet())
      {
        final Integer row = entry.getKey();
        final LegendRowOverride legendRowOverride = entry.getValue();

        m_writer.writeStartElement("SymbolLegendRowOverride", "http://www.zalberio.com/mxp");
        m_writer.writeAttributeString("visible", String.valueOf(legendRowOverride.isVisible()));
        m_writer.writeAttributeString("row", String.valueOf(row));
        final String desc = legendRowOverride.getDescription();
        // The Text child is written only when there is a description; an empty but non-null
        // description still produces the element.
        if (desc != null)
        {
          m_writer.writeElementString("Text", "http://www.zalberio.com/mxp", desc);
        }

        m_writer.writeEndElement();
      }
      
      m_writer.writeEndElement();
    }
  }
}
