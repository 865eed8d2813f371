/*
 * Reads an MXP GML feature collection from an XML reader one feature at a time. The constructor
 * eagerly parses everything before the first Feature: the attribute definitions, the default
 * styles, the key definition, the description, the names and the envelope. It turns these into a
 * GmlFeatureCollectionMetadata and a single feature object. Each next() call nulls that same
 * feature and refills it from the next Feature element, so values from an earlier call are
 * overwritten. hasNext() reports a lookahead that is set after each read. dispose() skips the
 * remaining input down to the collection's level, and next() after dispose() throws.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.Feature;
import com.zalberio.midev.feature.impl.TransientFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.IResourceResolver;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public final class MIGmlFeatureIterator implements IGmlFeatureIterator 
{
    /**
     * Shared cursor: the constructor, next() and dispose() all move this reader forward, so
     * nothing else should read from it while the iterator is in use.
     */
    private IXmlReader m_xmlReader = null;

    /**
     * The one feature instance handed out by every next() call; readFeature() nulls it and refills
     * it in place.
     */
    private IFeature m_feature = null;

    private AttributeDefinitionCollection m_attrList;

    private boolean m_isDisposed = false;

    /**
     * Lookahead flag, true only when the reader sits on a Feature start element after the last
     * header or feature read.
     */
    private boolean m_hasNext = false;

    /**
     * Filled from the required boundedBy element and passed into the metadata.
     */
    protected Envelope m_env = null;

    protected Set<String> m_nameSet = new HashSet<String>();

    protected String m_description = null;

    private GmlFeatureCollectionMetadata m_metadata = null;

    /**
     * Reader depth at the FeatureCollection start element; dispose() skips subtrees until the
     * depth is back at this level.
     */
    private int m_depth;

    /**
     * Stays null unless a KeyDefinition element with a refs attribute is present.
     */
    private PrimaryKeyMetadata m_primaryKeyMetadata;

    /**
     * Maps each GeometryAttributeDefinition's id attribute to its current definition, so
     * DefaultAttributeStyle ref values can find the definition to restyle.
     */
    private HashMap<String, IGeometryAttributeDefinition> m_geomAttrMap = new HashMap<String, IGeometryAttributeDefinition>();

    private GmlGeometryReader m_gmlGeometryReader = new GmlGeometryReader();

    private IResourceResolver m_resolver;
    
  //-----------------------------------------------------------------------

    /**
     * Constructs an instance to iterate GML features from an XML reader.
     * 
     * @param xmlReader The XML reader that provides XML element and attribute 
     * data.
     * @param resolver Used to look up internal references for MXP style 
     * styling, or <tt>null</tt> if no resolver is available.
     */
    public MIGmlFeatureIterator(IXmlReader xmlReader, IResourceResolver resolver)
    {
        this(xmlReader, resolver, true);
    }

    /**
     * Constructs an instance, choosing whether the returned feature is transient.
     * 
     * @param isTransientFeature if <tt>true</tt> then the feature should be a
     * <tt>TransientFeature</tt>, otherwise it should be a <tt>Feature</tt>
     */
    public MIGmlFeatureIterator(IXmlReader xmlReader, IResourceResolver resolver, boolean isTransientFeature)
    {
        // The reader and resolver must be set before readFeatureCollection, which uses both.
        m_xmlReader = xmlReader;
        m_resolver = resolver;
        try
        {
            // Parses the whole header up front so the metadata exists before any next() call; a
            // malformed header surfaces as GmlRuntimeException from the constructor.
            this.readFeatureCollection();
        }
        catch (XmlReaderException ex)
        {
            throw new GmlRuntimeException(
                "Failed to read feature from an xml reader.",
                ex);
        }
        // Built only after parsing so it captures everything readFeatureCollection filled in;
        // m_description stays null when absent and m_nameSet may be empty.
        m_metadata = new GmlFeatureCollectionMetadata(
            m_attrList,
            m_nameSet,
            m_description,
            m_env,
            m_primaryKeyMetadata);
        
        // Either way the Feature is built from the same metadata, and the flag only chooses
        // whether it is wrapped in a TransientFeature.
        m_feature = isTransientFeature 
            ? (IFeature) new TransientFeature(new Feature(m_metadata)) 
            : new Feature(m_metadata);
    }

    /**
     * @see com.zalberio.midev.feature.IFeatureIterator#next()
     */
    @Override
    public IFeature next()
    {
        // next() after dispose() throws rather than reading further.
        checkDisposed();

        // read feature, moving to next feature
        try
        {
            // If no Feature start element is at the reader, readFeature only nulls the attributes,
            // so the returned feature is all-null and hasNext() stays false.
            this.readFeature();
        }
        catch (XmlReaderException ex)
        {
            throw new GmlRuntimeException(
                "Failed to read feature from an xml reader.",
                ex);
        }
        // return the read feature
        return m_feature;
    }

    /**
     * @see com.zalberio.midev.feature.IFeatureIterator#dispose()
     */
    @Override
    public void dispose()
    {
        // idempotent dispose
        if (this.isDisposed())
        {
            return;
        }

        // Skips whole subtrees while the reader is deeper than the FeatureCollection level
        // recorded in m_depth.
        try
        {
            // consume all input
            while (m_xmlReader.getDepth() > m_depth)
            {
                 m_xmlReader.skip();
            }
        }
        catch (XmlReaderException ex)
        {
            throw new GmlRuntimeException(
                "Failed to read feature from an xml reader.",
                ex);
        }
        // Set only after the skip loop succeeds, so a read failure leaves the iterator undisposed
        // and dispose() can be called again.
        m_isDisposed = true;
    }

    public boolean isDisposed()
    {
        return m_isDisposed;
    }

    public boolean isTransient()
    {
        // results of reading GML are transient by their very nature
        return true;
    }

    /**
     * @see com.zalberio.midev.persistence.gml.IGmlFeatureIterator#hasNext()
     */
    @Override
    public boolean hasNext()
    {
        // Returns the lookahead computed by the last read; it does not touch the reader.
        return m_hasNext;
    }

    public void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @see com.zalberio.midev.persistence.gml.IGmlFeatureIterator#getFeatureCollectionMetadata()
     */
    @Override
    public IFeatureCollectionMetadata getFeatureCollectionMetadata()
    {
        return m_metadata;
    }

    //-----------------------------------------------------------------------
    // Reading feature and schema data
    //-----------------------------------------------------------------------

    /**
     * 
     * FeatureCollection
     *  	metaDataProperty
     *    description?
     *    name*
     *    boundedBy
     *  FeatureMembers
     *    Feature*
     * 
     * @throws XmlReaderException
     */
    private void readFeatureCollection() throws XmlReaderException
    {
    	// Sections are tested in a fixed order; a missing FeatureCollection, metaDataProperty or
    	// boundedBy throws XmlReaderException, which the constructor wraps.
    	if (m_xmlReader.isStartElement(MxpElements.FEATURE_COLLECTION)){
    	    // Depth is captured before the start element is consumed, so it marks the collection's
    	    // own level for dispose().
    	    m_depth = m_xmlReader.getDepth();
    		m_xmlReader.readStartElement(MxpElements.FEATURE_COLLECTION);
    		if(m_xmlReader.isStartElement("metaDataProperty")){
    			// Must come first, because it builds m_attrList and the key metadata that the
    			// feature reads rely on.
    			this.readMetaDataProperty();//read feature definition
    			if(m_xmlReader.isStartElement("description")){
    			    // read description
    			    m_description = m_xmlReader.readElementString();
    			}
	 			// Every name element is collected; duplicate names collapse because m_nameSet is a
	 			// set.
	 			while(m_xmlReader.isStartElement(MxpAttributes.NAME)){
	 			    // read names
	 			    m_nameSet.add(m_xmlReader.readElementString());
	 			}
	 			if(m_xmlReader.isStartElement("boundedBy", "http://www.opengis.net/gml")){
	 				// read envelope
	 				m_env = m_gmlGeometryReader.readBoundedBy(m_xmlReader);
		            // After the envelope either FeatureMembers follows and sets the lookahead, or
		            // the collection ends at once with no features.
		            if(m_xmlReader.isStartElement(MxpElements.FEATURE_MEMBERS))
	        		{
	            		this.readFeatureMembers();
	        		}
	        		else if(MxpElements.FEATURE_COLLECTION.equals(m_xmlReader.getLocalName()))
	        		{
	        			// Consumes the FeatureCollection end element; m_hasNext keeps its false
	        			// value.
	        			m_xmlReader.readEndElement();
	        			m_hasNext = false;
	        		}
	        		else
	        		{
	        			throw new XmlReaderException("Invalid format. Missing element <FeatureMembers>.");
	        		}
	 	        }
	 	        else
	 	        {
	 	        	throw new XmlReaderException("Invalid format. Missing element <boundedBy>.");
	 	        }
	 	    }
	 		else
	 		{
	 			throw new XmlReaderException("Invalid format. Missing element <metaDataProperty>.");
	 		}
    	}
    	else
    	{
    		throw new XmlReaderException("Invalid format. Missing element <FeatureCollection>.");
    	}
    }

    /**
     * Read <tt>metaDataProperty</tt> element
     * metaDataProperty
     *   FeatureCollectionMetaData
     * 
     * @throws XmlReaderException
     */
    private void readMetaDataProperty() throws XmlReaderException
    {
    	// Consumes metaDataProperty and, through readFeatureCollectionMetaData, its required
    	// child; the readEndElement below closes metaDataProperty itself.
    	m_xmlReader.readStartElement("metaDataProperty");
	    if(m_xmlReader.isStartElement(MxpElements.FEATURE_COLLECTION_METADATA))
    	{
        	this.readFeatureCollectionMetaData();
        	m_xmlReader.readEndElement();
    	}
	    else
	    {
	    	throw new XmlReaderException("Invalid format. Missing element <FeatureCollectionMetaData>.");
	    }
    }

    /**
     * reads the FeatureCollectionMetaData element
     * @throws XmlReaderException
     */
    private void readFeatureCollectionMetaData() throws XmlReaderException
    {
        m_xmlReader.readStartElement(MxpElements.FEATURE_COLLECTION_METADATA); 
        // AttributeDefinitionSet is required first; reading it also refills m_geomAttrMap, which
        // the style step below relies on.
        List<IAttributeDefinition> attributeDefinitionList = this.readAttributeDefinitionSet();
        
        if(m_xmlReader.isStartElement(MxpElements.DEFAULT_ATTRIBUTE_STYLE_SET))
        {
        	// Runs before the collection is built because it swaps restyled geometry definitions
        	// into this list in place.
        	this.readDefaultAttributeStyleSet(attributeDefinitionList);
        	// replace the default styles
        }
        // From here on m_attrList is fixed, and readKeyDefinition matches names against it, so it
        // has to be set before that call.
        m_attrList = new AttributeDefinitionCollection(attributeDefinitionList);
        if(m_xmlReader.isStartElement(MxpElements.KEY_DEFINITION))
        {
        	this.readKeyDefinition();
        }
        // Closes FeatureCollectionMetaData.
        m_xmlReader.readEndElement();
    }
    

    /**
     * read the AttributeDefinition section
     * @return the attribute definitions read
     * @throws XmlReaderException
     */
    private List<IAttributeDefinition> readAttributeDefinitionSet() throws XmlReaderException
    {
    	List<IAttributeDefinition> attributeDefinitions = new ArrayList<IAttributeDefinition>();
            m_xmlReader.readStartElement(MxpElements.ATTRIBUTE_DEFINITION_SET);
            // Cleared so the map holds only ids from this definition set.
            m_geomAttrMap.clear();
            // Loops while the reader stays at the level of the set's children; each
            // read...Definition method reads its attributes and then skip()s the element, so the
            // loop advances one child per pass and ends once the depth differs.
            int depth = m_xmlReader.getDepth();
            while(depth == m_xmlReader.getDepth())
            { 
                if(m_xmlReader.isStartElement(MxpElements.VALUE_ATTRIBUTE_DEFINITION)){
                	attributeDefinitions.add(this.readValueAttributeDefinition());
                }
                else if(m_xmlReader.isStartElement(MxpElements.GEOMETRY_ATTRIBUTE_DEFINITION)){
                	// The id is read here while the reader is still on the start element, because
                	// readGeometryAttributeDefinition skips past it.
                	String id = m_xmlReader.getAttribute(MxpAttributes.ID);
                	IGeometryAttributeDefinition geomAttrDef = this.readGeometryAttributeDefinition();
                	m_geomAttrMap.put(id, geomAttrDef);
                	attributeDefinitions.add(geomAttrDef);
                }
                else if(m_xmlReader.isStartElement(MxpElements.STYLE_ATTRIBUTE_DEFINITION)){
                    attributeDefinitions.add(this.readStyleAttributeDefinition());
                }
                else if(m_xmlReader.isStartElement(MxpElements.RASTER_ATTRIBUTE_DEFINITION)){
                    attributeDefinitions.add(this.readRasterAttributeDefinition());
                }
                else if(m_xmlReader.isStartElement()){
                    // Any other child element is rejected; nodes that are not start elements are
                    // skipped in the else branch.
                    throw new GmlRuntimeException(
                        "Invalid GML geometry format. Unknown element <%s>.",
                        m_xmlReader.getLocalName());
                }
                else{
                	m_xmlReader.skip();
                }    
            }
            return attributeDefinitions;
    	}

    /**
     * Reads a ValueAttributeDefinition section
     * @return IAttributeDefinition which has written.
     * @throws XmlReaderException
     */
    private IAttributeDefinition readValueAttributeDefinition() throws XmlReaderException
    {
        String colName= m_xmlReader.getAttribute(MxpAttributes.NAME); 
        String colType = m_xmlReader.getAttribute(MxpAttributes.TYPE);
        m_xmlReader.getAttribute(MxpAttributes.DEFAULT);
        m_xmlReader.getAttribute(MxpAttributes.UOM);
        
        IAttributeDefinition attr = MapInfoCodespaceHandler.toAttributeDefinition(colType, colName);
        
        // skip() moves past the whole element, so all attributes have to be read before it.
        m_xmlReader.skip();
        
        return attr;
    }
    
    /**
     * Reads a GeometryAttributeDefinition section.
     * 
     * @return IGeometryAttributeDefinition which has written.
     * @throws XmlReaderException
     */
    private IGeometryAttributeDefinition readGeometryAttributeDefinition() throws XmlReaderException
    {
        String colName= m_xmlReader.getAttribute(MxpAttributes.NAME); 
        String srsName= m_xmlReader.getAttribute(MxpAttributes.SRS_NAME); 
        String styleRef= m_xmlReader.getAttribute(MxpAttributes.STYLE_REF); 
        // a blank styleRef counts as no styleRef.
        if (styleRef != null && styleRef.trim().length() == 0){
            styleRef = null;
        }
        
        // look up the coordinate system named by srsName
        CoordSys cs = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName);

        m_xmlReader.skip();
        // Built as nullable and not read-only, with no style and with styleRef (null if blank) as
        // the default style attribute; readDefaultAttributeStyleSet may later replace it with a
        // styled copy.
        return AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(
            colName, 
            new SpatialInfo(cs), 
            true, 
            false, 
            null, 
            styleRef);
    }
    
    /**
     * Reads a StyleAttributeDefinition section.
     * 
     * @return IAttributeDefinition which has written.
     * @throws XmlReaderException
     */
    private IAttributeDefinition readStyleAttributeDefinition() throws XmlReaderException
    {
        String colName= m_xmlReader.getAttribute(MxpAttributes.NAME); 
        m_xmlReader.getAttribute(MxpAttributes.REF); 

        m_xmlReader.skip();
        return AttributeDefinitionFactory.createStyleAttributeDefinition(colName, true, false, true);
    }
    
    /**
     * Reads a RasterAttributeDefinition section.
     * 
     * @return IAttributeDefinition which has written.
     * @throws XmlReaderException
     */
    private IAttributeDefinition readRasterAttributeDefinition() throws XmlReaderException
    {
        String colName= m_xmlReader.getAttribute(MxpAttributes.NAME); 
        String srsName = m_xmlReader.getAttribute(MxpAttributes.SRS_NAME);
        // look up the coordinate system named by srsName
        CoordSys cs = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName);
        // As with the other definitions, the element is skipped only after its attributes are
        // read.
        m_xmlReader.skip();
        return AttributeDefinitionFactory.createRasterDatasetAttributeDefinition(colName, SpatialInfo.create(cs), true);
    }

    /**
     * Read the DefaultAttributeStyleSet section and replace the corresponding default style.
     * 
     * @param attrList the attribute definitions whose geometry definitions get the default styles
     * @throws XmlReaderException
     */
    private void readDefaultAttributeStyleSet(List<IAttributeDefinition> attrList) throws XmlReaderException
    {
        m_xmlReader.readStartElement(MxpElements.DEFAULT_ATTRIBUTE_STYLE_SET);
    	// Only DefaultAttributeStyle elements in the MXP namespace are processed; the loop stops
    	// at the first other node, and the readEndElement after it closes the set.
    	while (m_xmlReader.isStartElement(MxpElements.DEFAULT_ATTRIBUTE_STYLE, "http://www.zalberio.com/mxp"))
        {
            String idRef = m_xmlReader.getAttribute(MxpAttributes.REF);
            IGeometryAttributeDefinition geomAttrDef;
            // The ref attribute is matched against geometry definition ids; an unmatched ref makes
            // the else branch skip the whole element.
            if((geomAttrDef = m_geomAttrMap.get(idRef)) != null)
            {
                //found the geometryAttributeDefinition to add the DefaultAttributeStyle  
                m_xmlReader.readStartElement(MxpElements.DEFAULT_ATTRIBUTE_STYLE, "http://www.zalberio.com/mxp");
                IStyle style = StyleReader.parseStyle(m_xmlReader, m_resolver);   
                // The definition is rebuilt rather than changed: name, spatial info, nullability,
                // read-only flag and default style attribute are copied, and only the style is the
                // newly parsed one.
                IGeometryAttributeDefinition newGeomAttrDef = AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(
                    geomAttrDef.getName(),
                    geomAttrDef.getSpatialInfo(),
                    geomAttrDef.isNullable(),
                    geomAttrDef.isReadOnly(),
                    style,
                    geomAttrDef.getDefaultStyleAttribute());
                              
                // indexOf finds the old definition so the copy takes its position, keeping column
                // order unchanged.
                attrList.set(attrList.indexOf(geomAttrDef), newGeomAttrDef);
                // The map is updated too, so a later DefaultAttributeStyle with the same ref finds
                // and replaces the restyled copy.
                m_geomAttrMap.put(idRef, newGeomAttrDef);
                // Closes the DefaultAttributeStyle element that parseStyle read from.
                m_xmlReader.readEndElement();
            }
            else
            {
            	m_xmlReader.skip();
                // no corresponding geometryAttributeDefinition, so the style is ignored
            }
        }
        m_xmlReader.readEndElement();
    }
   
    /**
     * Read the key definition section.
     * @throws XmlReaderException
     */
    private void readKeyDefinition() throws XmlReaderException
    {
    	String keys = m_xmlReader.getAttribute(MxpAttributes.KEY_IDS);
    	if(keys != null)
    	{
    		// Names are split on single spaces and each token is matched case-insensitively
    		// against m_attrList, where the first match wins; tokens with no matching attribute
    		// are dropped without error.
    		String[] attributeNames = keys.split(" ");
            List<IAttributeDefinition> attList = new ArrayList<IAttributeDefinition>(attributeNames.length);
            
    		for(String attributeName : attributeNames)
    		{
    			for(IAttributeDefinition attributeDefinition : m_attrList)
    			{
    				if(attributeDefinition.getName().equalsIgnoreCase(attributeName))
    				{
    					attList.add(attributeDefinition);
    					break;
    				}
    			}
    		}
    		// Key order follows the refs order; for example, refs="Name ID" gives the key [Name,
    		// ID] even if ID is defined first.
    		m_primaryKeyMetadata =
    		    PrimaryKeyMetadata.create(KeyType.EXPLICIT, attList);
    	}
    	// Skips the KeyDefinition element whether or not refs was present.
    	m_xmlReader.skip();
    }
    
    /**
     * Read the FeatureMembers section.
     * 
     * @throws XmlReaderException
     */
    private void readFeatureMembers() throws XmlReaderException
    {
        m_xmlReader.readStartElement(MxpElements.FEATURE_MEMBERS);
	    // The lookahead is true only if the first child of FeatureMembers is a Feature; an empty
	    // FeatureMembers leaves it false.
	    m_hasNext = m_xmlReader.isStartElement(MxpElements.FEATURE);
    }

    /**
     * Read one Feature section.
     * 
     * @throws XmlReaderException
     */
    private void readFeature() throws XmlReaderException
    {
        IFeatureCollectionMetadata metadata = this.getFeatureCollectionMetadata();  
        int len = metadata.getAttributeDefinitions().size();
        // Every attribute is nulled first, so a value from the previous feature does not carry
        // over when this feature omits its Val, Geom or Style element.
        for(int i = 0; i< len ; i++)
        {
        	m_feature.setNull(i); //reset all to null,
        }
        	
        if(m_xmlReader.isStartElement(MxpElements.FEATURE))
        {
        	m_xmlReader.readStartElement(MxpElements.FEATURE);
		    // Depth of the Feature's children; the loop handles one child per pass until the depth
		    // changes at the Feature's end.
		    int depth = m_xmlReader.getDepth();
		    while(depth == m_xmlReader.getDepth())
		    { 
		    	// A plain if rather than part of the chain below, so after boundedBy is skipped
		    	// the element that follows it is handled in the same pass.
		    	if(m_xmlReader.isStartElement("boundedBy"))
		        {
		            // ignore bounded by element as we have a Geom block for every geometry anyway.
		            m_xmlReader.skip();
		        }

		    	if(m_xmlReader.isStartElement(MxpElements.VAL)){
		            readVal();
		        }
		        else if(m_xmlReader.isStartElement(MxpElements.GEOM)){
		        	readGeom();
		        }
		        else if(m_xmlReader.isStartElement(MxpElements.STYLE)){
		        	readStyle();
		        }
		        else if(m_xmlReader.isStartElement(MxpElements.RASTER)){
		        	readRaster();
		        }
		        else if(m_xmlReader.isStartElement()){
		            // Unknown child elements inside a Feature are rejected.
		            throw new GmlRuntimeException(
		                "Invalid GML geometry format. Unknown element <%s>.",
		                m_xmlReader.getLocalName());
		        }
		        else{
		            m_xmlReader.skip();
		        }    
		    }
		    // Lookahead for the next call: another Feature sets hasNext, and otherwise the reader
		    // must be at the FeatureMembers end.
		    if(m_xmlReader.isStartElement(MxpElements.FEATURE))
	        {
		        m_hasNext = true;
	        }
	        else if(MxpElements.FEATURE_MEMBERS.equals(m_xmlReader.getLocalName()))
	        {
	            // Closes FeatureMembers and then FeatureCollection, leaving the reader past the
	            // whole collection.
	            m_xmlReader.readEndElement();
        		m_xmlReader.readEndElement();
        		m_hasNext = false;
	        }
	        else
	        {
	        	// Anything else after a feature makes the document invalid.
	        	throw new GmlRuntimeException(
                    "Invalid MXP GML feature collection document at %s.",
                    m_xmlReader.getLocalName());
	        }
        }
		else
		{
			// Reached when next() is called with no Feature at the reader; the feature keeps only
			// the nulls set above.
			m_hasNext = false;
		}

    }

    /**
     * Reads the Val to get the attribute.
     * 
     * @throws XmlReaderException
     */
    private void readVal() throws XmlReaderException
    {
        // ref names the column and is read first, because readElementString consumes the element.
        String colName= m_xmlReader.getAttribute(MxpAttributes.REF); 
        String strValue = m_xmlReader.readElementString(); //read one attribute and move to next
        // The column's declared data type, looked up by name in the metadata, decides how the text
        // is converted.
        this.setAttributeValue(
            colName, 
            getFeatureCollectionMetadata().getAttributeDefinitions().get(colName).getDataType(),
            strValue);
    }
    

    /**
     * Reads the Geometry and set it in feature.
     * 
     * @throws XmlReaderException
     */
    private void readGeom()throws XmlReaderException
    {
        String colName= m_xmlReader.getAttribute(MxpAttributes.REF); 
        m_xmlReader.readStartElement(MxpElements.GEOM);
        // Geometry is parsed from inside Geom; a null result nulls the column instead of setting
        // it.
        FeatureGeometry geometry = m_gmlGeometryReader.readFeatureGeometry(m_xmlReader);
        if (geometry == null)
            m_feature.setNull(colName);
        else
            m_feature.setFeatureGeometry(colName, geometry);
        // Closes Geom.
        m_xmlReader.readEndElement();
    }

    /**
     * Reads the Style and set it in feature.
     * 
     * @throws XmlReaderException
     */
    private void readStyle()throws XmlReaderException
    {
        String colName= m_xmlReader.getAttribute(MxpAttributes.REF);
        // readStartElement with no name consumes the Style start tag whatever its name, and
        // parseStyle then reads its content.
        m_xmlReader.readStartElement();
        IStyle style = StyleReader.parseStyle(m_xmlReader, m_resolver);
        
        if (style == null)
            m_feature.setNull(colName);
        else
            m_feature.setStyle(colName, style);
        // Closes the Style element.
        m_xmlReader.readEndElement();
    }

    /**
     * Reads one Raster block; its content is ignored.
     * 
     * @throws XmlReaderException
     */
    private void readRaster()throws XmlReaderException
    {
        m_xmlReader.getAttribute(MxpAttributes.REF); 
        m_xmlReader.getAttribute(MxpAttributes.MIME);  
        // skip() discards the whole Raster block, so raster columns keep the null set at the start
        // of readFeature.
        m_xmlReader.skip();
    }

    /**
     * Converts from string to object that represents the value of the attribute based upon datatype.
     * 
     * @param colName column name
     * @param type column type
     * @param value column value
     */
    private void setAttributeValue(String colName, AttributeType type, String value) {
        
        // Strings are handled first, so an empty string is stored as "", while for every other
        // type a null or empty value leaves the attribute null from the reset.
        if (type == AttributeType.STRING){
            // a null string coming from GML has already been converted to Java null so don't 
            // set it independently here.
            if (value != null)
                m_feature.setString(colName, value);
        }
        else if (value == null || value.length() == 0){
            // no value given; the attribute stays null
        }
        else{
            // Non-empty text is parsed per declared type through XmlConvert and stored with the
            // matching typed setter.
            switch(type){
                case SHORT_INTEGER:
                    m_feature.setShort(colName, XmlConvert.parseShort(value));
                    break;
                case INTEGER:
                    m_feature.setInt(colName, XmlConvert.parseInt(value));
                    break;
                case LONG_INTEGER:
                    m_feature.setLong(colName, XmlConvert.parseLong(value));
                    break;
                case DOUBLE:
                    m_feature.setDouble(colName, XmlConvert.parseDouble(value));
                    break;
                case FLOAT:
                    m_feature.setFloat(colName, XmlConvert.parseFloat(value));
                    break;
                case BOOLEAN:
                    m_feature.setBoolean(colName, XmlConvert.parseBoolean(value));
                    break;
                case DATE:
                    m_feature.setDate(colName, XmlConvert.parseDate(value));
                    break;
                case TIME:
                    m_feature.setTime(colName, XmlConvert.parseTime(value));
                    break;
                case DATE_TIME:
                    m_feature.setDateTime(colName, XmlConvert.parseDateTime(value));
                    break;
                // DBASE_DECIMAL shares the DOUBLE parsing and is stored with setDouble.
                case DBASE_DECIMAL:
                    m_feature.setDouble(colName, XmlConvert.parseDouble(value));
                    break;
                case BINARY:
                    // The text is Base64 and is decoded to bytes with commons-codec.
                    m_feature.setBinary(colName, Base64.decodeBase64(value));
                    break;
                case BYTE:
                    m_feature.setByte(colName, XmlConvert.parseByte(value));
                    break;
                case CHAR:
                    m_feature.setChar(colName, XmlConvert.parseChar(value));
                    break;
                case DATE_TIME_ZONE:
                    m_feature.setDateTimeZone(colName, XmlConvert.parseDateTimeZone(value));
                    break;
                case TIMESPAN:
                    m_feature.setTimespan(colName, XmlConvert.parseTimespan(value));
                    break;
                default:
                    // Any attribute type not listed above fails, with the type name as the
                    // message.
                    throw new UnsupportedOperationException(type.toString());
            }

        }
    }

    //-----------------------------------------------------------------------
    // Private methods
    //-----------------------------------------------------------------------
    
    /**
     * Throws a runtime exception if the object is disposed.
     */
    private void checkDisposed()
    {
        // Guards next(), so reading after dispose() fails instead of reading past the collection.
        if (this.isDisposed())
        {
            throw new GmlRuntimeException(
                "Invalid operation. The feature iterator is already disposed.");
        }
    }
}
