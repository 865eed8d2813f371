/*
 * Serializes a label definition as XML elements in the mxp namespace. writeLabelProperties opens
 * LabelProperties and calls the private helpers in a fixed order (visibility, text, text box,
 * reference position, layout, priority), then closes it. Every helper writes through the one
 * shared IXmlWriter, so on its normal path each one closes exactly the elements it opens.
 * Expressions and alignment are handed to CommonWriter, and fonts and area styles to IStyleWriter.
 * LabelVisibility and LabelText are always emitted, while the other sections are skipped when
 * their source values are null or, for offsets, zero.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.mapping.labeling.LabelPriorityExpression;
import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.MultiLineTextMode;
import com.zalberio.midev.mapping.labeling.RecalculationType;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.style.BoxBackground;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IStyleWriter;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Helper class for writing out common label data.
 */
public final class CommonLabelWriter
{
    /**
     * Streaming writer shared by all helpers; since writeLabelProperties nests their output by
     * call order, a helper that left an element open would misplace every later section.
     */
    private final IXmlWriter m_xmlWriter;
    private final CommonWriter m_commonWriter;
    private final IStyleWriter m_styleWriter;

    /**
     * Package-private; every collaborator is checked for null up front so the write methods can
     * use the fields without further checks.
     */
    CommonLabelWriter(IXmlWriter xmlWriter, CommonWriter commonWriter,
        IStyleWriter styleWriter)
    {
        ArgumentValidator.assertNotNullReference("m_xmlWriter", xmlWriter);
        ArgumentValidator.assertNotNullReference("commonWriter", commonWriter);
        ArgumentValidator.assertNotNullReference("styleWriter", styleWriter);
        m_xmlWriter = xmlWriter;
        m_commonWriter = commonWriter;
        m_styleWriter = styleWriter;
    }

    /**
     * labelProps, expression and priorityExpression may each be null: a null labelProps still
     * yields empty LabelVisibility and LabelText elements, a null expression omits
     * StringTokenList, and a null priority omits LabelPriority.
     */
    public void writeLabelProperties(
            com.zalberio.midev.mapping.labeling.LabelProperties labelProps,
            String expression,
            LabelPriorityExpression priorityExpression)
    {
        m_xmlWriter.writeStartElement("LabelProperties", "http://www.zalberio.com/mxp");

        //The child elements are written in schema order.
        writeLabelVisibility(labelProps);
        writeLabelText(expression, labelProps);
        writeLabelTextBox(labelProps);
        writeLabelReferencePosition(labelProps);
        writeLabelLayout(labelProps);
        writeLabelPriority(priorityExpression);

        m_xmlWriter.writeEndElement();
    }


    /**
     * Emits LabelTextBox only for a TextLabelProperties whose style has a background other than
     * NONE; the instanceof test also rejects a null labelProps. Margins are written first, then
     * the area style as the box fill.
     */
    private void writeLabelTextBox(
            com.zalberio.midev.mapping.labeling.LabelProperties labelProps)
    {
        if (labelProps instanceof com.zalberio.midev.mapping.labeling.TextLabelProperties)
        {
            com.zalberio.midev.mapping.labeling.TextLabelProperties textLabelProps =
                (com.zalberio.midev.mapping.labeling.TextLabelProperties)labelProps;

            ITextStyle style = textLabelProps.getStyle();
            if (style != null)
            {
                BoxBackground boxBackground = style.getBackground();
                if (boxBackground != null &&
                        boxBackground != BoxBackground.NONE)
                {
                    m_xmlWriter.writeStartElement("LabelTextBox", "http://www.zalberio.com/mxp");

                    IAreaStyle areaStyle = boxBackground.getAreaStyle();
                    PaperLength xMargin = boxBackground.getXMargin();
                    PaperLength yMargin = boxBackground.getYMargin();
                    // TextMargin appears when at least one margin exists, so it can hold only
                    // XMargin or only YMargin.
                    if (xMargin != null || yMargin != null)
                    {
                        m_xmlWriter.writeStartElement("TextMargin", "http://www.zalberio.com/mxp");

                        // One uom attribute covers both margins: the x margin's unit if present,
                        // otherwise the y margin's, which cannot be null here because the
                        // enclosing test needs at least one margin. Example: x null and y 3 in
                        // unit U give uom U and a lone YMargin of 3.
                        PaperUnit uom = xMargin != null ? xMargin.getUnit() : yMargin.getUnit();
                        m_xmlWriter.writeAttributeString("uom", MapInfoCodespaceHandler.toString(uom));
                        if (xMargin != null)
                        {
                            // Each margin is converted into the shared unit at the default DPI, so
                            // x 2 in unit A and y 5 in unit B both come out in unit A.
                            m_xmlWriter.writeElementString("XMargin", "http://www.zalberio.com/mxp",
                                    XmlConvert.toString(xMargin.getValue(uom, PaperUnit.DEFAULT_DPI)));
                        }
                        if (yMargin != null)
                        {
                            m_xmlWriter.writeElementString("YMargin", "http://www.zalberio.com/mxp",
                                    XmlConvert.toString(yMargin.getValue(uom, PaperUnit.DEFAULT_DPI)));
                        }

                        m_xmlWriter.writeEndElement();
                    }

                    if (areaStyle != null)
                    {
                        m_styleWriter.write(areaStyle);
                    }

                    m_xmlWriter.writeEndElement();
                }
            }
        }
    }


