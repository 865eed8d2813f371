package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.IMapAndView;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.Utilities;
import com.zalberio.midev.xml.write.IXmlWriter;

/**  An implementation of \c IMapWriter which writes a NamedMapDefinitionRef element for MapAndViews which are registered in the repository and which writes a MapAndView as an inline definition otherwise. */
public final class NamedMapAndViewReferenceWriter implements IMapWriter {
    /** Create a NamedMapAndViewReferenceWriter. \param writer the XML writer used by this class. \param idGenerator the ID generator used by this class. \param nameGenerator the name generator used by this class. \param commonWriter the common type writer used by this class. \param styleWriter the style element writer used by this class. \param featureLayerWriter the writer used by this class to write feature layers. \param labelLayerWriter the writer used by this class to write label layers. \param objectThemeLayerWriter the writer used by this class to write object theme layers. \param lineLinkageLayerWriter the writer used by this class to write line linkage layers. */
    public NamedMapAndViewReferenceWriter( IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator, CommonWriter commonWriter, IStyleWriter styleWriter, IFeatureLayerWriter featureLayerWriter, ILabelLayerWriter labelLayerWriter, IObjectThemeLayerWriter objectThemeLayerWriter, ILineLinkageLayerWriter lineLinkageLayerWriter )
    {
        ArgumentValidator.assertNotNullReference( "writer", writer );
        ArgumentValidator.assertNotNullReference( "idGenerator", idGenerator );
        ArgumentValidator.assertNotNullReference( "nameGenerator", nameGenerator );
        ArgumentValidator.assertNotNullReference( "commonWriter", commonWriter );
        ArgumentValidator.assertNotNullReference( "styleWriter", styleWriter );
        ArgumentValidator.assertNotNullReference( "featureLayerWriter", featureLayerWriter );
        // objectThemeLayerWriter and lineLinkageLayerWriter are not checked here and are handed to
        // MapWriter as received.
        ArgumentValidator.assertNotNullReference( "labelLayerWriter", labelLayerWriter );
        
        m_writer = writer;
        m_idGenerator = idGenerator;
        m_nameGenerator = nameGenerator;
        m_mapWriter = new MapWriter( writer, idGenerator, nameGenerator, commonWriter, styleWriter, featureLayerWriter, labelLayerWriter, objectThemeLayerWriter, lineLinkageLayerWriter );
    }
    /** Write a IMapAndView object. \param mapAndView the MapAndView to write. */
    public void write( IMapAndView mapAndView )
    {
        ArgumentValidator.assertNotNullReference( "mapAndView", mapAndView );
        
        // Only MapAndViews that are also Resources get a NamedMapDefinitionRef; the cast on the
        // Resource call depends on this check.
        if( mapAndView instanceof Resource ) {
            IMap map = mapAndView.getMap();
            String name = map.getName();
            // A null or empty map name is replaced by the next generated name, so the name
            // attribute is never empty. Generated names draw from the shared name generator.
            if( name == null ||name.length() == 0 )
                name = m_nameGenerator.nextID();
            String alias = map.getAlias();
            // Aliases come from this instance's own generator, so generated aliases restart with
            // each new writer instance rather than continuing a shared sequence.
            if( alias == null || alias.length() == 0 )
                alias = m_aliasGenerator.nextID();
            // Start element, attributes, nested named-type content, then end element must stay in
            // this order; attributes cannot follow child content.
            m_writer.writeStartElement( "NamedMapDefinitionRef", "http://www.zalberio.com/mxp" );
            // Every reference takes a fresh ID, even when the same MapAndView is written twice.
            m_writer.writeAttributeString( "id",  m_idGenerator.nextID() );
            m_writer.writeAttributeString( "name",  name );
            m_writer.writeAttributeString( "alias",  alias );
            Utilities.writeAbstractNamedType( m_writer, (Resource)mapAndView );
            m_writer.writeEndElement();
        } else {
            m_mapWriter.write( mapAndView );
        }
    }
    
    private final IXmlWriter  m_writer;
    private final IDGenerator m_idGenerator;
    private final IDGenerator m_nameGenerator;
    /**
     * Created per instance with the prefix "alias"; it is not shared with other writers.
     */
    private final IDGenerator m_aliasGenerator = new IDGenerator("alias");
    private final MapWriter   m_mapWriter;
}
