package com.zalberio.midev.xml.mws;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.repository.Resource;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.StyleWriter;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers to write DBDataSourceMetadata XML nodes.
 */
public final class DBDataSourceMetadataWriter
{

    /**
     * Only static helpers, so instances are not allowed.
     */
    private DBDataSourceMetadataWriter()
    {
    }

    /**
     * Writes supplied <code>List&lt;ColumnHint&gt;</code> as a metadata XML
     * node.
     * 
     * @param columnHints
     *            list of column hints
     * @param w
     *            XML writer instance
     */
    public static void writeColumnHintsAsDBDataSourceMetadata(List<ColumnHint> columnHints, IXmlWriter w)
    {
        // Copy the list coz we will be changing it
        columnHints = new ArrayList<ColumnHint>(columnHints);

        w.writeStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp");

        ColumnHint geometry = getGeometryColumnHint(columnHints);
        // Looked up before any removals so the geohash column is found even though later steps
        // shrink the list.
        ColumnHint geohashIndexColumnHint = JdbcDataAccessUtilities.getGeohashIndexColumnHint(columnHints);

        // If we have x and y columns we'll have this list, otherwise it will be
        // empty
        List<ColumnHint> xyHints = getXYColumnHints(columnHints);

        // Do we have a style for geometry or x and y columns?
        // If we don't, no FeatureStyle node will be written
        IStyle inlineStyle = null;

        // Each written hint is removed from the copy so it is not written again under
        // ScalarAttributes.
        if (geometry != null)
        {
            inlineStyle = geometry.getStyle();

            // Write the geometry node
            columnHints.remove(geometry);
            w.writeStartElement("FeatureGeometryAttribute", "http://www.zalberio.com/mxp");
            // srid is not required, but write it if it's available
            String srid = geometry.getSrid();
            if (srid != null)
            {
                w.writeAttributeString("srid", srid);
            }
            // Unlike the X/Y branch there is no null check, so a geometry hint must carry a
            // SpatialInfo with at least one code.
            w.writeAttributeString("srsName", getSrsName(geometry.getSpatialInfo()));

            w.writeString(geometry.getName());
            w.writeEndElement();
        }
        else if (xyHints.size() > 0)
        {
            // Exactly one X and one Y hint are required; one column alone or duplicates throw
            // rather than writing partial XML.
            if (xyHints.size() != 2)
            {
                throw new IllegalStateException("There must be two column hints for X and Y columns");
            }

            // The style and SpatialInfo are taken from the X hint only, relying on index 0 being
            // the X column.
            inlineStyle = xyHints.get(0).getStyle();

            columnHints.removeAll(xyHints);
            w.writeStartElement("FeatureXYAttributes", "http://www.zalberio.com/mxp");
            
            final SpatialInfo spatialInfo = xyHints.get(0).getSpatialInfo();
            
            
            if (spatialInfo != null)
            {
                w.writeAttributeString("srsName", getSrsName(xyHints.get(0).getSpatialInfo()));
            }
            
            w.writeElementString("XAttribute", "http://www.zalberio.com/mxp", xyHints.get(0).getName());
            w.writeElementString("YAttribute", "http://www.zalberio.com/mxp", xyHints.get(1).getName());
            w.writeEndElement();
        }

        if (inlineStyle != null)
        {
            // Get the style of the geometry column or x, y columns and write as
            // an inline style if necessary
            w.writeStartElement("FeatureStyle", "http://www.zalberio.com/mxp");
            // Styles that are repository resources are written as named references instead of
            // being expanded inline.
            if (inlineStyle instanceof Resource)
            {
                IStyleWriter writer = new NamedStyleReferenceWriter(w);
                writer.write(inlineStyle);
            }
            else
            {
                IStyleWriter writer = new StyleWriter(w);
                writer.write(inlineStyle);
            }
            w.writeEndElement();
        }

        ColumnHint styleColumn = getStyleColumnHint(columnHints);
        if (styleColumn != null)
        {
            // Without its own style type the style column takes the one of the
            // geometry column, or of the X column
            if (styleColumn.getStyleType() == null && geometry != null)
            {
                styleColumn.setStyleType(geometry.getStyleType());
            }
            else if (styleColumn.getStyleType() == null && xyHints.size() > 0)
            {
                styleColumn.setStyleType(xyHints.get(0).getStyleType());
            }
            writeFeatureStyleAttribute(columnHints, w, styleColumn);
        }
        
        final List<String> keyColumns = new ArrayList<String>();
        
        // Key columns are collected after the geometry, X/Y and style hints were removed, so those
        // are never listed as keys.
        for (final ColumnHint hint : columnHints)
        {
        	if (Boolean.TRUE.equals(hint.getUnique()))
        	{
        		keyColumns.add(hint.getName());
        	}
        }
        
        if (!keyColumns.isEmpty())
        {
        	w.writeStartElement("KeyAttributes", "http://www.zalberio.com/mxp");
        	
        	for (final String keyColumn : keyColumns)
        	{
        		w.writeElementString("AttributeName", "http://www.zalberio.com/mxp", keyColumn);
        	}
        	
        	w.writeEndElement();
        }

        if (geohashIndexColumnHint != null)
        {
        	//remove geohash index column from todo list
        	columnHints.remove(geohashIndexColumnHint);
        	
        	w.writeStartElement("GeohashAttribute", "http://www.zalberio.com/mxp");
        	
        	final Integer precision = geohashIndexColumnHint.getPrecision();
        	
        	// The geohash hint must carry a precision, otherwise toString fails on null.
        	w.writeAttributeString("precision", precision.toString());
        	w.writeString(geohashIndexColumnHint.getName());
        	
        	w.writeEndElement();
        }
        
        
        // If there are still columns to serialise, serialise them
        if (columnHints.size() > 0)
        {
            w.writeStartElement("ScalarAttributes", "http://www.zalberio.com/mxp");
            for (ColumnHint hint : columnHints)
            {
                AttributeType type = hint.getAttributeType();
                // Hints can have non-scalar types such as style; only
                // scalars are written here
                if (type != null && (type.isNumeric() || type.isDateType() || type == AttributeType.STRING))
                {
                    w.writeStartElement("ScalarAttribute", "http://www.zalberio.com/mxp");
                    w.writeElementString("Name", "http://www.zalberio.com/mxp", hint.getName());
                    w.writeElementString("AttributeType", "http://www.zalberio.com/mxp", type.name());
                    w.writeEndElement();
                }
            }
            w.writeEndElement();
        }

        w.writeEndElement();
    }

