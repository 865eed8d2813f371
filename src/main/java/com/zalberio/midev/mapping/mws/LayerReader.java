package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.GroupLayer;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.utils.RepositoryUtilities;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.read.IXmlReader;

import java.io.File;

/**
 * This class is used to parse xml elements for all layer types to mapping layers.
 * More specifically, it parses NamedLayerRef, FeatureLayer, LabelLayer, ObjectThemeLayer,
 * LineLinkageLayer, LayerGroup, and GraticuleLayer.
 *
 */
public final class LayerReader 
{
    // label layer reader
    private final LabelLayerReader m_labelLayerReader;
    // object theme layer reader
    private final ObjectThemeLayerReader m_objectThemeLayerReader;
    // feature layer reader
    private final FeatureLayerReader m_featureLayerReader;
    // line linkage layer reader
    private final LineLinkageLayerReader m_lineLinkageLayerReader;
    // the table depot
    private final TableDepot m_tableDepot;
    
    /**
     * Constructor. All dependent readers are created here.
     * @param workingDir The working directory
     * @param tableDepot The table depot
     * @param dataSourceDefinitionSet The data source definition
     */
    public LayerReader(final File workingDir,
                       final TableDepot tableDepot,
                       final DataSourceDefinitionSet dataSourceDefinitionSet) 
    {
        // The label layer reader gets the working directory and table depot; the other readers
        // only get the data source definitions.
        m_labelLayerReader = new LabelLayerReader(workingDir, tableDepot, dataSourceDefinitionSet);
        m_objectThemeLayerReader = new ObjectThemeLayerReader(dataSourceDefinitionSet);
      
        // modifier reader is used by line linkage layer and feature layer but not label layer
        // so create it here and pass already initialized instance to other layer reader.
        final ModifierReader modifierReader = new ModifierReader();
        // Both readers share one ModifierReader instance, so any state it holds is shared between
        // feature and line linkage parsing.
        m_featureLayerReader = new FeatureLayerReader(modifierReader, dataSourceDefinitionSet);
        m_lineLinkageLayerReader = new LineLinkageLayerReader(modifierReader,
                                                              dataSourceDefinitionSet);
        m_tableDepot = tableDepot;
    }
   
    /**
     * Parse a mapping layer from the xml element.
     * @param xmlReader The xml reader
     * @param aliasGenerator The layer alias name generator
     * @return A mapping layer or any of: 
     *             1. IFeatureLayer 
     *             2. IObjectThemeLayer 
     *             3. ILineLinkageLayer 
     *             4. LabelLayer
     *         The underlying dynamic type depends on the xml element parsed.
     * @see IFeatureLayer
     * @see IObjectThemeLayer
     * @see ILineLinkageLayer
     * @see LabelLayer
     */
    public ILayer parseLayer(final IXmlReader xmlReader,
                             final IDGenerator aliasGenerator)
    {
        // Stays null only for a skipped GraticuleLayer, so callers must accept a null layer.
        ILayer result = null;
        if (xmlReader.isStartElement("NamedLayerRef", "http://www.zalberio.com/mxp")) 
        {
            // No session is passed, so the resource is fetched through the depot-only lookup.
            result = parseNamedLayer(xmlReader, null);
            // The repository id gets a generated suffix so the same named layer referenced twice
            // does not produce duplicate layer ids; with no generator the id is kept unchanged.
            result.setLayerId(getAliasName(result, aliasGenerator));
        }
        else if (xmlReader.isStartElement("FeatureLayer", "http://www.zalberio.com/mxp")) 
        {
            result = parseFeatureLayer(xmlReader);
        }
        else if (xmlReader.isStartElement("LineLinkageLayer", "http://www.zalberio.com/mxp")) 
        {
            result = parseLineLinkageLayer(xmlReader);
        }
        else if (xmlReader.isStartElement("LabelLayer", "http://www.zalberio.com/mxp")) 
        {
            result = m_labelLayerReader.parseLabelLayer(xmlReader);
        }
        else if (xmlReader.isStartElement("ObjectThemeLayer", "http://www.zalberio.com/mxp")) 
        {
            result = parseObjectThemeLayer(xmlReader);
        }
        else if (xmlReader.isStartElement("LayerGroup", "http://www.zalberio.com/mxp")) 
        {
            result = parseLayerGroup(xmlReader);
        }
        else if (xmlReader.isStartElement("GraticuleLayer", "http://www.zalberio.com/mxp")) 
        {
            // graticule layers are skipped
            xmlReader.skip();
        }
        else
        {
            // Any other element stops the whole parse rather than being skipped, because the
            // reader could not know where that element ends.
            throw new PersistenceException("UnsupportedLayerType", xmlReader.getLocalName());        
        }
        return result;
    }
    
    /**
     * To get alias name for a layer.
     * @param result The layer the alias name is for
     * @param aliasGenerator The layer alias name generator
     * @return The alias name, which build from the layer id and an additional id 
     *         from the alias generator.
     * @see com.zalberio.midev.mapping.ILayer#getLayerId()
     */
    private String getAliasName(final ILayer result,
                                final IDGenerator aliasGenerator)
    {
        // Example: id "roads" with a generator returning "groupLayerAlias1" gives
        // "roadsgroupLayerAlias1"; a null generator appends nothing.
        return result.getLayerId()
               + ((aliasGenerator != null) ? aliasGenerator.nextID() : "");
    }
        
