/*
 * Serializes shared parts of layer XML into the mxp namespace: visibility ranges, text alignment,
 * string and numeric expressions, scalar values and ranges, and legend row overrides. Every method
 * writes through the one IXmlWriter given to the constructor, so callers invoke them while the
 * enclosing element is open, and on normal return each method has closed every element it opened.
 * Values become text either through XmlConvert or through the private toString helpers, which pick
 * a getter by the value's data type. Unsupported constraint kinds, alignments and data types raise
 * PersistenceException or UnsupportedOperationException.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.language.misql.IdentifierExpression;
import com.zalberio.midev.language.misql.literal.AbstractLiteralExpression;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.IVisibilityConstraint;
import com.zalberio.midev.mapping.ScaleVisibilityConstraint;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.ZoomVisibilityConstraint;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.XmlConvert;
import com.zalberio.midev.xml.write.IXmlWriter;

public final class CommonWriter {
	
	private static final Logger LOG = Logger.getInstance(MapWriter.class);
	
	/**
	 * All output goes to this writer, and the class keeps no other state between calls.
	 */
	private final IXmlWriter m_writer;

	public CommonWriter(IXmlWriter writer) {
		ArgumentValidator.assertNotNullReference("writer", writer);
		m_writer = writer;
	}
	
	/**
	 * Write out a Visibility element for a Layer. Nothing is written for a renderable
	 * layer without visibility constraints; only the first constraint is written.
	 * 
	 * @param visibilityConstraints the constraints, written as a VisibleRange if not empty
	 * @param renderable if false the visible attribute is written as false
	 */
	void write(VisibilityConstraintList visibilityConstraints, boolean renderable) {
		// A hidden layer always gets a Visibility element so that the false flag is recorded, even
		// when it has no constraints at all.
		if (renderable && (visibilityConstraints == null || visibilityConstraints.isEmpty())) {
			return;
		}
		if (visibilityConstraints != null) {
			// A disabled list cannot be expressed, so it fails here, before any element is
			// started.
			if (!visibilityConstraints.isEnabled()) {
				throw new PersistenceException("UnsupportedVisibilityConstraintListDisabled");
			}
			// Extra constraints are only warned about; writing continues with the first one.
			if (visibilityConstraints.size() > 1) {
				LOG.warn("Multiple visibility constraints not supported by MWS.");
			}
		}
		m_writer.writeStartElement("Visibility", "http://www.zalberio.com/mxp");
		if (!renderable) {
			m_writer.writeAttributeString("visible", XmlConvert.toString(renderable));
		}
		if (visibilityConstraints != null && !visibilityConstraints.isEmpty()) {
			// The null and empty checks above make this safe to reach only when at least one
			// constraint exists.
			final IVisibilityConstraint vc = visibilityConstraints.get(0);
			m_writer.writeStartElement("VisibleRange", "http://www.zalberio.com/mxp");
			// The enabled attribute is emitted only for false, so an enabled constraint leaves it
			// absent.
			if (!vc.isEnabled()) {
				m_writer.writeAttributeString("enabled", XmlConvert.toString(vc.isEnabled()));
			}
			if (vc instanceof ZoomVisibilityConstraint) {
				final ZoomVisibilityConstraint zvc = (ZoomVisibilityConstraint)vc;
				// Open-ended zoom ranges are rejected because the ZoomRange text needs both
				// numbers.
				if (zvc.getMinZoom() == null || zvc.getMaxZoom() == null) {
					throw new PersistenceException("UnsupportedVisibilityConstraint");
				}
				m_writer.writeStartElement("ZoomRange", "http://www.zalberio.com/mxp");
				final Length minZoom = zvc.getMinZoom();
				final Length maxZoom = zvc.getMaxZoom();
				// One uom attribute covers both numbers, so the unit comes from the minimum and
				// the maximum is requested in that same unit; for example, a minimum of 500 in
				// metres and a maximum given as 2 in kilometres are meant to produce the pair 500
				// and 2000, separated by a space.
				m_writer.writeAttributeString("uom", MapInfoCodespaceHandler.toString(minZoom.getUnit()));
				final String val = XmlConvert.toString(minZoom.getValue()) + " " + XmlConvert.toString(maxZoom.getValue(minZoom.getUnit()));
				m_writer.writeString(val);
				m_writer.writeEndElement();
			}
			else 
			if (vc instanceof ScaleVisibilityConstraint) {
				final ScaleVisibilityConstraint svc = (ScaleVisibilityConstraint)vc;
				if (svc.getMinScale() == null || svc.getMaxScale() == null) {
					throw new PersistenceException("UnsupportedVisibilityConstraint");
				}
				// Scale ranges carry no unit; the text is the minimum then the maximum as doubles,
				// separated by one space.
				final String val = XmlConvert.toString(svc.getMinScale().doubleValue()) + " " + XmlConvert.toString(svc.getMaxScale().doubleValue());
				m_writer.writeElementString("ScaleRange", "http://www.zalberio.com/mxp", val);
			}
			else {
				// Any other constraint class is refused, with its class name passed along in the
				// exception.
				throw new PersistenceException("UnsupportedVisibilityConstraintType", vc.getClass().getName());
			}
			// Closes VisibleRange; the final writeEndElement below closes Visibility.
			m_writer.writeEndElement();
		}
		m_writer.writeEndElement();
	}
	
	/**
	 * The Alignment element is always written, and is empty when both arguments are null; each
	 * child appears only for a non-null argument.
	 */
	void writeAlignment(HorizontalAlignment horizontalAlign, VerticalAlignment verticalAlign) {
		m_writer.writeStartElement("Alignment", "http://www.zalberio.com/mxp");
		if (horizontalAlign != null) {
			final String horizontalAlignment = toString(horizontalAlign);
			m_writer.writeElementString("HorizontalAlignment", "http://www.zalberio.com/mxp", horizontalAlignment);
		}
		if (verticalAlign != null) {
			final String verticalAlignment;
			switch (verticalAlign) {
			case BASELINE:
				verticalAlignment = "baseline";
				break;
	
			case BOTTOM:
				verticalAlignment = "bottom";
				break;
	
			case MIDDLE:
				// MIDDLE is written as "center", the same word used for horizontal CENTER.
				verticalAlignment = "center";
				break;
	
			case TOP:
				verticalAlignment = "top";
				break;
	
			default:
				// Any constant not listed above is refused rather than written.
				throw new UnsupportedOperationException();
			}
			m_writer.writeElementString("VerticalAlignment", "http://www.zalberio.com/mxp", verticalAlignment);
		}
		m_writer.writeEndElement();
	}
	
	void writeExpression(String expressionString, Boolean emptyStringAsNull) {
		// Rejects null before any output, because writeStringExpression has no null check of its
		// own.
		if (expressionString == null) {
			throw new IllegalArgumentException();
		}
		writeStringExpression(expressionString, emptyStringAsNull);
	}
	
	void writeStringExpression(String expressionString, Boolean emptyStringAsNull) {
		m_writer.writeStartElement("StringValueExpression", "http://www.zalberio.com/mxp");
		// A null Boolean counts as false, and the attribute is written only when the flag is true.
		if (emptyStringAsNull != null && emptyStringAsNull) {
			m_writer.writeAttributeString("emptyStringAsNull", XmlConvert.toString(true));
		}
		m_writer.writeElementString("MapinfoStringExpression", "http://www.zalberio.com/mxp", expressionString);
		m_writer.writeEndElement();
	}
	
	void writeNumericExpression(String expressionString, IAttributeValue nullValue) {
		m_writer.writeStartElement("NumericValueExpression", "http://www.zalberio.com/mxp");
		// The nullValue attribute is left out both for a missing reference and for a value that is
		// itself null; otherwise the type-specific toString below formats it.
		if (nullValue != null && !nullValue.isNull()) {
			m_writer.writeAttributeString("nullValue", toString(nullValue));
		}
		writeNumericExpressionType(expressionString);
		m_writer.writeEndElement();
	}
	
	/**
	 * Parses the expression to choose the element: literals and compound identifiers become
	 * MapinfoNumericExpression, a bare identifier with no children becomes AttributeName. Any
	 * other parsed expression type becomes MapinfoNumericExpression.
	 */
	void writeNumericExpressionType(String expressionString) {
		// Parsing only decides the element name; every branch writes the original string
		// unchanged.
		final IExpression expression = MISqlParser.parseExpression(expressionString);
		if (expression instanceof AbstractLiteralExpression) {
			m_writer.writeElementString("MapinfoNumericExpression", "http://www.zalberio.com/mxp", expressionString);
		}
		else
		if (expression instanceof IdentifierExpression) {
			if (expression.getChildren().isEmpty()) {
				m_writer.writeElementString("AttributeName", "http://www.zalberio.com/mxp", expressionString);
			}
			else {
				 m_writer.writeElementString("MapinfoNumericExpression", "http://www.zalberio.com/mxp", expressionString);
			}
		}
		else {
			m_writer.writeElementString("MapinfoNumericExpression", "http://www.zalberio.com/mxp", expressionString);
		}
	}
	
	void writeScalarValue(IAttributeValue value) {
		// The null test comes first, so a null value of any type becomes an empty null element
		// instead of reaching a typed getter.
		if (value.isNull()) {
			m_writer.writeElementString("null", "http://www.zalberio.com/mxp", null);
		}
		else
		if (value.getDataType() == AttributeType.STRING) {
			m_writer.writeElementString("StringValue", "http://www.zalberio.com/mxp", value.getString());
		}
		else
		if (value.getDataType().isNumeric()) {
			// Whole-number types are read with getLong and others with getDouble, so a
			// SHORT_INTEGER 7 is formatted from the long 7.
			if (value.getDataType().isWholeNumber()) {
				m_writer.writeElementString("NumericValue", "http://www.zalberio.com/mxp", XmlConvert.toString(value.getLong()));
			}
			else {
				m_writer.writeElementString("NumericValue", "http://www.zalberio.com/mxp", XmlConvert.toString(value.getDouble()));
			}
		}
		else
		if (value.getDataType() == AttributeType.BOOLEAN) {
			m_writer.writeElementString("BooleanValue", "http://www.zalberio.com/mxp", XmlConvert.toString(value.getBoolean()));
		}
		else
		if (value.getDataType() == AttributeType.DATE) {
			m_writer.writeElementString("DateValue", "http://www.zalberio.com/mxp", XmlConvert.toString(value.getDate()));
		}
		else
		if (value.getDataType() == AttributeType.DATE_TIME) {
			m_writer.writeElementString("DateTimeValue", "http://www.zalberio.com/mxp", XmlConvert.toString(value.getDateTime()));
		}
		else
		if (value.getDataType() == AttributeType.TIME) {
			m_writer.writeElementString("TimeValue", "http://www.zalberio.com/mxp", XmlConvert.toString(value.getTime()));
		}
		else {
			// Any data type not matched by the branches above is refused.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * The lower bound's data type alone picks the element and the getter for both bounds, with one
	 * exception: in the numeric branch each bound checks its own whole-number flag, so a lower
	 * INTEGER 1 is read with getLong and an upper DOUBLE 2.5 with getDouble. The lower bound is
	 * written first, followed by one space and the upper bound.
	 */
	void writeScalarRange(Range range) {
		final IAttributeValue lowerBound = range.getLowerBound();
		final IAttributeValue upperBound = range.getUpperBound();
		if (lowerBound.getDataType() == AttributeType.STRING) {
			final String stringRange = lowerBound.getString() + ' ' + upperBound.getString();
			m_writer.writeElementString("StringRange", "http://www.zalberio.com/mxp", stringRange);
		}
		else
		if (lowerBound.getDataType().isNumeric()) {
			final StringBuilder sb = new StringBuilder();
			if (lowerBound.getDataType().isWholeNumber()) {
				sb.append(XmlConvert.toString(lowerBound.getLong()));
			}
			else {
				sb.append(XmlConvert.toString(lowerBound.getDouble()));
			}
			sb.append(' ');
			if (upperBound.getDataType().isWholeNumber()) {
				sb.append(XmlConvert.toString(upperBound.getLong()));
			}
			else {
				sb.append(XmlConvert.toString(upperBound.getDouble()));
			}
			m_writer.writeElementString("NumericRange", "http://www.zalberio.com/mxp", sb.toString());
		}
		else
		if (lowerBound.getDataType() == AttributeType.DATE) {
			final String dateRange = XmlConvert.toString(lowerBound.getDate()) + ' ' + XmlConvert.toString(upperBound.getDate());
			m_writer.writeElementString("DateRange", "http://www.zalberio.com/mxp", dateRange);
		}
		else
		if (lowerBound.getDataType() == AttributeType.DATE_TIME) {
			final String dateTimeRange = XmlConvert.toString(lowerBound.getDateTime()) + ' ' + XmlConvert.toString(upperBound.getDateTime());
			m_writer.writeElementString("DateTimeRange", "http://www.zalberio.com/mxp", dateTimeRange);
		}
		else
		if (lowerBound.getDataType() == AttributeType.TIME) {
			final String timeRange = XmlConvert.toString(lowerBound.getTime()) + ' ' + XmlConvert.toString(upperBound.getTime());
			m_writer.writeElementString("TimeRange", "http://www.zalberio.com/mxp", timeRange);
		}
		else {
			throw new UnsupportedOperationException();
		}
	}
	
	void write(LegendRowOverride legendRowOverride) {
		// A null override writes nothing, so callers can pass the field through unchecked.
		if (legendRowOverride == null) {
			return;
		}
		m_writer.writeStartElement("LegendRowOverride", "http://www.zalberio.com/mxp");
		// The visible attribute is always written, as String.valueOf text "true" or "false".
		m_writer.writeAttributeString("visible", String.valueOf(legendRowOverride.isVisible()));
		final String desc = legendRowOverride.getDescription();
		// Only a null description drops the Text child; an empty string is still written.
		if (desc != null) {
			m_writer.writeElementString("Text", "http://www.zalberio.com/mxp", desc);
		}
		m_writer.writeEndElement();

	}
	
	/**
	 * Formats a non-null value as attribute text. It covers more types than writeScalarValue, such
	 * as CHAR, TIMESPAN and DATE_TIME_ZONE, each through its own getter. STRING is returned as is,
	 * DBASE_DECIMAL shares the double path, and any type not listed throws.
	 */
	private static String toString(IAttributeValue value) {
		switch (value.getDataType()) {
		case BOOLEAN:
			return XmlConvert.toString(value.getBoolean());
			
		case BYTE:
			return XmlConvert.toString(value.getByte());
			
		case CHAR:
			return XmlConvert.toString(value.getChar());
			
		case DATE:
			return XmlConvert.toString(value.getDate());
			
		case DATE_TIME:
			return XmlConvert.toString(value.getDateTime());
			
		case DATE_TIME_ZONE:
			return XmlConvert.toString(value.getDateTimeZone());
			
		case DBASE_DECIMAL:
		case DOUBLE:
			return XmlConvert.toString(value.getDouble());
			
		case FLOAT:
			return XmlConvert.toString(value.getFloat());
			
		case INTEGER:
			return XmlConvert.toString(value.getInt());
			
		case LONG_INTEGER:
			return XmlConvert.toString(value.getLong());
			
		case SHORT_INTEGER:
			return XmlConvert.toString(value.getShort());
			
		case STRING:
			return value.getString();
			
		case TIME:
			return XmlConvert.toString(value.getTime());
			
		case TIMESPAN:
			return XmlConvert.toString(value.getTimespan());
			
		default:
			throw new UnsupportedOperationException();
		}
	}
	/**
	 * Maps the three horizontal alignments to lowercase words, and throws for any other constant.
	 */
	private String toString(HorizontalAlignment horizontalAlign) {
		switch (horizontalAlign) {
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