    /*
     * Remember to update the parser class as well to reflect any changes made
     * here.
     */

    private static void writeFeatureStyleAttribute(List<ColumnHint> columnHints, IXmlWriter w, ColumnHint styleHint)
    {

        // <FeatureStyleAttribute type="simple"
        // xsi:type="FeatureStyleAttribute">displayStyle</FeatureStyleAttribute>
        w.writeStartElement("FeatureStyleAttribute", "http://www.zalberio.com/mxp");
        // Without a style type the attribute is left out, which the parser reads as NONE
        if (styleHint.getStyleType() != null)
        {
            w.writeAttributeString("type", styleHint.getStyleType().name().toLowerCase());
        }

        w.writeString(styleHint.getName());
        w.writeEndElement();

        // Removes every hint with the style column name, not only the one instance, so duplicates
        // do not reappear as scalars.
        Iterator<ColumnHint> it = columnHints.iterator();
        while (it.hasNext())
        {
            ColumnHint hint = it.next();
            if (hint.getName().equals(styleHint.getName()))
            {
                it.remove();
            }
        }
    }

    /**
     * Returns the first geometry hint only; any further geometry hints stay in the list.
     */
    private static ColumnHint getGeometryColumnHint(List<ColumnHint> hints)
    {
        for (ColumnHint hint : hints)
        {
            if (hint.getAttributeType() == AttributeType.FEATURE_GEOMETRY)
            {
                return hint;
            }
        }

        return null;
    }

    private static List<ColumnHint> getXYColumnHints(List<ColumnHint> hints)
    {
        List<ColumnHint> xyHints = new ArrayList<ColumnHint>(2);
        for (ColumnHint hint : hints)
        {
            if (hint.isXColumn())
            {
                // We add this to the front of the list so Y column will get
                // added at index 1 i.e. second element of list
                xyHints.add(0, hint);
            }
            else if (hint.isYColumn())
            {
                xyHints.add(hint);
            }
        }
        return xyHints;
    }

    private static ColumnHint getStyleColumnHint(List<ColumnHint> hints)
    {
        for (ColumnHint hint : hints)
        {
            if (hint.getAttributeType() == AttributeType.STYLE)
            {
                return hint;
            }
        }

        return null;
    }
    
    // converts coordinate system instance to an srs name in the form
    // authority:code
    private static String getSrsName(SpatialInfo spatialInfo)
    {
        // Get the code of the coordinate system
        CodeSet codes = spatialInfo.getCoordSys().getCodes();

        // Prefer getting EPSG Code, if can't then pick MapInfo... if not
        // then just pick first
        Code code = codes.getFirstCode("epsg");

        if (code == null)
        {
            code = codes.getFirstCode("mapinfo");
        }

        if (code == null)
        {
            // Last fallback; a coordinate system with no codes makes next throw
            // NoSuchElementException.
            code = codes.iterator().next();
        }

        // Build the srs name as codespace:code
        return code.getCodeSpace() + ":" + code.getCode();
    }
}