    /**
     * LabelPriority is written only if the major or minor expression is set; each present one gets
     * its own wrapper around the numeric expression from CommonWriter, major before minor.
     */
    private void writeLabelPriority(LabelPriorityExpression priorityExpression)
    {
        if (priorityExpression != null &&
                (priorityExpression.getMajorPriorityExpression() != null ||
                 priorityExpression.getMinorPriorityExpression() != null))
        {
            m_xmlWriter.writeStartElement("LabelPriority", "http://www.zalberio.com/mxp");

            if (priorityExpression.getMajorPriorityExpression() != null)
            {
                m_xmlWriter.writeStartElement("MajorPriority", "http://www.zalberio.com/mxp");
                m_commonWriter.writeNumericExpression(priorityExpression.getMajorPriorityExpression(), null);
                m_xmlWriter.writeEndElement();
            }

            if (priorityExpression.getMinorPriorityExpression() != null)
            {
                m_xmlWriter.writeStartElement("MinorPriority", "http://www.zalberio.com/mxp");
                m_commonWriter.writeNumericExpression(priorityExpression.getMinorPriorityExpression(), null);
                m_xmlWriter.writeEndElement();
            }

            m_xmlWriter.writeEndElement();
        }
    }


    /**
     * Produces a LabelReferencePosition carrying only a recalculate attribute, and nothing when
     * labelProps or its recalculation type is null.
     */
    private void writeLabelReferencePosition(com.zalberio.midev.mapping.labeling.LabelProperties labelProps)
    {
        if (labelProps != null)
        {
            RecalculationType recalculationType = labelProps.getRecalculationType();
            if (recalculationType != null)
            {
                m_xmlWriter.writeStartElement("LabelReferencePosition", "http://www.zalberio.com/mxp");

                String recalculationTypeString;
                switch(recalculationType)
                {
                    case ALWAYS:
                        recalculationTypeString = "always";
                        break;
                    case NEVER:
                        recalculationTypeString = "never";
                        break;
                    case OUT_OF_VIEW:
                        recalculationTypeString = "outOfView";
                        break;
                    // A RecalculationType constant with no mapping above aborts the write with
                    // UnsupportedOperationException.
                    default:
                        throw new UnsupportedOperationException();
                }
                m_xmlWriter.writeAttributeString("recalculate", recalculationTypeString);
                m_xmlWriter.writeEndElement();
            }
        }
    }


