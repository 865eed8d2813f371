/*
 * Reads a DBDataSourceMetadata element into a list of ColumnHint entries, one per named column.
 * The parse method reads the children in a fixed order: geometry or X/Y columns, inline style,
 * style column, label style (skipped), key columns, geohash column, then scalar columns. Each
 * optional child is read only when the reader is positioned at it. The helpers share the hints
 * list, and later sections depend on hints added earlier. The style helpers act on the geometry or
 * X/Y hints already present. The key, geohash and scalar helpers update an existing hint by name
 * before adding a new one.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.common.StyleType;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.StyleReader;
import com.zalberio.midev.xml.read.IXmlReader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A parser for the DBDataSourceMetadata XML node that turns it into a list of
 * column hints.
 */
public class DBDataSourceMetadataParser
{

    /**
     * Parses DBDataSourceMetadata XML node.
     * 
     * @param reader
     *        The XML reader instance
     * @return List<ColumnHint>
     */
    public List<ColumnHint> parse(final IXmlReader reader)
    {

        // Checked before anything is read, so a reader at the wrong element fails without
        // consuming input.
        if (!reader.isStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp"))
        {
            throw new IllegalArgumentException("XML reader is not positioned at a DBDataSourceMetadata element");
        }

        List<ColumnHint> hints = new ArrayList<ColumnHint>();

        reader.readStartElement("DBDataSourceMetadata", "http://www.zalberio.com/mxp");

        // Stays null in the X/Y case or when neither element is present, and then
        // parseFeatureStyleAttribute records the style column only on its own hint.
        ColumnHint geometryColumn = null;
        if (reader.isStartElement("FeatureGeometryAttribute", "http://www.zalberio.com/mxp"))
        {
            geometryColumn = parseFeatureGeometryAttribute(reader, hints);
        }
        else if (reader.isStartElement("FeatureXYAttributes", "http://www.zalberio.com/mxp"))
        {
            parseFeatureXYAttributes(reader, hints);
        }

        // Must come after the geometry/XY branch, because parseFeatureStyle gives the style only
        // to hints already in the list that are geometry, X or Y columns.
        if (reader.isStartElement("FeatureStyle", "http://www.zalberio.com/mxp"))
        {
            parseFeatureStyle(reader, hints);
        }

        if (reader.isStartElement("FeatureStyleAttribute", "http://www.zalberio.com/mxp"))
        {
            parseFeatureStyleAttribute(reader, hints, geometryColumn);
        }

        if (reader.isStartElement("LabelStyleAttribute", "http://www.zalberio.com/mxp"))
        {
            // The LabelStyleAttribute is not supported, so skip it
            reader.skip();
        }

        if (reader.isStartElement("KeyAttributes", "http://www.zalberio.com/mxp"))
        {
            parseKeyAttributes(reader, hints);
        }
        
        if (reader.isStartElement("GeohashAttribute", "http://www.zalberio.com/mxp"))
        {
        	parseGeohashIndexAttributes(reader, hints);
        }

        if (reader.isStartElement("ScalarAttributes", "http://www.zalberio.com/mxp"))
        {
            parseScalarAttributes(reader, hints);
        }

        reader.readEndElement();

        return hints;
    }
    
    private void parseKeyAttributes(IXmlReader reader, List<ColumnHint> hints)
    {
    	// Each AttributeName child marks one column unique. A name already in hints, such as the
    	// geometry column, is updated in place rather than added twice.
    	reader.readStartElement("KeyAttributes", "http://www.zalberio.com/mxp");
    	
    	while(reader.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
    	{
    		String attributeName = reader.readElementString("AttributeName", "http://www.zalberio.com/mxp");
    		ColumnHint hint = ColumnHint.getColumnHint(hints, attributeName);
    		
    		if (hint == null)
    		{
    			hint = new ColumnHint(attributeName);
    			hints.add(hint);
    		}
    		
    		hint.setUnique(Boolean.TRUE);
    	}
    	
    	reader.readEndElement();
    }
    
    private void parseGeohashIndexAttributes(final IXmlReader reader, final List<ColumnHint> hints)
    {
    	// The precision attribute is read before readElementString moves past the element.
    	final String precisionAttr = reader.getAttribute("precision");
    	if (StringUtils.isEmpty(precisionAttr))
    	{
    		throw new IllegalArgumentException("Precision attribute is required for GeohashAttribute.");
    	}
    	
    	// A value that is not an integer makes Integer.parseInt throw NumberFormatException.
    	final int precision = Integer.parseInt(precisionAttr);
    	// Accepts 1 to 12 inclusive: "5" passes, while "0" or "13" throw.
    	if (precision > 12 || precision < 1)
    	{
    		throw new IllegalArgumentException("Precision range should be between 1 and 12.");
    	}
    	
    	final String indexName = reader.readElementString("GeohashAttribute", "http://www.zalberio.com/mxp");
    	if (StringUtils.isEmpty(indexName))
    	{
    		throw new IllegalArgumentException("GeohashAttribute element value is required .");
    	}
    	
    	ColumnHint indexColumnHint = null;
    	// Names are matched ignoring case, so an existing hint named "GEOHASH" is reused for an
    	// element value "geohash".
    	for (ColumnHint columnHint: hints)
    	{
    		if (columnHint.getName().equalsIgnoreCase(indexName))
    		{
    			indexColumnHint = columnHint;
    			break;
    		}
    	}
    	
    	if (indexColumnHint == null)
    	{
    		indexColumnHint = new ColumnHint(indexName);
    		hints.add(indexColumnHint);
    	}
    	
    	indexColumnHint.setPrecision(precision);
    			
    }

    private ColumnHint parseFeatureGeometryAttribute(IXmlReader r, List<ColumnHint> hints)
    {
        // <FeatureGeometryAttribute
        // xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
        // xsi:type="FeatureGeometryAttribute" srsName="epsg:26939"
        // xmlns="http://www.zalberio.com/mxp">SHAPE</FeatureGeometryAttribute>
        String srsName = r.getAttribute("srsName");
        // srid is optional and is set on the hint only when it is not empty.
        String srid = r.getAttribute("srid");

        // Now read the name of the column that contains the geometry
        String geomAttributeName = r.readElementString("FeatureGeometryAttribute", "http://www.zalberio.com/mxp");

        // Create the column hint and add it to our collection
        ColumnHint hint = new ColumnHint(geomAttributeName);
        hint.setAttributeType(AttributeType.FEATURE_GEOMETRY);

        SpatialInfo spatialInfo = createSpatialInfo(srsName);

        hint.setSpatialInfo(spatialInfo);
        hints.add(hint);
        ColumnHint geometryColumn = hint;

        if (!StringUtils.isEmpty(srid))
        {
            geometryColumn.setSrid(srid);
        }

        return geometryColumn;
    }

    private void parseFeatureXYAttributes(IXmlReader r, List<ColumnHint> hints)
    {
        String srsName = r.getAttribute("srsName");
        // srsName is read before readStartElement moves the reader past the element's attributes.
        r.readStartElement("FeatureXYAttributes", "http://www.zalberio.com/mxp");
        // XAttribute must come before YAttribute, and each becomes its own hint flagged as the X
        // or the Y column.
        String xCol = r.readElementString("XAttribute", "http://www.zalberio.com/mxp");
        ColumnHint xHint = new ColumnHint(xCol);
        xHint.setXColumn(true);
        hints.add(xHint);

        String yCol = r.readElementString("YAttribute", "http://www.zalberio.com/mxp");
        ColumnHint yHint = new ColumnHint(yCol);
        yHint.setYColumn(true);
        hints.add(yHint);

        if (srsName != null)
        {
            // Both hints get the same SpatialInfo instance; without srsName neither gets any
            // spatial info.
            SpatialInfo spatialInfo = createSpatialInfo(srsName);
            xHint.setSpatialInfo(spatialInfo);
            yHint.setSpatialInfo(spatialInfo);
        }

        r.readEndElement();
    }

    /**
     * Resolves the srs name, such as "epsg:26939", through the default CoordSysFactory.
     */
    private SpatialInfo createSpatialInfo(String srsName)
    {
        return SpatialInfo.create(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName));
    }

    private void parseFeatureStyle(IXmlReader reader, List<ColumnHint> hints)
    {

        // <FeatureStyle>
        // <Style name="Polygon Style">
        // <CompositeStyle>
        // <SimpleStyle><Fill><Color>FFE82D2D</Color><Pattern>21</Pattern>
        // </Fill><Border pattern="33" color="FF000000"
        // width="1"></Border></SimpleStyle>
        // </CompositeStyle>
        // </Style>
        // </FeatureStyle>

        reader.readStartElement("FeatureStyle", "http://www.zalberio.com/mxp");

        // The single parsed style is shared by the geometry hint or by both X/Y hints, and
        // resource references are resolved through RepositoryResourceResolver.
        IStyle style = StyleReader.parseStyle(reader, RepositoryResourceResolver.INSTANCE);

        for (ColumnHint hint : hints)
        {
            if (hint.getAttributeType() == AttributeType.FEATURE_GEOMETRY || hint.isXColumn() || hint.isYColumn())
            {
                hint.setStyle(style);
            }
        }

        reader.readEndElement();
    }

    private void parseFeatureStyleAttribute(IXmlReader r, List<ColumnHint> hints, ColumnHint geometryColumn)
    {
        // <FeatureStyleAttribute type="simple" xsi:type="FeatureStyleAttribute">
        // displayStyle</FeatureStyleAttribute>
        StyleType type = null;
        // type is read before readElementString moves past the element.
        String styleType = r.getAttribute("type");
        String styleAttributeName = r.readElementString("FeatureStyleAttribute", "http://www.zalberio.com/mxp");
        ColumnHint hint = new ColumnHint(styleAttributeName);
        hint.setAttributeType(AttributeType.STYLE);
        if (styleType != null)
        {
            // The value is upper-cased to match a StyleType constant name, so "simple" becomes
            // "SIMPLE". Any other unknown value makes valueOf throw IllegalArgumentException.
            type = StyleType.valueOf(styleType.toUpperCase());
        }
        else
        {
            type = StyleType.NONE;
        }
        // With a geometry column, the style column name and type are copied onto it as well. In
        // the X/Y case only the style hint records them.
        if (geometryColumn != null)
        {
            geometryColumn.setStyleColumn(styleAttributeName);
            geometryColumn.setStyleType(type);
        }
        hint.setStyleType(type);
        // Added as a new hint without checking for an existing hint of the same name.
        hints.add(hint);
    }

    private void parseScalarAttributes(IXmlReader r, List<ColumnHint> hints)
    {
        r.readStartElement("ScalarAttributes", "http://www.zalberio.com/mxp");
        // Compares only the local name, not the namespace, to decide whether another
        // ScalarAttribute follows.
        while (r.getLocalName().equals("ScalarAttribute"))
        {
            parseScalarAttribute(r, hints);
        }
        r.readEndElement();
    }

    private void parseScalarAttribute(IXmlReader r, List<ColumnHint> hints)
    {
        r.readStartElement("ScalarAttribute", "http://www.zalberio.com/mxp");
        String name = r.readElementString("Name", "http://www.zalberio.com/mxp");
        // The element text must exactly equal an AttributeType constant name, such as STRING, or
        // valueOf throws.
        AttributeType attributeType = AttributeType.valueOf(r.readElementString("AttributeType", "http://www.zalberio.com/mxp"));

        // A hint added earlier, such as a key column, keeps its unique flag and also gets this
        // type.
        ColumnHint hint = ColumnHint.getColumnHint(hints, name);
        if (hint == null)
        {
            hint = new ColumnHint(name);
            hints.add(hint);
        }

        hint.setAttributeType(attributeType);
        r.readEndElement();
    }
}
