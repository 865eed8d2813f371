package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Writes an IFeatureLayer to XML, either as a NamedLayerRef
 * or as the full layer depending on whether the layer is a Resource.
 *
 */
public final class NamedFeatureLayerReferenceWriter implements IFeatureLayerWriter
{
	private final NamedLayerReferenceWriterSupport m_namedLayerWriterSupport;
	private final FeatureLayerWriter m_featureLayerWriter;

	/**
	 * Constructor.
	 * @param writer the writer to write to
	 * @param idGenerator the id generator to use to generate unique ids
	 * @param nameGenerator the name generator to use to generate unique names
	 * @param commonWriter writes common bits and pieces
	 * @param styleWriter writes styles
	 * @param tableWriter writes tables
	 */
	public NamedFeatureLayerReferenceWriter(IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator, CommonWriter commonWriter, IStyleWriter styleWriter, ITableWriter tableWriter)
	{
		// The support object validates writer and both generators, so they are not checked again
		// here.
		m_namedLayerWriterSupport = new NamedLayerReferenceWriterSupport(writer, idGenerator, nameGenerator);
		ArgumentValidator.assertNotNullReference("tableWriter", tableWriter);
		ArgumentValidator.assertNotNullReference("commonWriter", commonWriter);
		ArgumentValidator.assertNotNullReference("styleWriter", styleWriter);
		// The full-layer writer is built up front, even though resource layers never use it.
		m_featureLayerWriter = new FeatureLayerWriter(writer, idGenerator, nameGenerator, commonWriter, styleWriter, tableWriter);
	}

	/**
	 * write the feature layer, as a NamedLayerRef if it is a Resource.
	 * @param layer the layer to write.
	 */
	public void write(IFeatureLayer layer)
	{
		ArgumentValidator.assertNotNullReference("layer", layer);
		// Resource layers are written only as a reference to the stored resource; all others are
		// written out in full.
		if(layer instanceof Resource)
		{
			m_namedLayerWriterSupport.writeResourceRef(layer);
		}
		else
		{
			m_featureLayerWriter.write(layer);
		}
	}
}
