package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.mapping.IVisibilityConstraint;
import com.zalberio.midev.mapping.ScaleVisibilityConstraint;
import com.zalberio.midev.mapping.ZoomVisibilityConstraint;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderUtilities;

/**
 * Holds only static parsing helpers and is never subclassed.
 */
final class CommonReader
{
    /**
     * Private so the class cannot be instantiated.
     */
    private CommonReader()
    {
        // This constructor intentionally empty.
    }

    /**
     * The reader must be on a VisibleRange start tag whose single child is ZoomRange or
     * ScaleRange. The child's text holds two numbers split at the first space, so "1000 5000"
     * gives a lower bound of 1000 and an upper bound of 5000. Inclusiveness defaults to a
     * min-inclusive, max-exclusive range. A missing space or any other child throws
     * IllegalArgumentException, and non-numeric text makes Double.parseDouble throw
     * NumberFormatException. The whole VisibleRange element is consumed before returning.
     */
    public static IVisibilityConstraint parseVisibleRange(IXmlReader r)
    {
        // Read before readStartElement, while the VisibleRange start tag is still current; a
        // missing attribute means enabled.
        boolean isEnabled = XmlReaderUtilities.readBooleanAttribute(r, "enabled", true);
        r.readStartElement("VisibleRange", "http://www.zalberio.com/mxp");
        Object constraint;

        if (r.isStartElement("ZoomRange", "http://www.zalberio.com/mxp"))
        {
            // One unit applies to both bounds; it comes from the ZoomRange's uom attribute via the
            // codespace handler.
            LinearUnit uom = MapInfoCodespaceHandler.toLinearUnit(r.getAttribute("uom"));
            boolean minInclusive = XmlReaderUtilities.readBooleanAttribute(r, "minInclusive", true);
            boolean maxInclusive = XmlReaderUtilities.readBooleanAttribute(r, "maxInclusive", false);
            String val = r.readElementString("ZoomRange", "http://www.zalberio.com/mxp");
            // Index of the first space; for "1000 5000" it is 4, so the bounds are the substrings
            // before and after it.
            int index = val.indexOf(' ');
            if (index == -1)
            {
            	// A single value with no space has no upper bound, so it is rejected.
            	throw new IllegalArgumentException();
            }
            double lowerBound = Double.parseDouble(val.substring(0, index));
            double upperBound = Double.parseDouble(val.substring(index + 1));

            ZoomVisibilityConstraint vc = new ZoomVisibilityConstraint(
              new Length(lowerBound, uom),
              new Length(upperBound, uom),
              minInclusive,
              maxInclusive);
            // The enabled flag from the VisibleRange element is applied after construction, since
            // the constructor takes only bounds and inclusiveness.
            vc.setEnabled(isEnabled);
            constraint = vc;
        }
        else if (r.isStartElement("ScaleRange", "http://www.zalberio.com/mxp"))
        {
            boolean minInclusive = XmlReaderUtilities.readBooleanAttribute(r, "minInclusive", true);
            boolean maxInclusive = XmlReaderUtilities.readBooleanAttribute(r, "maxInclusive", false);
            // Scale bounds are plain numbers with no unit attribute, unlike zoom bounds.
            String val = r.readElementString("ScaleRange", "http://www.zalberio.com/mxp");
            int index = val.indexOf(' ');
            if (index == -1)
            {
            	throw new IllegalArgumentException();
            }
            double lowerBound = Double.parseDouble(val.substring(0, index));
            double upperBound = Double.parseDouble(val.substring(index + 1));
            ScaleVisibilityConstraint vc =
              new ScaleVisibilityConstraint(lowerBound, upperBound, minInclusive, maxInclusive);
            vc.setEnabled(isEnabled);
            constraint = vc;
        }
        else
        {
        	// Neither a zoom nor a scale range was found as the first child.
        	throw new IllegalArgumentException();
        }
        // The child was already consumed by readElementString, so this closes VisibleRange itself.
        r.readEndElement();
        // constraint is declared as Object, so it is cast back to the interface both branches
        // produce.
        return (IVisibilityConstraint)constraint;
    }

