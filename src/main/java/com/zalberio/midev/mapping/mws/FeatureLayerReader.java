/*
 * Builds a FeatureLayer from a FeatureLayer element. It reads the element's attributes first, then
 * its children in a fixed order: visibility, optional display conditions (skipped), the data
 * source reference, an optional base style (skipped), the style modifier theme list and an
 * optional label source reference. The table resolved from the data source reference is handed to
 * the ModifierReader so theme modifiers bind to it. Each optional child is tested with
 * isStartElement at its own point in the sequence, so a child out of that order is not picked up
 * by its check.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.mws.DataSourceDefinitionSet;
import com.zalberio.midev.xml.read.IXmlReader;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a feature layer from an xml reader.
 *
 */
public final class FeatureLayerReader {
    private final ModifierReader m_modifierReader;
    private final DataSourceDefinitionSet m_dataSourceDefinitionSet;

    FeatureLayerReader(ModifierReader modifierReader, DataSourceDefinitionSet dataSourceDefinitionSet) {
        m_modifierReader = modifierReader;
        m_dataSourceDefinitionSet = dataSourceDefinitionSet;
    }

    public final IFeatureLayer parseFeatureLayer(IXmlReader r) {
        final CommonLayerProperties commonLayerProperties = CommonReader.parseCommonLayerAttributes(r);
        // These attributes are read before readStartElement, which moves the reader past the start
        // tag.
        String showLineDirection = r.getAttribute("showLineDirection");
        String namedLabelSourceRef = r.getAttribute("namedLabelSourceRef");
        String id = r.getAttribute("id");

        r.readStartElement("FeatureLayer", "http://www.zalberio.com/mxp");

        VisibilityProperties visibilityProperties = CommonReader.parseVisibility(r);

        // Only the local name is checked here, unlike the namespaced checks further down.
        if (r.isStartElement("LayerDisplayConditionsSet")) {
            r.skip();
        }

        ITable table = m_dataSourceDefinitionSet.parseDataSourceRef(r);

        // The alias attribute goes to the constructor and the name attribute becomes the
        // description, mirroring FeatureLayerWriter, which writes the description as name and the
        // layer id as alias.
        FeatureLayer layer = new FeatureLayer(table,
                commonLayerProperties.getAlias());
        layer.setDescription(commonLayerProperties.getName());
        layer.setRefId(id);
        // A missing attribute leaves null, so "not set" stays distinct from false.
        layer.setShowLineDirection((showLineDirection == null) ? null : Boolean.valueOf(XmlConvert.parseBoolean(showLineDirection)));

        if (StringUtils.isNotEmpty(namedLabelSourceRef)) {
            layer.setNamedLabelSourceRef(namedLabelSourceRef);
        }

        // Only the single constraint carried by the Visibility element is added to the layer's
        // list.
        if (visibilityProperties != null) {
            layer.setRenderable(visibilityProperties.isVisible());
            if (visibilityProperties.getVisibilityConstraint() != null) {
            	layer.getVisibilityConstraints().add(visibilityProperties.getVisibilityConstraint());
            }
        }

        if (r.isStartElement("BaseFeatureStyle", "http://www.zalberio.com/mxp")) {
            // the base style is not read
            r.skip();
        }

        // Styledefinitions
        if (r.isStartElement("FeatureStyleModifierThemeList", "http://www.zalberio.com/mxp")) {
            // Modifiers are parsed against the table resolved above, which is why the data source
            // reference has to come before the theme list.
            layer.getFeatureStyleModifierList().addAll(m_modifierReader.parse(r, table));
        }

        // The element form is applied after the attribute, so it wins when both are present.
        if (r.isStartElement("NamedLabelSourceRef", "http://www.zalberio.com/mxp")) {
            layer.setNamedLabelSourceRef(r.getAttribute("resourceID"));
            r.skip();
        }

        r.readEndElement();

        return layer;
    }


}
