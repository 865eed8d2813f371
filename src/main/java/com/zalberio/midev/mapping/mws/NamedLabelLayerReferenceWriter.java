package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.IDGenerator;
import com.zalberio.midev.xml.mws.ITableWriter;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Writes an ILabelLayer to XML, either as a NamedLayerRef
 * or as the full layer depending on whether the layer is a Resource.
 */
public final class NamedLabelLayerReferenceWriter implements ILabelLayerWriter
{
	private final NamedLayerReferenceWriterSupport m_namedLayerWriterSupport;
	private final LabelLayerWriter m_labelLayerWriter;

	/**
	 * Constructor.
	 * @param writer the IXmlWriter to write to.
	 * @param idGenerator generates unique ids
	 * @param nameGenerator the name generator to use.
	 * @param styleWriter for writing styles
	 * @param tableWriter for writing tables
	 */
	public NamedLabelLayerReferenceWriter(IXmlWriter writer, IDGenerator idGenerator, IDGenerator nameGenerator, IStyleWriter styleWriter, ITableWriter tableWriter)
	{
		// Writer and generators are checked inside the support constructor, so only the remaining
		// arguments are validated here.
		m_namedLayerWriterSupport = new NamedLayerReferenceWriterSupport(writer, idGenerator, nameGenerator);
		ArgumentValidator.assertNotNullReference("styleWriter", styleWriter);
		ArgumentValidator.assertNotNullReference("tableWriter", tableWriter);
		m_labelLayerWriter = new LabelLayerWriter(writer, idGenerator, nameGenerator, styleWriter, tableWriter);
	}


	/**
	 * write the label layer, as a NamedLayerRef if it is a Resource.
	 * @param layer the layer to write.
	 */
	public void write(ILabelLayer layer)
	{
		ArgumentValidator.assertNotNullReference("layer", layer);
		// A layer that is a Resource is written as a NamedLayerRef instead of its full contents.
		if(layer instanceof Resource)
		{
			m_namedLayerWriterSupport.writeResourceRef(layer);
		}
		else
		{
			m_labelLayerWriter.write(layer);
		}
	}

}