    static class ExpressionInfo
    {
        ExpressionInfo(String expression, boolean emptyStringAsNull, Double nullValue)
        {
            m_expression = expression;
            m_emptyStringAsNull = emptyStringAsNull;
            m_nullValue = nullValue;
        }

        public String getExpression()
        {
            return m_expression;
        }

        public boolean isEmptyStringAsNull()
        {
            return m_emptyStringAsNull;
        }

        public Double getNullValue()
        {
            return m_nullValue;
        }

        private final String m_expression;
        private final boolean m_emptyStringAsNull;
        private final Double m_nullValue;
    }

    /**
     * Optional form: returns null without moving the reader unless the current element is
     * NumericValueExpression, otherwise delegates the full parse.
     */
    public static ExpressionInfo parseNumericValueExpression(IXmlReader r)
    {
    	ExpressionInfo expressionInfo = null;
    	
        if (r.isStartElement("NumericValueExpression", "http://www.zalberio.com/mxp"))
        {
        	expressionInfo = parseNumericValueExpressionType(r);
        }
        return expressionInfo;
    }
    
    public static ExpressionInfo parseNumericValueExpressionType(IXmlReader r)
    {
        String expression;
        Double nullValue = null;
        String nullValueText = r.getAttribute("nullValue");
        if (nullValueText != null)
        {
            nullValue = XmlConvert.parseDouble(nullValueText);
        }
        // The nameless overload consumes the current start tag whatever it is, which lets this
        // method serve any wrapper of this shape.
        r.readStartElement();
        if (r.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
        {
            expression = r.readElementString("AttributeName", "http://www.zalberio.com/mxp");
        }
        else if (r.isStartElement("MapinfoNumericExpression", "http://www.zalberio.com/mxp"))
        {
            expression = r.readElementString("MapinfoNumericExpression", "http://www.zalberio.com/mxp");
        }
        else
        {
        	// Any child other than the two expected ones is rejected before the wrapper is closed.
        	throw new IllegalStateException();
        }
        r.readEndElement();
        return new ExpressionInfo(expression, false, nullValue);
    }

    /**
     * Dispatches on the current element among six typed expression wrappers: String, Numeric,
     * Date, DateTime, Time and Boolean. Each wrapper holds either an AttributeName or a
     * type-specific Mapinfo expression child and is consumed fully. Only the string form can set
     * emptyStringAsNull and only the numeric form can set nullValue; every other form leaves them
     * false and null.
     */
    public static ExpressionInfo parseScalarValueExpressionChoiceGroup(IXmlReader r)
    {
        String expression;
        boolean emptyStringAsNull = false;
        Double nullValue = null;
        if (r.isStartElement("StringValueExpression", "http://www.zalberio.com/mxp"))
        {
            // Read while the StringValueExpression start tag is still current; defaults to false.
            emptyStringAsNull =
                XmlReaderUtilities.readBooleanAttribute(r, "emptyStringAsNull", false);
            r.readStartElement("StringValueExpression", "http://www.zalberio.com/mxp");
            if (r.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
            {
                expression =
                    r.readElementString(
                        "AttributeName",
                        "http://www.zalberio.com/mxp");
            }
            else if (r.isStartElement("MapinfoStringExpression", "http://www.zalberio.com/mxp"))
            {
                // The Mapinfo expression children in this method are read through the
                // single-argument overload, by name alone, while AttributeName children pass the
                // namespace.
                expression = r.readElementString("MapinfoStringExpression");
            }
            else
            {
            	throw new IllegalStateException();
            }
            r.readEndElement();
        }
        else if (r.isStartElement("NumericValueExpression", "http://www.zalberio.com/mxp"))
        {
            // The numeric parser consumes its own wrapper, including the end tag, so this branch
            // needs no readEndElement of its own.
            ExpressionInfo info = parseNumericValueExpression(r);
            nullValue = info.getNullValue();
            expression = info.getExpression();
        }
        else if (r.isStartElement("DateValueExpression", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("DateValueExpression", "http://www.zalberio.com/mxp");
            if (r.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
            {
                expression =
                    r.readElementString(
                        "AttributeName",
                        "http://www.zalberio.com/mxp");
            }
            else if (r.isStartElement("MapinfoDateExpression", "http://www.zalberio.com/mxp"))
            {
                expression = r.readElementString("MapinfoDateExpression");
            }
            else
            {
            	// Same child rule as the string form: an unexpected child fails before the wrapper
            	// closes.
            	throw new IllegalStateException();
            }
            r.readEndElement();
        }
        else if (r.isStartElement("DateTimeValueExpression", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("DateTimeValueExpression", "http://www.zalberio.com/mxp");
            if (r.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
            {
                expression =
                    r.readElementString(
                        "AttributeName",
                        "http://www.zalberio.com/mxp");
            }
            else if (r.isStartElement("MapinfoDateTimeExpression", "http://www.zalberio.com/mxp"))
            {
                expression = r.readElementString("MapinfoDateTimeExpression");
            }
            else
            {
            	throw new IllegalStateException();
            }
            r.readEndElement();
        }
        else if (r.isStartElement("TimeValueExpression", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("TimeValueExpression", "http://www.zalberio.com/mxp");
            if (r.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
            {
                expression =
                    r.readElementString(
                        "AttributeName",
                        "http://www.zalberio.com/mxp");
            }
            else if (r.isStartElement("MapinfoTimeExpression", "http://www.zalberio.com/mxp"))
            {
                expression = r.readElementString("MapinfoTimeExpression");
            }
            else
            {
            	throw new IllegalStateException();
            }
            r.readEndElement();
        }
        else if (r.isStartElement("BooleanValueExpression", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("BooleanValueExpression", "http://www.zalberio.com/mxp");
            if (r.isStartElement("AttributeName", "http://www.zalberio.com/mxp"))
            {
                expression =
                    r.readElementString(
                        "AttributeName",
                        "http://www.zalberio.com/mxp");
            }
            else if (r.isStartElement("MapinfoBooleanExpression", "http://www.zalberio.com/mxp"))
            {
                expression = r.readElementString("MapinfoBooleanExpression");
            }
            else
            {
            	throw new IllegalStateException();
            }
            r.readEndElement();
        }
        else
        {
        	// An element outside the six expression kinds gives UnsupportedOperationException,
        	// unlike the IllegalStateException used for a bad child inside a known wrapper.
        	throw new UnsupportedOperationException();
        }

        return new ExpressionInfo(expression, emptyStringAsNull, nullValue);
    }

    /**
     * Reads one literal value element and wraps it in an AllType, converting the text through
     * XmlConvert by element type: for example NumericValue "2.5" becomes a double 2.5 and
     * BooleanValue text goes through parseBoolean. StringValue text is kept as is. The reader ends
     * past the consumed element.
     */
    public static IAttributeValue parseScalarValueChoiceGroup(IXmlReader r)
    {
        IAttributeValue result;
        if (r.isStartElement("StringValue", "http://www.zalberio.com/mxp"))
        {
            String val = r.readElementString("StringValue", "http://www.zalberio.com/mxp");
            result = new AllType(val);
        }
        else if (r.isStartElement("NumericValue", "http://www.zalberio.com/mxp"))
        {
            String val = r.readElementString("NumericValue", "http://www.zalberio.com/mxp");
            result = new AllType(XmlConvert.parseDouble(val));
        }
        else if (r.isStartElement("DateValue", "http://www.zalberio.com/mxp"))
        {
            String val = r.readElementString("DateValue", "http://www.zalberio.com/mxp");
            result = new AllType(XmlConvert.parseDate(val));
        }
        else if (r.isStartElement("DateTimeValue", "http://www.zalberio.com/mxp"))
        {
            String val = r.readElementString("DateTimeValue", "http://www.zalberio.com/mxp");
            result = new AllType(XmlConvert.parseDateTime(val));
        }
        else if (r.isStartElement("TimeValue", "http://www.zalberio.com/mxp"))
        {
            String val = r.readElementString("TimeValue", "http://www.zalberio.com/mxp");
            result = new AllType(XmlConvert.parseTime(val));
        }
        else if (r.isStartElement("BooleanValue", "http://www.zalberio.com/mxp"))
        {
            String val = r.readElementString("BooleanValue", "http://www.zalberio.com/mxp");
            result = new AllType(XmlConvert.parseBoolean(val));
        }
        else if (r.isStartElement("null", "http://www.zalberio.com/mxp"))
        {
        	// The null element is consumed here, so the reader moves past it.
        	r.readElementString("null", "http://www.zalberio.com/mxp");
        	// The no-argument AllType stands for a null value, as opposed to an empty string.
        	result = new AllType();
        }
        else
        {
        	// Any other element is an unknown value kind.
        	throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Reads a value range in one of two shapes. The compact forms NumericRange, DateRange,
     * DateTimeRange and TimeRange hold both bounds in one text split at a space. The structured
     * forms StringValueRange, NumericValueRange, DateValueRange, DateTimeValueRange and
     * TimeValueRange hold two child value elements, lower then upper. Parameter children in
     * structured forms throw UnsupportedOperationException. Strings have only the structured form
     * here.
     */
    public static Range parseScalarRangeChoiceGroup(IXmlReader r)
    {
        Range result;

        if (r.isStartElement("StringValueRange", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("StringValueRange", "http://www.zalberio.com/mxp");
            String val1;
            if (r.isStartElement("StringValueParameter", "http://www.zalberio.com/mxp"))
            {
            	// A parameter reference is not supported as a bound, so parsing stops here.
            	throw new UnsupportedOperationException();
            }
            else
            {
                // Otherwise the first child must be a StringValue holding the lower bound.
                val1 = r.readElementString("StringValue", "http://www.zalberio.com/mxp");
            }

            String val2;
            if (r.isStartElement("StringValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val2 = r.readElementString("StringValue", "http://www.zalberio.com/mxp");
            }
            // The bounds are stored in document order, first child as lower and second as upper.
            result = new Range(new AllType(val1), new AllType(val2));
            // Closes the wrapper only after both children are consumed.
            r.readEndElement();
        }
        else if (r.isStartElement("NumericRange", "http://www.zalberio.com/mxp"))
        {
            String vals = r.readElementString("NumericRange", "http://www.zalberio.com/mxp");
            // Split at the first space: "0 100" gives 0.0 and 100.0. Text with no space makes
            // indexOf return -1, and substring(0, -1) then throws StringIndexOutOfBoundsException.
            int index = vals.indexOf(' ');
            String val1 = vals.substring(0, index);
            String val2 = vals.substring(index + 1);
            result = new Range(new AllType(XmlConvert.parseDouble(val1)), new AllType(XmlConvert.parseDouble(val2)));
        }
        else if (r.isStartElement("NumericValueRange", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("NumericValueRange", "http://www.zalberio.com/mxp");
            String val1;
            if (r.isStartElement("NumericValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                // Same shape as the string form, but the bound text is converted to a double.
                val1 = r.readElementString("NumericValue", "http://www.zalberio.com/mxp");
            }

            String val2;
            if (r.isStartElement("NumericValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val2 = r.readElementString("NumericValue", "http://www.zalberio.com/mxp");
            }
            result = new Range(new AllType(XmlConvert.parseDouble(val1)), new AllType(XmlConvert.parseDouble(val2)));
            r.readEndElement();
        }
        else if (r.isStartElement("DateRange", "http://www.zalberio.com/mxp"))
        {
            String vals = r.readElementString("DateRange", "http://www.zalberio.com/mxp");
            int index = vals.indexOf(' ');
            String val1 = vals.substring(0, index);
            String val2 = vals.substring(index + 1);
            result = new Range(new AllType(XmlConvert.parseDate(val1)), new AllType(XmlConvert.parseDate(val2)));
        }
        else if (r.isStartElement("DateTimeRange", "http://www.zalberio.com/mxp"))
        {
            String vals;
            vals = r.readElementString("DateTimeRange", "http://www.zalberio.com/mxp");

            // With a space between date and time, the separator is the second space.
            int index = 0;
            // Position 10 is the character just after a date of the form YYYY-MM-DD. A 'T' there
            // means each value has no inner space, as in "YYYY-MM-DDThh:mm:ss
            // YYYY-MM-DDThh:mm:ss", so the first space separates them. Text shorter than 11
            // characters makes charAt throw StringIndexOutOfBoundsException.
            if (vals.charAt(10) == 'T')
            {
                index = vals.indexOf(' ');
            }
            else if (vals.charAt(10) == ' ')
            {
                // The search for the second space starts just after the first one, skipping the
                // date/time gap inside the lower value.
                index = vals.indexOf(" ", vals.indexOf(" ") + 1);
            }

            // If position 10 held neither character, index stays 0, so val1 is empty and val2 is
            // everything after the first character.
            String val1 = vals.substring(0, index);
            String val2 = vals.substring(index + 1);
            result =
                new Range(
                    new AllType(XmlConvert.parseDateTime(val1)), new AllType(XmlConvert.parseDateTime(val2)));
        }
        else if (r.isStartElement("TimeRange", "http://www.zalberio.com/mxp"))
        {
            // Times have no inner space, so the first space splits the pair, as for numbers and
            // dates.
            String vals = r.readElementString("TimeRange", "http://www.zalberio.com/mxp");
            int index = vals.indexOf(' ');
            String val1 = vals.substring(0, index);
            String val2 = vals.substring(index + 1);
            result = new Range(new AllType(XmlConvert.parseTime(val1)), new AllType(XmlConvert.parseTime(val2)));
        }
        else if (r.isStartElement("DateValueRange", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("DateValueRange", "http://www.zalberio.com/mxp");

            String val1;
            if (r.isStartElement("DateValueParameter", "http://www.zalberio.com/mxp"))
            {
            	// Date parameters as bounds are rejected like the other parameter kinds.
            	throw new UnsupportedOperationException();
            }
            else
            {
                val1 = r.readElementString("DateValue", "http://www.zalberio.com/mxp");
            }

            String val2;
            if (r.isStartElement("DateValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val2 = r.readElementString("DateValue", "http://www.zalberio.com/mxp");
            }
            // Both bound texts go through XmlConvert.parseDate only after both children are read.
            result = new Range(new AllType(XmlConvert.parseDate(val1)), new AllType(XmlConvert.parseDate(val2)));
            r.readEndElement();
        }
        else if (r.isStartElement("DateTimeValueRange", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("DateTimeValueRange", "http://www.zalberio.com/mxp");
            String val1;
            if (r.isStartElement("DateTimeValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val1 = r.readElementString("DateTimeValue", "http://www.zalberio.com/mxp");
            }

            String val2;
            if (r.isStartElement("DateTimeValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val2 = r.readElementString("DateTimeValue", "http://www.zalberio.com/mxp");
            }
            result =
                new Range(
                    new AllType(XmlConvert.parseDateTime(val1)), new AllType(XmlConvert.parseDateTime(val2)));
            // Closes the DateTimeValueRange wrapper after both children.
            r.readEndElement();
        }
        else if (r.isStartElement("TimeValueRange", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("TimeValueRange", "http://www.zalberio.com/mxp");
            String val1;
            if (r.isStartElement("TimeValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val1 = r.readElementString("TimeValue", "http://www.zalberio.com/mxp");
            }

            String val2;
            if (r.isStartElement("TimeValueParameter", "http://www.zalberio.com/mxp"))
            {
            	throw new UnsupportedOperationException();
            }
            else
            {
                val2 = r.readElementString("TimeValue", "http://www.zalberio.com/mxp");
            }
            result = new Range(new AllType(XmlConvert.parseTime(val1)), new AllType(XmlConvert.parseTime(val2)));
            r.readEndElement();
        }
        else
        {
        	throw new UnsupportedOperationException();
        }

        return result;
    }

    /**
     * Reads only attributes of the current element and leaves the reader where it is, so the
     * caller must still consume the element. id, name and alias are stored as read, including null
     * when missing.
     */
    public static CommonLayerProperties parseCommonLayerAttributes(IXmlReader r)
    {
        CommonLayerProperties properties = new CommonLayerProperties();
        properties.setId(r.getAttribute("id"));
        properties.setName(r.getAttribute("name"));
        properties.setAlias(r.getAttribute("alias"));
        String strVolatile = r.getAttribute("volatile");
        // A three-state flag: absent gives null, while Boolean.valueOf yields true only for "true"
        // in any letter case and false for any other text.
        properties.setVolatile(strVolatile == null ? null : Boolean.valueOf(strVolatile));
        return properties;
    }

    /**
     * Optional block: returns null without moving the reader unless the current element is
     * Visibility. visible defaults to true, and the VisibleRange child is optional, giving a null
     * constraint when absent. When present, the whole element is consumed.
     */
    public static VisibilityProperties parseVisibility(IXmlReader r)
    {
        if (r.isStartElement("Visibility", "http://www.zalberio.com/mxp"))
        {
            // Read before readStartElement moves the reader off the Visibility start tag.
            boolean isVisible = XmlReaderUtilities.readBooleanAttribute(r, "visible", true);
            r.readStartElement("Visibility", "http://www.zalberio.com/mxp");
            IVisibilityConstraint visibilityConstraint;
            if (r.isStartElement("VisibleRange", "http://www.zalberio.com/mxp"))
            {
                visibilityConstraint = parseVisibleRange(r);
            }
            else
            {
                visibilityConstraint = null;
            }
            // Closes Visibility after the optional range has been fully consumed by
            // parseVisibleRange.
            r.readEndElement();
            return new VisibilityProperties(isVisible, visibilityConstraint);
        }
        else
        {
            return null;
        }
    }

    /**
     * Immutable pair of alignments; either part is null when its element is absent or holds an
     * unrecognised word.
     */
    static class Alignment
    {
        Alignment(HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment)
        {
            m_horizontalAlignment = horizontalAlignment;
            m_verticalAlignment = verticalAlignment;
        }

        HorizontalAlignment getHorizontalAlignment()
        {
            return m_horizontalAlignment;
        }

        VerticalAlignment getVerticalAlignment()
        {
            return m_verticalAlignment;
        }

        private final HorizontalAlignment m_horizontalAlignment;
        private final VerticalAlignment m_verticalAlignment;
    }

    /**
     * Optional block: returns null without moving the reader unless the current element is
     * Alignment. Both children are optional but are only recognised in the order horizontal then
     * vertical, since each check runs once and looks only at the current element.
     */
    public static Alignment parseAlignment(IXmlReader r)
    {
        if (r.isStartElement("Alignment", "http://www.zalberio.com/mxp"))
        {
            r.readStartElement("Alignment", "http://www.zalberio.com/mxp");
            HorizontalAlignment hAlign = null;
            VerticalAlignment vAlign = null;
            if (r.isStartElement("HorizontalAlignment", "http://www.zalberio.com/mxp"))
            {
                hAlign = parseHorizontalAlignment(r);
            }
            if (r.isStartElement("VerticalAlignment", "http://www.zalberio.com/mxp"))
            {
                vAlign = parseVerticalAlignment(r);
            }
            r.readEndElement();
            return new Alignment(hAlign, vAlign);
        }
        else
        {
            return null;
        }
    }

    /**
     * Consumes the element and maps "left", "center" and "right" by exact, case-sensitive match;
     * any other text gives null, though the element is still consumed.
     */
    private static HorizontalAlignment parseHorizontalAlignment(IXmlReader r)
    {
        String horizontalAlignment =
            r.readElementString(
                "HorizontalAlignment",
                "http://www.zalberio.com/mxp");
        if ("left".equals(horizontalAlignment))
        {
            return HorizontalAlignment.LEFT;
        }
        else if ("center".equals(horizontalAlignment))
        {
            return HorizontalAlignment.CENTER;
        }
        else if ("right".equals(horizontalAlignment))
        {
            return HorizontalAlignment.RIGHT;
        }
        else
        {
            return null;
        }
    }

    private static VerticalAlignment parseVerticalAlignment(IXmlReader r)
    {
        String verticalAlignment = r.readElementString("VerticalAlignment", "http://www.zalberio.com/mxp");
        // Matching is exact and case-sensitive; "Top" maps to null.
        if ("top".equals(verticalAlignment))
        {
            return VerticalAlignment.TOP;
        }
        else if ("center".equals(verticalAlignment))
        {
            // The document word "center" maps to MIDDLE, the enum's name for vertical centering.
            return VerticalAlignment.MIDDLE;
        }
        else if ("baseline".equals(verticalAlignment))
        {
            return VerticalAlignment.BASELINE;
        }
        else if ("bottom".equals(verticalAlignment))
        {
            return VerticalAlignment.BOTTOM;
        }
        else
        {
            // Unrecognised text gives null after the element has been consumed, so the caller's
            // readEndElement still lines up.
            return null;
        }
    }
}
