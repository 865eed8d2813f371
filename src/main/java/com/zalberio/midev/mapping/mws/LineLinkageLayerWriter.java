/*
 * Writes a line linkage layer as a LineLinkageLayer XML element. Attributes, visibility, table
 * references, both point style wrappers, the four expressions and the feature theme list are
 * written in the order LineLinkageLayerReader reads them back. Element ids and fallback names come
 * from the two injected generators. The internal ModifierWriter shares those generators and the
 * XML writer, so modifier output draws from the same sequences and lands inside the layer element.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * The <code>LineLinkageLayerWriter</code> class implements the <code>ILineLinkageLayerWriter</code>
 * interface.
 * @see ILineLinkageLayerWriter
 *
 */
public class LineLinkageLayerWriter implements ILineLinkageLayerWriter
{
    // the xml writer
	private final IXmlWriter m_writer;
    // a id generator
    private final IDGenerator m_idGenerator;
    // a name generator
    private final IDGenerator m_nameGenerator;
    // the CommonWriter
    private final CommonWriter m_commonWriter;
    // the modifier writer
	private final ModifierWriter m_modifierWriter;
    // the table writer
    private final ITableWriter m_tableWriter;
    // the style writer
    private final IStyleWriter m_styleWriter;

    /**
     * Constructs a <code>LineLinkageLayerWriter</code> using the specified <code>IXmlWriter</code>,
     * <code>IDGenerator</code>, <code>IDGenerator</code>, <code>CommonWriter</code>,
     * <code>IStyleWriter</code> and <code>ITableWriter</code>.
     * @param writer the xml writer
     * @param idGenerator a id generator
     * @param nameGenerator a name generator
     * @param commonWriter the <code>CommonWriter</code>
     * @param styleWriter the <code>IStyleWriter</code>
     * @param tableWriter the <code>ITableWriter</code>
     */
    public LineLinkageLayerWriter(final IXmlWriter writer,
    		                      final IDGenerator idGenerator,
    		                      final IDGenerator nameGenerator,
    		                      final CommonWriter commonWriter,
                                  final IStyleWriter styleWriter,
                                  final ITableWriter tableWriter)
	{
		// All six dependencies are rejected here when null, so write does no null checks of its
		// own.
		ArgumentValidator.assertNotNullReference("writer", writer);
		ArgumentValidator.assertNotNullReference("idGenerator", idGenerator);
		ArgumentValidator.assertNotNullReference("nameGenerator", nameGenerator);
        ArgumentValidator.assertNotNullReference("tableWriter", tableWriter);
        ArgumentValidator.assertNotNullReference("commonWriter", commonWriter);
        ArgumentValidator.assertNotNullReference("styleWriter", styleWriter);
		m_writer = writer;
		m_idGenerator = idGenerator;
        m_nameGenerator = nameGenerator;
        m_commonWriter = commonWriter;
        m_tableWriter = tableWriter;
        m_styleWriter = styleWriter;
        // Built here rather than injected. It gets the same writer and generators, so its elements
        // nest inside this layer and its ids continue the layer's sequence.
        m_modifierWriter = new ModifierWriter(writer, idGenerator, nameGenerator, commonWriter, styleWriter);
	}

    /**
     * @see ILineLinkageLayerWriter#write(ILineLinkageLayer)
     */
	@Override
	public void write(final ILineLinkageLayer layer)
	{
		m_writer.writeStartElement("LineLinkageLayer", "http://www.zalberio.com/mxp");
		// The id is a fresh generator value, not the layer's stored refId, so reading and writing
		// a layer can renumber it.
		m_writer.writeAttributeString("id", m_idGenerator.nextID());
	
        String name = layer.getDescription();
        // A null or empty description is replaced by a generated name, so the name attribute is
        // not written empty.
        if ((name == null) || (name.length() == 0))
			name = m_nameGenerator.nextID();
		m_writer.writeAttributeString("name", name);
        // The layer id goes out as alias, which the reader passes to the LineLinkageLayer
        // constructor through getAlias.
        m_writer.writeAttributeString("alias", layer.getLayerId());
        m_writer.writeAttributeString("directionArrowEnabled", XmlConvert.toString(layer.isDirectionArrowOn()));
		// Visibility is written ahead of the tables, where the reader's parseVisibility call looks
		// for it.
		m_commonWriter.write(layer.getVisibilityConstraints(),layer.isRenderable());
		m_writer.writeStartElement("GeometryTable", "http://www.zalberio.com/mxp");
		m_tableWriter.writeTableReference(layer.getGeometryTable());
		m_writer.writeEndElement();
		m_writer.writeStartElement("LinkageTable", "http://www.zalberio.com/mxp");
		m_tableWriter.writeTableReference(layer.getLinkageTable());
		m_writer.writeEndElement();
		
		// The wrapper is written unconditionally, although the reader treats it as optional; what
		// appears inside depends on the style writer.
		m_writer.writeStartElement("SourcePointStyle", "http://www.zalberio.com/mxp");
		m_styleWriter.write(layer.getSourcePointStyle());
		m_writer.writeEndElement();
		
		m_writer.writeStartElement("DestinationPointStyle", "http://www.zalberio.com/mxp");
		m_styleWriter.write(layer.getDestinationPointStyle());
		m_writer.writeEndElement();
		
		// The order relationship, metric, source, destination matches the readElementString calls
		// in the reader.
		m_writer.writeElementString("RelationshipExpression", "http://www.zalberio.com/mxp", layer.getRelationshipExpression());
		m_writer.writeElementString("MetricExpression", "http://www.zalberio.com/mxp", layer.getMetricExpression());
		m_writer.writeElementString("SourceExpression", "http://www.zalberio.com/mxp", layer.getSourceExpression());
		m_writer.writeElementString("DestinationExpression", "http://www.zalberio.com/mxp", layer.getDestinationExpression());

		// Written last before the closing tag, where the reader checks for
		// FeatureStyleModifierThemeList.
		m_modifierWriter.writeFeatureTheme(layer.getFeatureStyleModifierList());

		m_writer.writeEndElement();
	}
}