    /**
     * Parse the <LayerGroup> element.
     * @param xmlReader The xml reader
     * @return A GroupLayer after parsing.
     * @see GroupLayer
     */
    public ILayer parseLayerGroup(final IXmlReader xmlReader)
    {
        // parse common layer attributes first.
        final CommonLayerProperties commonLayerProperties = 
            CommonReader.parseCommonLayerAttributes(xmlReader);
        
        // parse LayerGroup element
        xmlReader.readStartElement("LayerGroup", "http://www.zalberio.com/mxp");
        
        // parse visibility.
        final VisibilityProperties visibilityProperties =
            CommonReader.parseVisibility(xmlReader);            

        // The group's layer id comes from the alias attribute and its description from the name
        // attribute.
        final GroupLayer layerGroup =
            new GroupLayer(commonLayerProperties.getAlias());
        layerGroup.setDescription(commonLayerProperties.getName());
        // Overrides must be skipped here, before LayerList, since elements are read strictly in
        // document order.
        if (xmlReader.isStartElement("LayerGroupOverrides", "http://www.zalberio.com/mxp")) 
        {
            xmlReader.skip();
        }
        
        // Null means no visibility element was present, so the group keeps its default renderable
        // state.
        if (visibilityProperties != null)
        {
            layerGroup.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null)
            {
                layerGroup.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }

        // A group without LayerList is valid and yields an empty GroupLayer.
        if (xmlReader.isStartElement("LayerList", "http://www.zalberio.com/mxp")) 
        {
            xmlReader.readStartElement("LayerList", "http://www.zalberio.com/mxp");
            // layers inside the group need to be renamed as well
            final IDGenerator aliasGenerator =
                new IDGenerator("groupLayerAlias");

            // Each child layer must consume its whole element, or this loop would see the same
            // start element again and never end.
            while (xmlReader.isStartElement()) 
            {
                final ILayer baseLayer = parseLayer(xmlReader, aliasGenerator);
                // Null children come from skipped graticule layers and are left out of the group.
                if (baseLayer != null) 
                {
                    layerGroup.add(baseLayer);
                }
            }
            // Closes LayerList; the read after the if closes LayerGroup itself.
            xmlReader.readEndElement();
        }
        xmlReader.readEndElement();
                
        return layerGroup;
    }
    
    /**
     * Parse a named layer which may have come from the repository.
     * The given or returned resource has to be of ILayer.
     * @param xmlReader The xml reader
     * @param session The repository session
     * @return A layer retrieved from repository
     */
    private ILayer parseNamedLayer(final IXmlReader xmlReader,
                                   final Session session)
   {
       // The attribute is read before the start element is consumed, while the reader is still on
       // that element.
       final String resourceId = xmlReader.getAttribute("resourceID");
       
       // Fails early on a missing or empty id instead of asking the repository for it.
       ArgumentValidator.assertNotEmptyString("resourceID", resourceId);
       
       xmlReader.readStartElement("NamedLayerRef", "http://www.zalberio.com/mxp");
       final ILayer result;
       if (session == null) 
       {
           // The cast fails with ClassCastException if the resource is not a layer.
           result = (ILayer)RepositoryUtilities.getResource(resourceId, m_tableDepot);
       }
       else 
       {
           result = (ILayer)RepositoryUtilities.getResource(session, resourceId, m_tableDepot);
       }
       xmlReader.readEndElement();
       return result;
   }
    
    /**
     * Parse a named table which may have come from the repository.
     * @param reader The xml reader
     * @param tableDepot The table depot
     * @return The table retrieved from repository
     */
    public static ITable parseNamedTable(final IXmlReader reader,
                                         final TableDepot tableDepot) 
    {
        // Read before readElementString moves the reader past the element.
        final String refID = reader.getAttribute("resourceID");
        reader.readElementString();
        // Fails with ClassCastException if the resource is not a table.
        return (ITable)RepositoryUtilities.getResource(refID, tableDepot);
    }
    
    /**
     * Parse a feature layer.
     * @param reader The xml reader
     * @return The layer after parsing.
     */
    public IFeatureLayer parseFeatureLayer(final IXmlReader reader) 
    {
        return m_featureLayerReader.parseFeatureLayer(reader);
    }
      
    /**
     * Parse the line linkage layer element.
     * @param reader The xml reader
     * @return The layer after parsing.
     */
    public ILineLinkageLayer parseLineLinkageLayer(final IXmlReader reader)
    {
        return m_lineLinkageLayerReader.parseLineLinkageLayer(reader);
    }
     
    /**
     * Parse the object theme layer element.
     * @param reader The xml reader
     * @return The layer after parsing.
     */
    public IObjectThemeLayer parseObjectThemeLayer(final IXmlReader reader) 
    {
        return m_objectThemeLayerReader.parseObjectThemeLayer(reader);
    }
}
