package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**  An implementation of \c ILineLinkageLayerWriter which writes a resource reference for layers which are registered in the repository and which writes the layer inline otherwise. */
public final class NamedLineLinkageLayerReferenceWriter implements ILineLinkageLayerWriter {
    /** Create a NamedLineLinkageLayerReferenceWriter. \param writer the XML writer used by this class. \param idGenerator the ID generator used by this class. \param nameGenerator the name generator used by this class. \param commonWriter the common type writer used by this class. \param styleWriter the style element writer used by this class. \param tableWriter the table writer used by this class. */
    public NamedLineLinkageLayerReferenceWriter( IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator, CommonWriter commonWriter, IStyleWriter styleWriter, ITableWriter tableWriter )
    {
        // The support object is built before the remaining arguments are checked, so it receives
        // writer, idGenerator and nameGenerator unchecked here.
        m_namedLayerWriterSupport = new NamedLayerReferenceWriterSupport( writer, idGenerator, nameGenerator );

        ArgumentValidator.assertNotNullReference( "commonWriter", commonWriter );
        ArgumentValidator.assertNotNullReference( "styleWriter", styleWriter );
        ArgumentValidator.assertNotNullReference( "tableWriter", tableWriter );
        
        // The inline writer shares the same XML writer and generators, so IDs and generated names
        // stay in one sequence whichever path a layer takes.
        m_lineLinkageLayerWriter = new LineLinkageLayerWriter( writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter );
    }
    /** Write a ILineLinkageLayer object. \param layer the layer to write. */
    public void write( ILineLinkageLayer layer )
    {
        ArgumentValidator.assertNotNullReference( "layer", layer );
        
        // A layer that is also a Resource is written only as a reference and its content is not
        // emitted inline; any other layer is written in full.
        if( layer instanceof Resource ) {
            m_namedLayerWriterSupport.writeResourceRef( layer );
        } else {
            m_lineLinkageLayerWriter.write( layer );
        }
    }
    
    /**
     * Handles the reference form; the inline form goes through the field below.
     */
    private final NamedLayerReferenceWriterSupport m_namedLayerWriterSupport;
    private final ILineLinkageLayerWriter m_lineLinkageLayerWriter;
}
