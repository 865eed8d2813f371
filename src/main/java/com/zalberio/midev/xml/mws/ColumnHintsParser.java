/*
 * Reads a ColumnHints XML element into a list of ColumnHint objects. parse checks and consumes the
 * wrapper, then calls parseColumnHint once per child until the reader reaches the closing
 * ColumnHints tag. parseColumnHint reads the required Name and AttributeType, then up to three
 * optional elements, and turns an SRS name into SpatialInfo through the default coordinate-system
 * factory.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.common.StyleType;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.xml.read.IXmlReader;

import java.util.ArrayList;
import java.util.List;

public class ColumnHintsParser
{
    public List<ColumnHint> parse(IXmlReader reader)
    {
        if (!reader.isStartElement("ColumnHints", "http://www.zalberio.com/mxp")) {
            throw new IllegalArgumentException("XML reader is not positioned at a ColumnHints element");
        }

        final List<ColumnHint> hints = new ArrayList<ColumnHint>();
        reader.readStartElement("ColumnHints", "http://www.zalberio.com/mxp");
        // The loop ends only when the reader sits on the closing ColumnHints tag. Every child must
        // therefore be a ColumnHint element that parseColumnHint fully consumes.
        while (!reader.getLocalName().equals("ColumnHints")) {
            hints.add(parseColumnHint(reader));
        }
        reader.readEndElement();
        return hints;
    }

    private ColumnHint parseColumnHint(IXmlReader r) {
        r.readStartElement("ColumnHint", "http://www.zalberio.com/mxp");
        final String name = r.readElementString("Name", "http://www.zalberio.com/mxp");
        // Name must come before AttributeType. Enum.valueOf throws IllegalArgumentException when
        // the text is not an exact constant name.
        final AttributeType attributeType = AttributeType.valueOf(r.readElementString("AttributeType", "http://www.zalberio.com/mxp"));
        final ColumnHint hint = new ColumnHint(name);
        hint.setAttributeType(attributeType);
        // SRSName, StyleColumn and StyleType are each optional, but they are recognised only in
        // this order.
        if (r.isStartElement("SRSName", "http://www.zalberio.com/mxp")) {
            final String srsName = r.readElementString("SRSName", "http://www.zalberio.com/mxp");
            hint.setSpatialInfo(createSpatialInfo(srsName));
        }
        if(r.isStartElement("StyleColumn", "http://www.zalberio.com/mxp")) {
            hint.setStyleColumn(r.readElementString("StyleColumn", "http://www.zalberio.com/mxp"));
        }
        if(r.isStartElement("StyleType", "http://www.zalberio.com/mxp")) {
            hint.setStyleType(StyleType.valueOf(r.readElementString("StyleType","http://www.zalberio.com/mxp")));
        }
        r.readEndElement();
        return hint;
    }

    private SpatialInfo createSpatialInfo(String srsName) {
        return new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(srsName));
    }

}