    /**
     * The outer test lists every condition that leads to a child, so LabelLayout is not written
     * empty; a zero x or y offset counts as absent, the same as null.
     */
    private void writeLabelLayout(com.zalberio.midev.mapping.labeling.LabelProperties labelProps)
    {
        if (labelProps != null &&
                (labelProps.getHorizontalAlignment() != null ||
                 labelProps.getVerticalAlignment() != null ||
                 (labelProps.getXOffset() != null && labelProps.getXOffset().getValue() != 0) ||
                 (labelProps.getYOffset() != null && labelProps.getYOffset().getValue() != 0) ||
                 labelProps.getRotation() != null ||
                 labelProps.getOrientationType() != null))
        {
            m_xmlWriter.writeStartElement("LabelLayout", "http://www.zalberio.com/mxp");

            if (labelProps.getHorizontalAlignment() != null ||
                    labelProps.getVerticalAlignment() != null)
            {
                // Alignment is passed as a pair, and either side may be null when only one is set.
                m_commonWriter.writeAlignment(labelProps.getHorizontalAlignment(),
                        labelProps.getVerticalAlignment());
            }

            PaperLength xOffset = labelProps.getXOffset();
            PaperLength yOffset = labelProps.getYOffset();
            // Example: xOffset 0 and yOffset 4 in unit U skip XOffset, take uom U from yOffset and
            // write YOffset 4.
            if ((xOffset != null && xOffset.getValue() != 0) ||
                    (yOffset != null && yOffset.getValue() != 0))
            {
                m_xmlWriter.writeStartElement("Offset", "http://www.zalberio.com/mxp");
                // Both offsets share one uom attribute, taken from the x offset when present,
                // otherwise from the y offset; the y offset is converted into that unit.
                PaperUnit uom = xOffset != null && xOffset.getValue() != 0 ? xOffset.getUnit() : yOffset.getUnit();
                m_xmlWriter.writeAttributeString("uom", MapInfoCodespaceHandler.toString(uom));
                if (xOffset != null && xOffset.getValue() != 0)
                {
                    // No conversion is needed for x: whenever XOffset is written, uom was taken
                    // from xOffset's own unit.
                    m_xmlWriter.writeElementString("XOffset", "http://www.zalberio.com/mxp",
                            XmlConvert.toString(xOffset.getValue()));
                }
                if (yOffset != null && yOffset.getValue() != 0)
                {
                    m_xmlWriter.writeElementString("YOffset", "http://www.zalberio.com/mxp",
                            XmlConvert.toString(yOffset.getValue(uom, PaperUnit.DEFAULT_DPI)));
                }
                m_xmlWriter.writeEndElement();
            }

            //A rotation angle and a relative orientation are mutually exclusive.
            if (labelProps.getRotation() != null)
            {
                // Having both rotation and orientation set raises PersistenceException with the
                // key InvalidOrientation instead of dropping one of them.
                if (labelProps.getOrientationType() != null)
                {
                    throw new PersistenceException("InvalidOrientation");
                }

                m_xmlWriter.writeStartElement("LabelAngle", "http://www.zalberio.com/mxp");
                // The angle keeps its own unit in the uom attribute and its value is written as
                // element text without conversion.
                m_xmlWriter.writeAttributeString("uom",
                        MapInfoCodespaceHandler.toString(labelProps.getRotation().getUnit()));
                m_xmlWriter.writeString(XmlConvert.toString(labelProps.getRotation().getValue()));
                m_xmlWriter.writeEndElement();
            }
            else if (labelProps.getOrientationType() != null)
            {
                String orientationString;
                // Only FOLLOW_PATH and PARALLEL have a mapping; any other constant throws
                // UnsupportedOperationException.
                switch(labelProps.getOrientationType())
                {
                    case FOLLOW_PATH:
                        orientationString = "followPath";
                        break;
                    case PARALLEL:
                        orientationString = "parallel";
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                m_xmlWriter.writeElementString("LabelRelativeOrientation", "http://www.zalberio.com/mxp",
                        orientationString);
            }

            m_xmlWriter.writeEndElement();
        }
    }


    /**
     * LabelVisibility is always written, and a null labelProps gives it no attributes; each of the
     * three attributes appears only when its value is non-null.
     */
    private void writeLabelVisibility(
            com.zalberio.midev.mapping.labeling.LabelProperties labelProps)
    {
        m_xmlWriter.writeStartElement("LabelVisibility", "http://www.zalberio.com/mxp");
        if (labelProps != null)
        {
            if (labelProps.allowOverlap() != null)
            {
                m_xmlWriter.writeAttributeString("allowOverlap",
                        XmlConvert.toString(labelProps.allowOverlap().booleanValue()));
            }
            if (labelProps.allowDuplicate() != null)
            {
                String allowDuplicateString;
                // The null test above is needed because switching on a null enum throws
                // NullPointerException.
                switch (labelProps.allowDuplicate())
                {
                    case ALL:
                        allowDuplicateString = "all";
                        break;
                    case INTERLAYER:
                        allowDuplicateString = "interLayer";
                        break;
                    case INTRALAYER:
                        allowDuplicateString = "intraLayer";
                        break;
                    default:
                        throw new UnsupportedOperationException();
                }
                m_xmlWriter.writeAttributeString("allowDuplicates", allowDuplicateString);
            }
            if (labelProps.allowOutOfView() != null)
            {
                m_xmlWriter.writeAttributeString("allowOutOfView",
                        XmlConvert.toString(labelProps.allowOutOfView().booleanValue()));
            }
        }
        m_xmlWriter.writeEndElement();
    }


    /**
     * LabelText content follows a fixed order: justification attribute, BaseLabelStyle, the token
     * list, then at most one length or character limit; the TextLabelProperties checks also skip a
     * null labelProps.
     */
    private void writeLabelText(String expression,
            com.zalberio.midev.mapping.labeling.LabelProperties labelProps)
    {
        m_xmlWriter.writeStartElement("LabelText", "http://www.zalberio.com/mxp");

        if (labelProps instanceof com.zalberio.midev.mapping.labeling.TextLabelProperties)
        {
            Justification justification =
                ((com.zalberio.midev.mapping.labeling.TextLabelProperties)labelProps).getJustification();
            if (justification != null)
            {
                String justificationString = toString(justification);
                m_xmlWriter.writeAttributeString("justification", justificationString);
            }

            ITextStyle textStyle = ((com.zalberio.midev.mapping.labeling.TextLabelProperties)labelProps).getStyle();
            // BaseLabelStyle is written only when the style has a font, which IStyleWriter
            // serializes inside it.
            if (textStyle != null && textStyle.getFont() != null)
            {
                m_xmlWriter.writeStartElement("BaseLabelStyle", "http://www.zalberio.com/mxp");
                m_styleWriter.write(textStyle.getFont());
                m_xmlWriter.writeEndElement();
            }
        }

        // The whole expression becomes a single StringToken inside StringTokenList; it is not
        // split into several tokens.
        if (expression != null)
        {
            m_xmlWriter.writeStartElement("StringTokenList", "http://www.zalberio.com/mxp");

            m_xmlWriter.writeStartElement("StringToken", "http://www.zalberio.com/mxp");
            m_commonWriter.writeStringExpression(expression, null);
            m_xmlWriter.writeEndElement();

            m_xmlWriter.writeEndElement();
        }

        if (labelProps instanceof com.zalberio.midev.mapping.labeling.TextLabelProperties)
        {
            MultiLineTextMode multiLineTextMode =
                ((com.zalberio.midev.mapping.labeling.TextLabelProperties)labelProps).getMultiLineTextMode();
            if (multiLineTextMode != null)
            {
                PaperLength maxPaperLength = multiLineTextMode.getMaxPaperLength();
                Integer maxCharacterLength = multiLineTextMode.getMaxCharacterLength();
                // A paper length limit wins: when both limits are set, only LabelLengthLimit is
                // written and the character limit is dropped. Example: a 40 in unit U limit plus a
                // 20 character limit gives LabelLengthLimit 40 with uom U.
                if (maxPaperLength != null)
                {
                    m_xmlWriter.writeStartElement("LabelLengthLimit", "http://www.zalberio.com/mxp");
                    // spacing is optional and written the same way for both limit kinds, as an
                    // attribute ahead of the element text.
                    if (multiLineTextMode.getLineSpacing() != null)
                    {
                        m_xmlWriter.writeAttributeString("spacing",
                            XmlConvert.toString(multiLineTextMode.getLineSpacing().getSpacing()));
                    }
                    m_xmlWriter.writeAttributeString("uom", MapInfoCodespaceHandler.toString(maxPaperLength.getUnit()));
                    // The length stays in its own unit, unconverted, matching the uom written just
                    // above.
                    m_xmlWriter.writeString(XmlConvert.toString(maxPaperLength.getValue()));
                    m_xmlWriter.writeEndElement();
                }
                else if (maxCharacterLength != null)
                {
                    m_xmlWriter.writeStartElement("LabelCharacterLimit", "http://www.zalberio.com/mxp");
                    if (multiLineTextMode.getLineSpacing() != null)
                    {
                        m_xmlWriter.writeAttributeString("spacing",
                            XmlConvert.toString(multiLineTextMode.getLineSpacing().getSpacing()));
                    }
                    m_xmlWriter.writeString(XmlConvert.toString(maxCharacterLength.intValue()));
                    m_xmlWriter.writeEndElement();
                }
            }
        }

        m_xmlWriter.writeEndElement();
    }


    /**
     * Maps Justification to its attribute text; a null argument would throw NullPointerException
     * in the switch, so the caller checks for null first.
     */
    private String toString(Justification justification)
    {
        switch(justification)
        {
            case CENTER:
                return "center";
            case LEFT:
                return "left";
            case RIGHT:
                return "right";
            default:
               throw new UnsupportedOperationException();
        }
    }
}
