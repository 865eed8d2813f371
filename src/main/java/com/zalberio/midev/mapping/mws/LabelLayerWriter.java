/*
 * Serializes an ILabelLayer as a LabelLayer XML element with id, name and alias attributes, shared
 * visibility data, then a LabelSourceList. Each label source is written either as a
 * NamedLabelSourceRef that points to a repository path, or inline through a LabelSourceWriter.
 * That LabelSourceWriter shares this writer's XML writer and its ID and name generators. A fresh
 * id is drawn every time a layer element is written, so writing the same layer twice gives two
 * different ids. Blank names are replaced by values from the name generator.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.IFeatureLabelSource;
import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.mapping.labeling.ILabelSource;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.List;

/**
 * Work horse class that converts a given LabelLayer to a MappingWorkspace-friendly XML representation.
 */
public final class LabelLayerWriter implements ILabelLayerWriter
{
    /**
     * Two separate generators: m_idGenerator supplies every id attribute, while m_nameGenerator is
     * drawn on only when a description or name is null or empty.
     */
    private final IDGenerator m_idGenerator;
    private final IDGenerator m_nameGenerator;
    private final IXmlWriter m_xmlWriter;
    private final CommonWriter m_commonWriter;
    private final LabelSourceWriter m_labelSourceWriter;

    /**
     * Creates a new LabelLayerWriter.
     *
     * @param xmlWriter an XmlWriter
     * @param idGenerator generates unique IDs
     * @param nameGenerator generates unique names
     * @param styleWriter a labeling style writer
     * @param tableWriter a table writer
     */
    public LabelLayerWriter( final IXmlWriter xmlWriter,
                             final IDGenerator idGenerator,
                             final IDGenerator nameGenerator,
                             final IStyleWriter styleWriter,
                             final ITableWriter tableWriter )
    {
        ArgumentValidator.assertNotNullReference( "xmlWriter", xmlWriter );
        ArgumentValidator.assertNotNullReference( "tableWriter", tableWriter );
        ArgumentValidator.assertNotNullReference(  "idGenerator", idGenerator );
        ArgumentValidator.assertNotNullReference(  "nameGenerator", nameGenerator );
        ArgumentValidator.assertNotNullReference( "styleWriter", styleWriter );

        m_idGenerator = idGenerator;
        m_nameGenerator = nameGenerator;
        m_xmlWriter = xmlWriter;
        // CommonWriter and LabelSourceWriter wrap the same xmlWriter, so all their output lands in
        // one stream in call order.
        m_commonWriter = new CommonWriter( xmlWriter );
        m_labelSourceWriter = new LabelSourceWriter( m_xmlWriter, m_idGenerator, m_nameGenerator, m_commonWriter, tableWriter, styleWriter );
    }

    @Override
    public void write( final ILabelLayer layer )
    {
        m_xmlWriter.writeStartElement( "LabelLayer", "http://www.zalberio.com/mxp" );
        // A new generated id is written on each call; the layer's own id goes into the alias
        // attribute instead.
        m_xmlWriter.writeAttributeString( "id", m_idGenerator.nextID() );
        String name = layer.getDescription();
        // A null or empty description falls back to the next generated name, which also advances
        // the name generator for later elements.
        if ( name == null || name.length() == 0 )
        {
            name = m_nameGenerator.nextID();
        }
        m_xmlWriter.writeAttributeString( "name", name );
        m_xmlWriter.writeAttributeString( "alias", layer.getLayerId() );
        m_commonWriter.write( layer.getVisibilityConstraints(), layer.isRenderable() );

        m_xmlWriter.writeStartElement( "LabelSourceList", "http://www.zalberio.com/mxp" );

        final List<ILabelSource> labelSources = layer.getLabelSources();
        // Sources are written in list order.
        for ( ILabelSource labelSource : labelSources )
        {
            // A Resource with a non-null path becomes a reference. Everything else, including a
            // Resource whose path is null, is cast to IFeatureLabelSource and written inline, so a
            // source that is not an IFeatureLabelSource throws ClassCastException.
            if (labelSource instanceof Resource && ((Resource)labelSource).getPath() != null)
                writeLabelSourceReference((IFeatureLabelSource)labelSource);
            else
                m_labelSourceWriter.write( (IFeatureLabelSource) labelSource );
        }

        // The first call closes LabelSourceList and the second closes LabelLayer.
        m_xmlWriter.writeEndElement();
        m_xmlWriter.writeEndElement();
    }

    /**
     * Writes an empty reference element whose id is the source name (generated when blank) and
     * whose resourceID is the repository path; none of the source's own content is written.
     */
    private void writeLabelSourceReference( final IFeatureLabelSource labelSource )
    {
        m_xmlWriter.writeStartElement( "NamedLabelSourceRef", "http://www.zalberio.com/mxp" );

        String name = labelSource.getName();
        if ( name == null || name.length() == 0 )
        {
            name = m_nameGenerator.nextID();
        }
        m_xmlWriter.writeAttributeString( "id", name );
        m_xmlWriter.writeAttributeString(  "resourceID", ((Resource)labelSource).getPath() );
        m_xmlWriter.writeEndElement();
    }
}
