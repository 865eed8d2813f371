package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IObjectThemeLayer;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**  An implementation of \c IObjectThemeLayerWriter which writes a resource reference for layers which are registered in the repository and which writes the layer inline otherwise. */
public final class NamedObjectThemeLayerReferenceWriter implements IObjectThemeLayerWriter {
    /** Create a NamedObjectThemeLayerReferenceWriter. \param writer the XML writer used by this class. \param idGenerator the ID generator used by this class. \param nameGenerator the name generator used by this class. \param commonWriter the common type writer used by this class. \param styleWriter the style element writer used by this class. \param tableWriter the table writer used by this class. */
    public NamedObjectThemeLayerReferenceWriter( IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator, CommonWriter commonWriter, IStyleWriter styleWriter, ITableWriter tableWriter )
    {
        // The support object is created before commonWriter, styleWriter and tableWriter are
        // checked, so writer, idGenerator and nameGenerator go to it unchecked here.
        m_namedLayerWriterSupport = new NamedLayerReferenceWriterSupport( writer, idGenerator, nameGenerator );

        ArgumentValidator.assertNotNullReference( "commonWriter", commonWriter );
        ArgumentValidator.assertNotNullReference( "styleWriter", styleWriter );
        ArgumentValidator.assertNotNullReference( "tableWriter", tableWriter );
        
        // Shares the XML writer and both generators with the reference path so IDs and generated
        // names come from one sequence per generator.
        m_objectThemeLayerWriter = new ObjectThemeLayerWriter( writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter );
    }
    /** Write a IObjectThemeLayer object. \param layer the layer to write. */
    public void write( IObjectThemeLayer layer )
    {
        ArgumentValidator.assertNotNullReference( "layer", layer );
        
        // A Resource layer is written only as a reference and its content is not emitted inline;
        // other layers are written in full.
        if( layer instanceof Resource ) {
            m_namedLayerWriterSupport.writeResourceRef( layer );
        } else {
            m_objectThemeLayerWriter.write( layer );
        }
    }
    
    private final NamedLayerReferenceWriterSupport m_namedLayerWriterSupport;
    private final ObjectThemeLayerWriter m_objectThemeLayerWriter;
}
