package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.Utilities;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Fellow traveller of NamedFeatureLayerReferenceWriter and
 * NamedLabelLayerReferenceWriter, this class writes references
 * to feature and label layers.
 */
public final class NamedLayerReferenceWriterSupport
{
	private static final String MXP_NS_STR = "http://www.zalberio.com/mxp";

	private final IXmlWriter m_writer;
	private final IDGenerator m_idGenerator;
	private final IDGenerator m_nameGenerator;

	/**
	 * Standard constructor.
	 * @param writer writes to here
	 * @param idGenerator generates unique ids
	 * @param nameGenerator generates unique names if none are set
	 */
	public NamedLayerReferenceWriterSupport(IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator)
	{
		ArgumentValidator.assertNotNullReference("writer", writer);
		ArgumentValidator.assertNotNullReference("idGenerator", idGenerator);
		ArgumentValidator.assertNotNullReference("nameGenerator", nameGenerator);
		m_writer = writer;
		m_idGenerator = idGenerator;
		m_nameGenerator = nameGenerator;
	}

	/**
	 * Write a reference to a feature or label layer, where the contents are
	 * in the resource space.  We don't need to care whether the layer is
	 * a feature or label layer, but the layer must also be a Resource.
	 * @param layer the layer to write.
	 */
	public void writeResourceRef(ILayer layer)
	{
		String name = layer.getDescription();
		// The name is resolved before the element opens, so a generated name is taken even if
		// writing fails afterwards.
		if(name == null || name.length() == 0)
		{
			name = m_nameGenerator.nextID();
		}
		m_writer.writeStartElement("NamedLayerRef", MXP_NS_STR);
		m_writer.writeAttributeString("id", m_idGenerator.nextID());
		m_writer.writeAttributeString("name", name);
		// The layer id is written as the alias attribute.
		m_writer.writeAttributeString("alias", layer.getLayerId());
		Utilities.writeAbstractNamedType(m_writer, (Resource)layer);
		m_writer.writeEndElement();
	}

}
