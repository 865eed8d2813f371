/*
 * Writes one feature layer as a FeatureLayer element. Its identity attributes come first, then the
 * Visibility element through CommonWriter, the table reference through the table writer, and the
 * style modifier theme through a ModifierWriter built in the constructor. That ModifierWriter
 * receives the same ID and name generators, so the layer and its modifiers draw their identifiers
 * from the same generators.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Writes a feature layer to xml writer.
 *
 */
public final class FeatureLayerWriter implements IFeatureLayerWriter {

	private final IXmlWriter m_writer;

	private final IDGenerator m_idGenerator;

	private final IDGenerator m_nameGenerator;

	private final CommonWriter m_commonWriter;

	private final ModifierWriter m_modifierWriter;

	private final ITableWriter m_tableWriter;

	/**
	 * styleWriter is not validated here and is only passed on to the ModifierWriter.
	 */
	public FeatureLayerWriter(IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator,
		CommonWriter commonWriter, IStyleWriter styleWriter, ITableWriter tableWriter) {
		ArgumentValidator.assertNotNullReference("writer", writer);
		ArgumentValidator.assertNotNullReference("idGenerator", idGenerator);
		ArgumentValidator.assertNotNullReference("nameGenerator", nameGenerator);
		ArgumentValidator.assertNotNullReference("tableWriter", tableWriter);
		ArgumentValidator.assertNotNullReference("commonWriter", commonWriter);
		m_writer = writer;
		m_idGenerator = idGenerator;
		m_nameGenerator = nameGenerator;
		m_commonWriter = commonWriter;
		m_tableWriter = tableWriter;
		m_modifierWriter = new ModifierWriter(writer, idGenerator, nameGenerator, commonWriter, styleWriter);
	}

	@Override
	public void write(IFeatureLayer layer) {
		m_writer.writeStartElement("FeatureLayer", "http://www.zalberio.com/mxp");

		// A fresh id is generated on every write; the layer's refId, which FeatureLayerReader sets
		// from the id attribute, is not written.
		m_writer.writeAttributeString("id", m_idGenerator.nextID());
		String name = layer.getDescription();
		// A null or empty description is replaced by a generated name, so the name attribute is
		// always present.
		if (name == null || name.length() == 0) {
			name = m_nameGenerator.nextID();
		}
		m_writer.writeAttributeString("name", name);

		m_writer.writeAttributeString("alias", layer.getLayerId());
		// showLineDirection is written only when set; a null leaves the attribute out.
		if (layer.showLineDirection() != null) {
			m_writer.writeAttributeString("showLineDirection", XmlConvert.toString(layer.showLineDirection().booleanValue()));
		}

		if (layer.getNamedLabelSourceRef() != null) {
			m_writer.writeAttributeString("namedLabelSourceRef", layer.getNamedLabelSourceRef());
		}

		// All attributes must be written before this call, because the child elements begin here.
		m_commonWriter.write(layer.getVisibilityConstraints(), layer.isRenderable());

		m_tableWriter.writeTableReference(layer.getTable());

		m_modifierWriter.writeFeatureTheme(layer.getFeatureStyleModifierList());

		m_writer.writeEndElement();
	}
}
