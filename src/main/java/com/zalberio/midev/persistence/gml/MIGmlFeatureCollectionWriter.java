/*
 * Writes a feature collection as one mxp:FeatureCollection element. The element holds a
 * gml:metaDataProperty with attribute definitions and default styles, an optional gml:description,
 * the gml:name entries, a gml:boundedBy envelope, and then one mxp:Feature per feature with a
 * child element per non-null attribute. Geometries and envelopes go through a Gml3GeometryWriter
 * fixed to GML 3.0.0, and coordinate systems become srsName strings through a shared
 * DefaultCoordSysFormat. The iterator is consumed in a single pass. The collection overload
 * creates and disposes its own iterator, while the iterator overload leaves disposal to the
 * caller.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.IRasterAttributeDefinition;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.style.StyleWriter;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.read.XmlReaderException;
import com.zalberio.midev.xml.write.IXmlWriter;
import com.zalberio.midev.xml.write.XmlWriterException;

import java.util.Collection;

import org.apache.commons.codec.binary.Base64;

public class MIGmlFeatureCollectionWriter implements IGmlFeatureCollectionWriter
{
	/**
	 * Shared by every instance to turn coordinate systems into srsName attribute values for
	 * geometry and raster definitions.
	 */
	private final static ICoordSysFormat COORDSYS_FORMAT = new DefaultCoordSysFormat() ;
	///end of static members, constants
	
	
	private final Gml3GeometryWriter m_gml3Writer;
	
	
	public MIGmlFeatureCollectionWriter(IGmlIdWriter idWriter)
	{
		super();
		// Built once per writer instance; the given id writer decides the gml id attributes on the
		// geometry elements it emits.
		m_gml3Writer = new Gml3GeometryWriter(idWriter);
	}
	
    /*
     *(non-Javadoc)
	 * @see com.zalberio.midev.persistence.gml.IGmlFeatureCollectionWriter#writeFeatureCollection(com.zalberio.midev.xml.write.IXmlWriter, com.zalberio.midev.feature.IFeatureCollection)
	 */
	public void writeFeatureCollection(IXmlWriter writer, IFeatureCollection dbSet) 
    {
        // This method owns the iterator it obtains here, so the finally block disposes it even
        // when writing fails with GmlRuntimeException.
        final IFeatureIterator iterator = dbSet.iterator();
        try {
            this.writeFeatureCollection(writer, iterator, dbSet.getMetadata());
        } finally {
            iterator.dispose();
        }
	}

    public void writeFeatureCollection(IXmlWriter xmlWriter,
            IFeatureIterator iterator, IFeatureCollectionMetadata dsMetadata)
    {
        // XmlWriterException is rethrown as GmlRuntimeException, with it as the cause.
        try {
            // Child order is fixed: metadata, description, names, bounds, then features.
            xmlWriter.writeStartElement("mxp", "FeatureCollection", "http://www.zalberio.com/mxp");
            this.publishMetadataProperty(xmlWriter, dsMetadata) ;
            // A null description omits the gml:description element entirely.
            if (dsMetadata.getDescription() != null)
            {
                xmlWriter.writeElementString("gml", "description", "http://www.opengis.net/gml", dsMetadata.getDescription());
            }
            this.publishName(xmlWriter, dsMetadata) ;
            this.publishBoundedBy(xmlWriter, dsMetadata) ;
            //Feature
            if (iterator.hasNext()) 
            {
            	IFeature feature = iterator.next();
                xmlWriter.writeStartElement("mxp", "FeatureMembers", "http://www.zalberio.com/mxp");
                this.publishFeature(xmlWriter, feature);
                while (iterator.hasNext()) {
                    feature = iterator.next();
                    this.publishFeature(xmlWriter, feature);
                }
                xmlWriter.writeEndElement();    // </mxp:FeatureMembers>
            }
            xmlWriter.writeEndElement() ; //<mxp:FeatureCollection.../>
        } catch (XmlWriterException ex) {
            throw new GmlRuntimeException(GmlRuntimeException.WRITE_FEATURE_ERROR, ex) ;
        }
    }

    private void publishMetadataProperty(IXmlWriter xmlWriter,
            IFeatureCollectionMetadata dsMetadata) throws XmlWriterException
    {
        xmlWriter.writeStartElement("gml", "metaDataProperty", "http://www.opengis.net/gml");
        this.publishFeatureCollectionMetaData(xmlWriter, dsMetadata);
        xmlWriter.writeEndElement();
    }

    private void publishFeatureCollectionMetaData(IXmlWriter xmlWriter,
            IFeatureCollectionMetadata dsMetadata) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "FeatureCollectionMetaData", "http://www.zalberio.com/mxp");
        this.publishAttributeDefinitionSet(xmlWriter, dsMetadata) ;
        this.publishDefaultAttributeStyleSet(xmlWriter, dsMetadata);
        this.publishKeyDefinition(xmlWriter, dsMetadata);
        xmlWriter.writeEndElement();        
    }

    private void publishAttributeDefinitionSet(IXmlWriter xmlWriter, IFeatureCollectionMetadata dsMetadata) throws XmlWriterException
    {
        // The definitions are written in collection order.
        final AttributeDefinitionCollection attrs = dsMetadata.getAttributeDefinitions() ;
        xmlWriter.writeStartElement("mxp", "AttributeDefinitionSet", "http://www.zalberio.com/mxp");
        // Computed once and reused as the ref of every style attribute definition in the loop.
        final String geometryColumnName = FeatureUtilities.getDefaultGeometryName(attrs);
        for (IAttributeDefinition attr : attrs)
        {
			// Geometry, style and raster attributes each get their own definition element; every
			// other data type becomes a ValueAttributeDefinition.
			switch (attr.getDataType())
			{
				case FEATURE_GEOMETRY:
					// The cast assumes every FEATURE_GEOMETRY definition implements
					// IGeometryAttributeDefinition; any other implementation would throw
					// ClassCastException here.
					publishGeometryAttributeDefinition(xmlWriter, (IGeometryAttributeDefinition) attr);
					break;
				case STYLE:
			        publishStyleAttributeDefinition(xmlWriter, attr, geometryColumnName);
			        break;
				case RASTER:
					publishRasterAttributeDefinition(xmlWriter, (IRasterAttributeDefinition) attr);
					break;
			    default:
			    	publishValueAttributeDefinition(xmlWriter, attr);
                    break;
			}
        }
        xmlWriter.writeEndElement();
    }

    private void publishDefaultAttributeStyleSet(IXmlWriter xmlWriter,
            IFeatureCollectionMetadata dsMetadata) throws XmlReaderException
    {
        // The set element is always written, even when no geometry attribute has a default style,
        // in which case it stays empty.
        xmlWriter.writeStartElement("mxp", "DefaultAttributeStyleSet", "http://www.zalberio.com/mxp");
        final AttributeDefinitionCollection attrs = dsMetadata.getAttributeDefinitions();
        for (IAttributeDefinition attr:attrs)
        {
            // Only geometry attributes carry default styles; a null style is skipped inside
            // publishDefaultAttributeStyle.
            if (attr.getDataType().equals(AttributeType.FEATURE_GEOMETRY))
            {
            	IStyle defaultAttributeStyle = ((IGeometryAttributeDefinition)attr).getDefaultStyle();
            	this.publishDefaultAttributeStyle(xmlWriter, attr.getName(), defaultAttributeStyle);
            }
        }
        xmlWriter.writeEndElement();
    }

    private void publishDefaultAttributeStyle(IXmlWriter xmlWriter, final String name, IStyle defaultStyle)
    {
        if (defaultStyle != null) {
            xmlWriter.writeStartElement("DefaultAttributeStyle", "http://www.zalberio.com/mxp");

            // The ref attribute ties the style to its geometry attribute by name, for example
            // ref="Obj" for a geometry column named Obj.
            xmlWriter.writeAttributeString("ref", name);
            final StyleWriter styleWriter = new StyleWriter(xmlWriter);
            styleWriter.write(defaultStyle);
            xmlWriter.writeEndElement();    //</DefaultAttributeStyle>
        }
    }

    private void publishValueAttributeDefinition(IXmlWriter xmlWriter, IAttributeDefinition attr) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "ValueAttributeDefinition", "http://www.zalberio.com/mxp");
        final String name = attr.getName();
        // The attribute name serves as both id and name, which is the value the ref attributes on
        // Val, Geom, Style and Raster elements point back to.
        xmlWriter.writeAttributeString("id", name);
        xmlWriter.writeAttributeString("name", name);
        // The type text comes from MapInfoCodespaceHandler, based on the definition's data type.
        xmlWriter.writeAttributeString("type", MapInfoCodespaceHandler.toString(attr));
        xmlWriter.writeEndElement();
    }

    private void publishGeometryAttributeDefinition(IXmlWriter xmlWriter, IGeometryAttributeDefinition attr) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "GeometryAttributeDefinition", "http://www.zalberio.com/mxp");
        final String name = attr.getName();
        final CoordSys cs = attr.getSpatialInfo().getCoordSys();

        xmlWriter.writeAttributeString("id", name);
        xmlWriter.writeAttributeString("name", name);
        // The coordinate system comes from the definition's spatial info, so that spatial info
        // must be present.
        xmlWriter.writeAttributeString("srsName", COORDSYS_FORMAT.format(cs));
        xmlWriter.writeAttributeString("use", "feature");

        String styleRef = attr.getDefaultStyleAttribute();
        // styleRef is written only when the geometry definition names a default style attribute.
        if (styleRef != null) {
            xmlWriter.writeAttributeString("styleRef", styleRef);
        }

        xmlWriter.writeEndElement();    //</mxp:GeometryAttributeDefinition>
    }

    private void publishStyleAttributeDefinition(IXmlWriter xmlWriter, IAttributeDefinition attr, String geometryColumnName) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "StyleAttributeDefinition", "http://www.zalberio.com/mxp");
        final String name = attr.getName();
        xmlWriter.writeAttributeString("id", name);
        xmlWriter.writeAttributeString("name", name);
        // Every style definition points at the collection's default geometry column, however many
        // geometry attributes exist.
        xmlWriter.writeAttributeString("ref", geometryColumnName);
        xmlWriter.writeAttributeString("use", "feature");
        xmlWriter.writeEndElement();    //</mxp:StyleAttributeDefinition>        
    }

    private void publishRasterAttributeDefinition(IXmlWriter xmlWriter, IRasterAttributeDefinition attr) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "RasterAttributeDefinition", "http://www.zalberio.com/mxp");
        final String name = attr.getName();
        // Raster definitions carry an srsName like geometry ones, but no use or styleRef
        // attribute.
        final CoordSys cs = attr.getSpatialInfo().getCoordSys();

        xmlWriter.writeAttributeString("id", name);
        xmlWriter.writeAttributeString("name", name);
        xmlWriter.writeAttributeString("srsName", COORDSYS_FORMAT.format(cs));
        xmlWriter.writeEndElement();    //</mxp:RasterAttributeDefinition>
    }

    /**
     * Writes nothing, so FeatureCollectionMetaData ends with the default style set.
     */
    private void publishKeyDefinition(IXmlWriter xmlWriter, IFeatureMetadata dsMetadata) throws XmlWriterException
    {
        // no key definition is written
    }

    private void publishName(IXmlWriter xmlWriter, IFeatureCollectionMetadata dsMetadata) throws XmlWriterException
    {
        // A null collection writes nothing; otherwise each entry gets its own gml:name element, so
        // two names give two elements.
        final Collection<String> names = dsMetadata.getNames();
        if (names != null) 
        {
            for (String name : names) 
            {
                xmlWriter.writeStartElement("gml", "name", "http://www.opengis.net/gml");
                xmlWriter.writeString(name);
                xmlWriter.writeEndElement(); //</name>
            }
        }
    }

    private void publishBoundedBy(IXmlWriter xmlWriter, IFeatureCollectionMetadata dsMetadata) throws XmlWriterException
    {
    	// The envelope is looked up for the default geometry attribute only. Without any geometry
    	// attribute, a null envelope is passed and Gml3GeometryWriter decides what boundedBy
    	// contains.
    	String geomAttr = FeatureUtilities.getDefaultGeometryName(dsMetadata.getAttributeDefinitions());
    	if (geomAttr != null) {
			m_gml3Writer.writeBoundedBy(xmlWriter, 
			        dsMetadata.getEnvelope(geomAttr), GML3MinorVersions.GML_3_0_0);
		} else {
			m_gml3Writer.writeBoundedBy(xmlWriter, null, GML3MinorVersions.GML_3_0_0);
		}
    }

    private void publishFeature(IXmlWriter xmlWriter, IFeature feature) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "Feature", "http://www.zalberio.com/mxp");
        final IFeatureMetadata metadata = feature.getMetadata();
        // Attributes are taken from each feature's own metadata rather than the collection's, so
        // every feature is written by its own schema.
        final AttributeDefinitionCollection attrs = metadata.getAttributeDefinitions();
        

        for (IAttributeDefinition attr : attrs) {
			final String name = attr.getName();
			// Null attributes produce no child element at all, rather than an empty Val.
			if (!feature.isNull(name)) {
				switch (attr.getDataType()) {
					case FEATURE_GEOMETRY:
						publishGeom(xmlWriter, name, feature.getFeatureGeometry(name));
						break;

					case STYLE:
						publishStyle(xmlWriter, name, feature.getStyle(name));
						break;

					case RASTER:
						publishRaster(xmlWriter, name, feature.getRasterDataset(name));
						break;

					case STRING:
						publishVal(xmlWriter, name, feature.getString(name));
						break;

					case LONG_INTEGER:
						// Numeric, boolean, character and date/time values are converted to text
						// through XmlConvert.toString for their type.
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getLong(name)));
						break;

					case INTEGER:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getInt(name)));
						break;

					case SHORT_INTEGER:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getShort(name)));
						break;

					case BYTE:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getByte(name)));
						break;

					case DOUBLE:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getDouble(name)));
						break;

					case FLOAT:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getFloat(name)));
						break;

					case BOOLEAN:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getBoolean(name)));
						break;

					case DATE:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getDate(name)));
						break;

					case TIME:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getTime(name)));
						break;

					case DATE_TIME:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getDateTime(name)));
						break;

					case DATE_TIME_ZONE:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getDateTimeZone(name)));
						break;

					case TIMESPAN:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getTimespan(name)));
						break;

					case BINARY:
						// Binary values become Base64 text; for example, the bytes 1, 2, 3 become
						// "AQID".
						publishVal(xmlWriter, name, Base64.encodeBase64String(feature.getBinary(name)));
						break;

					case CHAR:
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getChar(name)));
						break;

					case DBASE_DECIMAL:
						// DBASE_DECIMAL values are read as double and written exactly like DOUBLE.
						publishVal(xmlWriter, name, XmlConvert.toString(feature.getDouble(name)));
						break;

					default:
						// Any data type not listed above throws UnsupportedOperationException.
						// Since this is not an XmlWriterException, it passes out of
						// writeFeatureCollection without being wrapped.
						throw new UnsupportedOperationException();

				}
			}
        }
        xmlWriter.writeEndElement();    //</mxp:Feature>        
    }

    private void publishVal(IXmlWriter xmlWriter, final String name,
            final String val) throws XmlWriterException
    {
        // Each value is one mxp:Val element whose ref names the attribute and whose text is the
        // converted value.
        xmlWriter.writeStartElement("mxp", "Val", "http://www.zalberio.com/mxp");
        xmlWriter.writeAttributeString("ref", name);
        xmlWriter.writeString(val);
        xmlWriter.writeEndElement();    //</mxp:Val>                
    }

    private void publishGeom(IXmlWriter xmlWriter, final String name,
            IFeatureGeometry fg) throws XmlWriterException
    {
        xmlWriter.writeStartElement("mxp", "Geom", "http://www.zalberio.com/mxp");
        xmlWriter.writeAttributeString("ref", name);
        // The Geom element and its ref are written even when the geometry getter returns null;
        // only the GML content is then left out.
        if (fg != null)
        {
        	m_gml3Writer.writeFeatureGeometry(xmlWriter, fg, GML3MinorVersions.GML_3_0_0);
        }
        xmlWriter.writeEndElement();    //</mxp:Geom>            
    }

    private void publishStyle(IXmlWriter xmlWriter, final String name,
            IStyle style) throws XmlWriterException
    {
        // Unlike Geom, a null style drops the whole Style element, so nothing marks the attribute
        // in the output.
        if (style != null) {
            xmlWriter.writeStartElement("mxp", "Style", "http://www.zalberio.com/mxp");
            xmlWriter.writeAttributeString("ref", name);
            final StyleWriter styleWriter = new StyleWriter(xmlWriter);
            styleWriter.write(style);
            xmlWriter.writeEndElement();    //</mxp:Style>            
        }
    }

    private void publishRaster(IXmlWriter xmlWriter, final String name,
            IRasterDataset raster) throws XmlWriterException
    {
        // Only an element carrying the ref attribute is written; no raster content goes into the
        // document.
        xmlWriter.writeStartElement("mxp", "Raster", "http://www.zalberio.com/mxp");
        xmlWriter.writeAttributeString("ref", name);
        xmlWriter.writeEndElement();    //</mxp:Raster>
    }

}
