/*
 * Builds a line linkage layer from a LineLinkageLayer XML element by reading its attributes and
 * then a fixed run of child elements: visibility, the geometry and linkage table references, two
 * optional point styles, four expression strings and an optional modifier theme list. Table
 * references are resolved through the data source definition set. Modifiers go through the
 * ModifierReader that LayerReader also hands to the feature layer reader. Children must appear in
 * the order read here, because each read call expects its element at the reader's current
 * position.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.mapping.layers.linelinkage.LineLinkageLayer;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.mws.RepositoryResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;

/**
 * This class is to parse xml element to a LineLinkageLayer object.
 *
 */
public final class LineLinkageLayerReader 
{
    /**
     * Turns the GeometryTable and LinkageTable child content into ITable instances.
     */
    private final DataSourceDefinitionSet m_dataSourceDefinitionSet;
    /**
     * Shared with the feature layer reader; used here to parse modifiers against the linkage
     * table.
     */
    private final ModifierReader m_modifierReader; 
   
    /**
     * Constructor.
     * @param modifierReader The modifier reader (for modifier reading)
     * @param dataSourceDefinitionSet The data source definition
     * @see ModifierReader
     * @see DataSourceDefinitionSet
     */
    LineLinkageLayerReader(final ModifierReader modifierReader,
                           final DataSourceDefinitionSet dataSourceDefinitionSet)
    {
        m_modifierReader = modifierReader;
        m_dataSourceDefinitionSet = dataSourceDefinitionSet;
    }
    
    /**
     * Parse a line linkage layer from the xml element.
     * @param reader The xml reader
     * @return A line linkage layer after parsing.
     */
    public final ILineLinkageLayer parseLineLinkageLayer(final IXmlReader reader)
    {
        // parse common layer attributes first.
        final CommonLayerProperties commonLayerProperties = 
            CommonReader.parseCommonLayerAttributes(reader);
        // Both attributes are taken while the reader still sits on the LineLinkageLayer start tag,
        // before readStartElement moves past it.
        final String refId = reader.getAttribute("id");
        final String directionArrowAttr = reader.getAttribute("directionArrowEnabled"); 
        // parse line linkage layer element
        reader.readStartElement("LineLinkageLayer", "http://www.zalberio.com/mxp");
        
        // A missing attribute means arrows off: with no directionArrowEnabled the value is false,
        // otherwise XmlConvert decides from the text.
        final boolean directionArrowOn =
            (directionArrowAttr == null) ? false : XmlConvert.parseBoolean(directionArrowAttr);
            
        final VisibilityProperties visibilityProperties = 
            CommonReader.parseVisibility(reader);
        
        // Unlike the checks around it, this one passes only the local name, with no namespace.
        if(reader.isStartElement("LayerDisplayConditionsSet"))
        {   
        	// layer display conditions are skipped
        	reader.skip();
        }
         
        // get the geometry table
        reader.readStartElement("GeometryTable", "http://www.zalberio.com/mxp");
        // GeometryTable is required: readStartElement above expects it at exactly this position,
        // and the table must precede LinkageTable.
        final ITable geometryTable = m_dataSourceDefinitionSet.parseDataSourceRef(reader);
        reader.readEndElement();
        
        // get the linkage table
        reader.readStartElement("LinkageTable", "http://www.zalberio.com/mxp");
        final ITable linkageTable = m_dataSourceDefinitionSet.parseDataSourceRef(reader);
        reader.readEndElement();
        
        // get source point style
        IStyle sourcePointStyle = null;
        // Both style wrappers are optional, and an empty wrapper leaves the style null, because
        // parseStyle runs only when a child start element follows.
        if(reader.isStartElement("SourcePointStyle", "http://www.zalberio.com/mxp"))
        {     
        	reader.readStartElement("SourcePointStyle", "http://www.zalberio.com/mxp");
        	if (reader.isStartElement())
        		sourcePointStyle = StyleReader.parseStyle(reader,RepositoryResourceResolver.INSTANCE);
        	reader.readEndElement();
        }

        // get destination point style
        IStyle destinationPointStyle = null;
        if(reader.isStartElement("DestinationPointStyle", "http://www.zalberio.com/mxp"))
        {     
        	reader.readStartElement("DestinationPointStyle", "http://www.zalberio.com/mxp");
        	if (reader.isStartElement())
        		destinationPointStyle = StyleReader.parseStyle(reader,RepositoryResourceResolver.INSTANCE);
        	reader.readEndElement();
        }
        
        // parse all expressions 
        final String relationshipExpression = 
            reader.readElementString("RelationshipExpression", "http://www.zalberio.com/mxp");
        // Expressions are read as relationship, metric, source, destination to match the XML, but
        // the constructor takes them as relationship, source, destination, metric; keep both
        // orders in mind when changing either.
        final String metricExpression = 
            reader.readElementString("MetricExpression", "http://www.zalberio.com/mxp");
        final String sourceExpression = 
            reader.readElementString("SourceExpression", "http://www.zalberio.com/mxp");
        final String destinationExpression = 
            reader.readElementString("DestinationExpression", "http://www.zalberio.com/mxp");
        
        final LineLinkageLayer lineLinkageLayer = 
            new LineLinkageLayer(geometryTable,
                                 linkageTable,
                                 sourcePointStyle,
                                 destinationPointStyle,
                                 relationshipExpression,
                                 sourceExpression,
                                 destinationExpression,
                                 metricExpression,
                                 directionArrowOn,
                                 commonLayerProperties.getAlias());
        
        lineLinkageLayer.setDescription(commonLayerProperties.getName());
        if (visibilityProperties != null)
        {
        	lineLinkageLayer.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null)
            {
            	lineLinkageLayer.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }
        
        // Modifiers are parsed against the linkage table, not the geometry table.
        if(reader.isStartElement("FeatureStyleModifierThemeList", "http://www.zalberio.com/mxp"))
        {
        	lineLinkageLayer.getFeatureStyleModifierList().addAll(
               m_modifierReader.parse(reader, linkageTable));
        }

        // Closes the LineLinkageLayer element; it has to come after the optional modifier list so
        // that list is consumed first.
        reader.readEndElement();

        // The value from the id attribute, which may be null; MapLegendReader later matches legend
        // entries against layers through getRefId.
        lineLinkageLayer.setRefId(refId);
        return lineLinkageLayer;
    }
}
