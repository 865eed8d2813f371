/*
 * Writes styles as MWS XML, preferring references over inline content. A style that is a Resource
 * becomes a NamedStyleRef element. A composite style becomes a CompositeStyle element whose
 * components are each passed back through write. Any other style, and every font, goes to an
 * inline StyleWriter that shares the same XML writer.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.StyleWriter;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * An implementation of IStyleWriter that writes references to Named Styles of IStyles held in MapInfo
 * Styles.
 */
public final class NamedStyleReferenceWriter implements IStyleWriter
{
	private final IXmlWriter m_writer;
	private final StyleWriter m_inlineStyleWriter;
	
	public NamedStyleReferenceWriter(IXmlWriter writer)
	{
		ArgumentValidator.assertNotNullReference( "writer",  writer);
		m_writer = writer;
		// Built on the same writer, so inline output lands inside any element this class has
		// opened.
		m_inlineStyleWriter = new StyleWriter(writer);
	}
	
	/**
	 * Write a style to the MWS XML Dataset format, as a reference to a MapInfo Style.
	 */
	public void write(final IStyle style)
	{
		ArgumentValidator.assertNotNullReference( "style",  style);
		
		// Checked before the composite case, so a style that is both a Resource and composite is
		// written only as a reference.
		if ( style instanceof Resource)
		{
			m_writer.writeStartElement("NamedStyleRef", "http://www.zalberio.com/mxp");
			Utilities.writeAbstractNamedType( m_writer, (Resource)style);
			m_writer.writeEndElement();
		}
		else if ( style instanceof ICompositeStyle)
		{
			ICompositeStyle compositeStyle = (ICompositeStyle)style;
			m_writer.writeStartElement("CompositeStyle", "http://www.zalberio.com/mxp");
			//write each component style that is present
			if(null!=compositeStyle.getAreaStyle())
			{
				write(compositeStyle.getAreaStyle());
			}
			if(null!=compositeStyle.getGridStyle())
			{
				write(compositeStyle.getGridStyle());
			}
			if(null!=compositeStyle.getLineStyle())
			{
				write(compositeStyle.getLineStyle());
			}
			if(null!=compositeStyle.getPointStyle())
			{
				write(compositeStyle.getPointStyle());
			}
			if(null!=compositeStyle.getRasterStyle())
			{
				write(compositeStyle.getRasterStyle());
			}
			if(null!=compositeStyle.getTextStyle())
			{
				write(compositeStyle.getTextStyle());
			}
			m_writer.writeEndElement();
		}
		else
		{
			m_inlineStyleWriter.write(style);
		}
	}

	public void write(final IFont font) {
		m_inlineStyleWriter.write(font);
	}

}
