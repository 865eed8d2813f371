/*
 * Turns GML geometry markup, plus a few extra shapes in a second fixed namespace, into the
 * library's geometry objects while walking an IXmlReader. parseFeatureGeometry picks a parser from
 * the current start element. Each parser checks its element, resolves srsName through
 * parseSrsName, consumes the start tag, reads the children and consumes the end tag, which leaves
 * the reader just past the element. A SpatialInfo is passed from parent to child; children inherit
 * it or must declare an equivalent system. Positions come from coordinates text, from coord
 * elements or from whitespace-separated number lists, and the lists are swapped when YxOrder
 * reports y-first order.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.IDirectPositionIterator;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.CurveSegment;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.FeatureGeometry;
import com.zalberio.midev.geometry.impl.LegacyArc;
import com.zalberio.midev.geometry.impl.LegacyEllipse;
import com.zalberio.midev.geometry.impl.LegacyRoundedRectangle;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiFeatureGeometry;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.style.MapInfoCodespaceHandler;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GmlGeometryReader
{
	/**
	 * Defaults for the coordinates element when its decimal, cs or ts attribute is absent; with
	 * them the text "1.5,2 3,4" gives the positions (1.5, 2) and (3, 4).
	 */
	private final static char	DEFAULT_DECIMAL_SEPARATOR	= '.';
	private final static char	DEFAULT_COORD_SEPARATOR		= ',';
	private final static char	DEFAULT_TUPLE_SEPARATOR		= ' ';

	/**
	 * Namespace URI that every GML element name is matched against. Rectangle, Ellipse, Arc,
	 * RoundedRect, Line and their own children are matched against a separate fixed namespace
	 * string instead.
	 */
	private final String		m_gmlDefaultNamespace;

	public GmlGeometryReader()
	{
		// Falls back to the standard GML namespace URI, so elements must be qualified with it to
		// be recognised.
		this("http://www.opengis.net/gml");
	}

	public GmlGeometryReader(String gmlDefaultNamespace)
	{
		m_gmlDefaultNamespace = gmlDefaultNamespace;
	}

	/**
	 * With no parent SpatialInfo, the outermost element must carry srsName, or parseSrsName
	 * throws. For Rectangle, Ellipse, Arc and RoundedRect that element is the inner Envelope.
	 * Returns null when the current element is no supported geometry.
	 */
	public FeatureGeometry readFeatureGeometry(IXmlReader xmlReader) throws XmlReaderException
	{
		return readFeatureGeometry(xmlReader, null);
	}

	/**
	 * The given SpatialInfo acts as parent. Elements without srsName take it over, and an srsName
	 * naming a coordinate system not equivalent to it makes parseSrsName throw.
	 */
	public FeatureGeometry readFeatureGeometry(IXmlReader xmlReader, SpatialInfo spatialInfo)
				throws XmlReaderException
	{
		return parseFeatureGeometry(xmlReader, spatialInfo);
	}

	/**
	 * Tests the current start element against each supported name in turn and hands the reader to
	 * the matching parser, which consumes the whole element. A single polygon, ring, line or curve
	 * is wrapped into MultiPolygon or MultiCurve, so callers get collection types. Point, the
	 * multi geometries and the extra shapes are returned as built. When nothing matches the result
	 * stays null, and parseMultiFeatureGeometry then skips the element itself.
	 */
	private FeatureGeometry parseFeatureGeometry(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		FeatureGeometry result = null;

		if (xmlReader.isStartElement("Point", m_gmlDefaultNamespace))
		{
			result = parsePoint(xmlReader, si);
		}
		else
			if (xmlReader.isStartElement("Polygon", m_gmlDefaultNamespace))
			{
				Polygon poly = parsePolygon(xmlReader, si);
				// Wraps the lone polygon using the polygon's own SpatialInfo, which is either
				// resolved from its srsName or inherited from si.
				result = new MultiPolygon(poly.getSpatialInfo(), poly);
			}
			else
				if (xmlReader.isStartElement("LineString",
							m_gmlDefaultNamespace))
				{
					Curve curve = parseLineStringToCurve(xmlReader, si);
					// parseLineStringToCurve always builds a curve of exactly one LineString
					// segment, so segment 0 is the whole line. A closed line is turned into a
					// MultiPolygon and an open one into a MultiCurve.
					if (curve.isClosed())
						result = new MultiPolygon(curve.getSpatialInfo(), curve.getCurveSegment(0));
					else
						result = new MultiCurve(curve.getSpatialInfo(), curve);
				}
				else
					if (xmlReader.isStartElement("LinearRing",
								m_gmlDefaultNamespace))
					{
						Ring ring = parseLinearRing(xmlReader, si);
						// A bare LinearRing is returned as an area, like a Polygon.
						result = new MultiPolygon(ring.getSpatialInfo(), ring);
					}
					else
						if (xmlReader.isStartElement("Curve",
									m_gmlDefaultNamespace))
						{
							Curve curve = parseCurve(xmlReader, si);
							result = new MultiCurve(curve.getSpatialInfo(), curve);
						}
						else
							if (xmlReader.isStartElement("MultiPoint",
										m_gmlDefaultNamespace))
								result = parseMultiPoint(xmlReader, si);
							else
								if (xmlReader
											.isStartElement("MultiLineString",
														m_gmlDefaultNamespace))
									result = parseMultiLineString(xmlReader, si);
								else
									if (xmlReader.isStartElement("MultiCurve",
												m_gmlDefaultNamespace))
										result = parseMultiCurve(xmlReader, si);
									else
										if (xmlReader.isStartElement("MultiPolygon",
													m_gmlDefaultNamespace))
											result = parseMultiPolygon(xmlReader, si);
										else
											if (xmlReader
														.isStartElement("MultiSurface",
																	m_gmlDefaultNamespace))
												result = parseMultiSurface(xmlReader, si);
											else
												if (xmlReader
															.isStartElement(
																		"MultiGeometry",
																		m_gmlDefaultNamespace))
													result = parseMultiFeatureGeometry(xmlReader, si);
												else
													if (xmlReader
																.isStartElement(
																			"Rectangle",
																			"http://www.zalberio.com/mxp"))
														result = parseRectangle(xmlReader, si);
													else
														if (xmlReader
																	.isStartElement(
																				"Ellipse",
																				"http://www.zalberio.com/mxp"))
															result = parseEllipse(xmlReader, si);
														else
															if (xmlReader.isStartElement(
																		"Arc",
																		"http://www.zalberio.com/mxp"))
																result = parseArc(xmlReader, si);
															else
																if (xmlReader.isStartElement(
																			"RoundedRect",
																			"http://www.zalberio.com/mxp"))
																	result = parseRoundedRect(xmlReader, si);
																else
																	if (xmlReader.isStartElement(
																				"Line",
																				"http://www.zalberio.com/mxp"))
																		result = parseLine(xmlReader, si);
		// Null means no branch above matched.
		return result;
	}

	/**
	 * Starts without a parent SpatialInfo, so the Envelope element must carry srsName.
	 */
	public Envelope readEnvelope(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseEnvelope(xmlReader, null);
	}

	/**
	 * srsName is read before readStartElement, while the reader still sits on the Envelope tag
	 * whose attribute it needs. The corners are then read by parseCoordsAsEnvelope, and the end
	 * tag is consumed.
	 */
	private Envelope parseEnvelope(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Envelope", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("Envelope");
			Envelope env = parseCoordsAsEnvelope(xmlReader, si);
			xmlReader.readEndElement(); // </Envelope>

			return env;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
	}

	/**
	 * Same as readEnvelope for the older Box element; both give an Envelope, and the Box must
	 * carry srsName.
	 */
	public Envelope readBox(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseBox(xmlReader, null);
	}

	/**
	 * Mirrors parseEnvelope and shares its corner parsing, so the two differ only in the element
	 * name they accept.
	 */
	private Envelope parseBox(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Box", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("Box");
			Envelope env = parseCoordsAsEnvelope(xmlReader, si);
			xmlReader.readEndElement(); // </Box>

			return env;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Box>.");
	}

	/**
	 * Accepts one of three children inside boundedBy. Box and Envelope are each read without a
	 * parent SpatialInfo, so they need their own srsName. Any element whose local name is null in
	 * any letter case makes the method return null. The boundedBy end tag is consumed in every
	 * successful case.
	 */
	public Envelope readBoundedBy(IXmlReader xmlReader) throws XmlReaderException
	{
		if (xmlReader.isStartElement("boundedBy", m_gmlDefaultNamespace))
		{
			xmlReader.readStartElement("boundedBy");
			Envelope env;

			if (xmlReader.isStartElement("Box", m_gmlDefaultNamespace))
				env = parseBox(xmlReader, null);
			else
				if (xmlReader.isStartElement("Envelope",
							m_gmlDefaultNamespace))
					env = parseEnvelope(xmlReader, null);
				else
					// null
					if (xmlReader.isStartElement()
								&& "null".equals(xmlReader.getLocalName().toLowerCase()))
					{
						// Only the local name is compared, so a null marker from any namespace is
						// accepted; skip moves past the whole marker element.
						env = null;
						xmlReader.skip(); // <gml:NULL>..</gml:NULL>
					}
					else
						throw new XmlReaderException("Invalid format. Missing element <Envelope>.");

			// </boundedBy>
			xmlReader.readEndElement();
			return env;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <boundedBy>.");
	}

	/**
	 * Starts with no parent SpatialInfo, so the Point must carry srsName.
	 */
	public Point readPoint(IXmlReader xmlReader) throws XmlReaderException
	{
		return parsePoint(xmlReader, null);
	}

	/**
	 * After srsName and the optional description and name children, the position may come in three
	 * forms. coordinates keeps only its first tuple, coord is read as X, Y and optional Z, and pos
	 * alone is subject to y-first swapping. The si used at the YxOrder call is the one
	 * parseSrsName resolved; parseSrsName throws when there is neither an srsName nor a parent.
	 */
	private Point parsePoint(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Point", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("Point");

			skipDescriptionAndNames(xmlReader);
			DirectPosition dp = null;

			if (xmlReader.isStartElement("coordinates",
						m_gmlDefaultNamespace))
				dp = parseCoordinatesToDp(xmlReader);
			else
				if (xmlReader.isStartElement("coord", m_gmlDefaultNamespace))
					dp = parseCoordToDp(xmlReader, new DirectPosition());
				else
					if (xmlReader.isStartElement("pos", m_gmlDefaultNamespace))
						dp = parsePosToDp(xmlReader, YxOrder.isYxOrder(si.getCoordSys()));
					else
						throw new XmlReaderException("Invalid format. Missing element <coordinates>.");

			Point point = new Point(si, dp);

			// Consumes </Point>, so the caller finds the reader on whatever follows the Point.
			xmlReader.readEndElement();

			return point;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Point>.");
	}

	/**
	 * Skips at most one description and then any run of name elements, in that order. A
	 * description that follows a name is left in place.
	 */
	private void skipDescriptionAndNames(IXmlReader reader)
	{
		if (reader.isStartElement("description", m_gmlDefaultNamespace))
			reader.skip();

		if (reader.isStartElement("name", m_gmlDefaultNamespace))
			while (reader.isStartElement("name", m_gmlDefaultNamespace))
				reader.skip();
	}

	/**
	 * Starts with no parent SpatialInfo, so the LineString must carry srsName.
	 */
	public LineString readLineString(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseLineString(xmlReader, null);
	}

	/**
	 * Resolves srsName while the reader is on the LineString tag. parseLineStringToDpa then
	 * consumes the start tag, the positions and the end tag.
	 */
	private LineString parseLineString(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		LineString lineString = null;

		if (xmlReader.isStartElement("LineString", m_gmlDefaultNamespace))
		{
			skipDescriptionAndNames(xmlReader);
			si = parseSrsName(xmlReader, si);
			lineString = new LineString(si, parseLineStringToDpa(xmlReader, si));
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <LineString>.");

		return lineString;
	}

	public Ring readLinearRing(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseLinearRing(xmlReader, null);
	}

	/**
	 * The positions may come as coordinates, as posList or as a run of coord elements. When none
	 * of the three is present, the ring is built from an empty array. Ring wraps a single
	 * LineString of the positions exactly as read.
	 */
	private Ring parseLinearRing(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("LinearRing", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);
			xmlReader.readStartElement("LinearRing");

			DirectPositionArray dpa = null;
			if (xmlReader.isStartElement("coordinates",
						m_gmlDefaultNamespace))
				dpa = parseCoordinatesToDpa(xmlReader);
			else
				if (xmlReader.isStartElement("posList",
							m_gmlDefaultNamespace))
					dpa = parsePosListToDpa(xmlReader, YxOrder.isYxOrder(si.getCoordSys()));
				else
				{
					// coord
					dpa = new DirectPositionArray();
					// Stops at the first sibling that is not a coord; each coord fills a fresh
					// DirectPosition.
					while (xmlReader.isStartElement("coord",
								m_gmlDefaultNamespace))
					{
						DirectPosition dp = new DirectPosition();
						dp = parseCoordToDp(xmlReader, dp);
						dpa.add(dp);
					}
				}

			xmlReader.readEndElement();

			// Build a ring
			Ring ring = new Ring(si, new LineString(si, dpa));
			return ring;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <LinearRing>.");
	}

	/**
	 * Starts with no parent SpatialInfo, so the Polygon must carry srsName.
	 */
	public Polygon readPolygon(IXmlReader xmlReader) throws XmlReaderException
	{
		return parsePolygon(xmlReader, null);
	}

	/**
	 * After srsName and any description and name children, the first child picks the dialect:
	 * outerBoundaryIs for the GML 2 form, exterior for the GML 3 form. Each helper consumes its
	 * own boundary elements, leaving only </Polygon> for this method to read.
	 */
	private Polygon parsePolygon(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Polygon", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("Polygon");
			skipDescriptionAndNames(xmlReader);

			Polygon polygon;
			if (xmlReader.isStartElement("outerBoundaryIs",
						m_gmlDefaultNamespace))
				polygon = parsePolygonGML2(xmlReader, si);
			else
				if (xmlReader.isStartElement("exterior",
							m_gmlDefaultNamespace))
					polygon = parsePolygonGML3(xmlReader, si);
				else
					throw new XmlReaderException("Invalid format. Missing element <outerBoundaryIs>.");
			xmlReader.readEndElement();

			return polygon;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Polygon>.");
	}

	public MultiPoint readMultiPoint(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseMultiPoint(xmlReader, null);
	}

	/**
	 * Accepts a sequence of pointMember and pointMembers wrappers in any mix, and the same inner
	 * loop reads every Point child of either kind. Every Point adds one position to a single array
	 * through parsePointToDP, which does not read srsName on the Point. All positions therefore
	 * use the MultiPoint's SpatialInfo and its axis order.
	 */
	private MultiPoint parseMultiPoint(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		DirectPositionArray dpArray = new DirectPositionArray();

		if (xmlReader.isStartElement("MultiPoint", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("MultiPoint");

			while (xmlReader.isStartElement("pointMembers",
						m_gmlDefaultNamespace)
				|| xmlReader.isStartElement("pointMember",
							m_gmlDefaultNamespace))
			{
				if (xmlReader.isStartElement("pointMembers",
							m_gmlDefaultNamespace))
					xmlReader.readStartElement("pointMembers");
				else
					xmlReader.readStartElement("pointMember");

				// Reads Point children at the wrapper's depth. The first node that is not a Point
				// ends the loop, and the wrapper's end tag is read next.
				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth())
				{
					if (xmlReader.isStartElement("Point",
								m_gmlDefaultNamespace))
					{
						DirectPosition dp = parsePointToDP(xmlReader
									, YxOrder.isYxOrder(si.getCoordSys()));
						dpArray.add(dp);

					}
					else
						break;
				}
				xmlReader.readEndElement();
			}
			xmlReader.readEndElement();

			MultiPoint multiPoint = new MultiPoint(si, dpArray);
			return multiPoint;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <MultiPoint>.");
	}

	/**
	 * Starts with no parent SpatialInfo, so the MultiLineString must carry srsName.
	 */
	public MultiCurve readMultiLineString(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseMultiLineString(xmlReader, null);
	}

	/**
	 * Each lineStringMember is opened, then its LineString, if it has one, becomes a one-segment
	 * Curve, then the member is closed. A member without a LineString adds nothing. The loop also
	 * stops once the reader leaves the depth recorded just inside MultiLineString.
	 */
	private MultiCurve parseMultiLineString(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		List<Curve> curveList = new ArrayList<Curve>();

		if (xmlReader.isStartElement("MultiLineString",
					m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("MultiLineString");

			int depth = xmlReader.getDepth();
			while (depth == xmlReader.getDepth()
				&& xmlReader.isStartElement("lineStringMember",
							m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("lineStringMember");

				if (xmlReader.isStartElement("LineString",
							m_gmlDefaultNamespace))
				{
					// si becomes the member's resolved SpatialInfo. parseSrsName throws unless
					// that is equivalent to the current one, so the final MultiCurve carries a
					// system equivalent to the MultiLineString's.
					si = parseSrsName(xmlReader, si);
					Curve curve = parseLineStringToCurve(xmlReader, si);
					curveList.add(curve);
				}

				xmlReader.readEndElement();
			}
			xmlReader.readEndElement();

			MultiCurve multiCurve = new MultiCurve(si, curveList);
			return multiCurve;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <MultiLineString>.");
	}

	public MultiPolygon readMultiPolygon(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseMultiPolygon(xmlReader, null);
	}

	/**
	 * Reads each polygonMember in turn and parses its Polygon with the MultiPolygon's SpatialInfo
	 * as parent. A member holding anything else adds nothing. The loop ends at the first sibling
	 * that is not a polygonMember.
	 */
	private MultiPolygon parseMultiPolygon(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		if (xmlReader.isStartElement("MultiPolygon",
					m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);
			xmlReader.readStartElement("MultiPolygon");
			int depth = xmlReader.getDepth();

			List<Polygon> polygonList = new ArrayList<Polygon>();
			while (depth == xmlReader.getDepth()
				&& xmlReader.isStartElement("polygonMember",
							m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("polygonMember");

				if (xmlReader.isStartElement("Polygon",
							m_gmlDefaultNamespace))
				{
					Polygon polygon = parsePolygon(xmlReader, si);
					polygonList.add(polygon);
				}

				xmlReader.readEndElement();
			}

			xmlReader.readEndElement();

			MultiPolygon multiPolygon = new MultiPolygon(si, polygonList);
			return multiPolygon;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <MultiPolygon>.");
	}

	public MultiPolygon readMultiSurface(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseMultiSurface(xmlReader, null);
	}

	/**
	 * Reads GML 3 members in two forms, in this order. First come surfaceMember elements that each
	 * wrap one Polygon, then one optional surfaceMembers element holding a run of Polygons. A
	 * surfaceMember that does not hold a Polygon makes parsePolygon throw. Every polygon inherits
	 * the MultiSurface's coordinate system or must match it.
	 */
	private MultiPolygon parseMultiSurface(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		if (xmlReader.isStartElement("MultiSurface",
					m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			List<Polygon> polygonList = new ArrayList<Polygon>();

			xmlReader.readStartElement("MultiSurface");

			// surfaceMember
			if (xmlReader.isStartElement("surfaceMember",
						m_gmlDefaultNamespace))
			{
				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth()
					&& xmlReader.isStartElement("surfaceMember",
								m_gmlDefaultNamespace))
				{
					xmlReader.readStartElement("surfaceMember");

					Polygon polygon = parsePolygon(xmlReader, si);
					polygonList.add(polygon);

					xmlReader.readEndElement();
				}
			}

			// surfaceMembers
			if (xmlReader.isStartElement("surfaceMembers",
						m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("surfaceMembers");

				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth()
					&& xmlReader.isStartElement("Polygon",
								m_gmlDefaultNamespace))
				{
					Polygon polygon = parsePolygon(xmlReader, si);
					polygonList.add(polygon);
				}

				xmlReader.readEndElement();
			}

			xmlReader.readEndElement();

			MultiPolygon multiPolygon = new MultiPolygon(si, polygonList);
			return multiPolygon;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <MultiSurface>.");
	}

	public Curve readCurve(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseCurve(xmlReader, null);
	}

	/**
	 * Collects the LineStringSegment children of an optional segments element into one Curve,
	 * stopping at the first child of another kind. A Curve without a segments element yields a
	 * curve built from an empty segment list.
	 */
	private Curve parseCurve(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Curve", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			List<CurveSegment> segments = new ArrayList<CurveSegment>();

			xmlReader.readStartElement("Curve");

			if (xmlReader.isStartElement("segments", m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("segments");
				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth()
					&& xmlReader.isStartElement("LineStringSegment",
								m_gmlDefaultNamespace))
				{
					// lineStringSegment
					CurveSegment curveSegment = parseCurveSegment(xmlReader, si);
					segments.add(curveSegment);
				}
				xmlReader.readEndElement();
			}

			xmlReader.readEndElement();

			// Build curve
			Curve curve = new Curve(si, segments);

			return curve;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Curve>.");
	}

	public Ring readRing(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseRing(xmlReader, null);
	}

	/**
	 * Expects curveMember children, each wrapping a Curve that must contain a segments element, or
	 * it throws. Returns null when no curveMember held a Curve, since segments then stays null.
	 */
	private Ring parseRing(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		Ring ring = null;
		if (xmlReader.isStartElement("Ring", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("Ring");

			List<CurveSegment> segments = null;

			int depth = xmlReader.getDepth();
			while (depth == xmlReader.getDepth()
				&& xmlReader.isStartElement("curveMember",
							m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("curveMember");

				if (xmlReader.isStartElement("Curve",
							m_gmlDefaultNamespace))
				{
					xmlReader.readStartElement("Curve");
					if (xmlReader.isStartElement("segments",
								m_gmlDefaultNamespace))
						segments = parseSegments(xmlReader, si);
					else
						throw new XmlReaderException("Invalid format. Missing element <segments>.");

					xmlReader.readEndElement();
				}

				xmlReader.readEndElement();
			}

			xmlReader.readEndElement();

			// Build a ring
			if (segments != null)
				ring = new Ring(si, segments);
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Ring>.");

		return ring;
	}

	/**
	 * Starts with no parent SpatialInfo, so the MultiCurve must carry srsName.
	 */
	public MultiCurve readMultiCurve(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseMultiCurve(xmlReader, null);
	}

	/**
	 * Accepts curveMember elements first, each holding a LineString that is wrapped into a
	 * one-segment Curve. After them comes one optional curveMembers element holding full Curve
	 * elements. A curveMember without a LineString makes parseLineString throw. All curves inherit
	 * the MultiCurve's coordinate system or must match it.
	 */
	private MultiCurve parseMultiCurve(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		if (xmlReader.isStartElement("MultiCurve", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			List<Curve> curveList = new ArrayList<Curve>();

			xmlReader.readStartElement("MultiCurve");

			if (xmlReader.isStartElement("curveMember",
						m_gmlDefaultNamespace))
			{

				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth()
					&& xmlReader.isStartElement("curveMember",
								m_gmlDefaultNamespace))
				{
					xmlReader.readStartElement("curveMember");

					LineString lineString = parseLineString(xmlReader, si);
					Curve curve = new Curve(si, lineString);
					curveList.add(curve);

					xmlReader.readEndElement();
				}
			}

			if (xmlReader.isStartElement("curveMembers",
						m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("curveMembers");

				int depth = xmlReader.getDepth();
				// Reads Curve children at this depth. The first node that is not a Curve ends the
				// loop, before the curveMembers end tag is consumed.
				while (depth == xmlReader.getDepth())
				{
					if (xmlReader.isStartElement("Curve",
								m_gmlDefaultNamespace))
					{
						Curve curve = parseCurve(xmlReader, si);
						curveList.add(curve);
					}
					else
						break;
				}
				xmlReader.readEndElement();
			}

			xmlReader.readEndElement();

			MultiCurve multiCurve = new MultiCurve(si, curveList);
			return multiCurve;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <MultiCurve>.");
	}

	public MultiCurve readLine(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseLine(xmlReader, null);
	}

	/**
	 * Reads a two-point line from StartPoint and EndPoint, in that order, and returns it as a
	 * MultiCurve of one LineString. Each of the two holds a coordinates element, of which only the
	 * first tuple is kept. srsName comes from the Line element itself.
	 */
	private MultiCurve parseLine(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Line", "http://www.zalberio.com/mxp"))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("Line");

			// StartPoint
			DirectPosition start, end;
			if (xmlReader.isStartElement("StartPoint",
						"http://www.zalberio.com/mxp"))
			{
				xmlReader.readStartElement("StartPoint");
				if (xmlReader.isStartElement("coordinates",
							m_gmlDefaultNamespace))
					start = parseCoordinatesToDp(xmlReader);
				else
					throw new XmlReaderException("Invalid format. Missing element <coordinates>.");
				xmlReader.readEndElement(); // StartPoint
				// EndPoint
				if (xmlReader.isStartElement("EndPoint",
							"http://www.zalberio.com/mxp"))
				{
					xmlReader.readStartElement("EndPoint");
					if (xmlReader.isStartElement("coordinates",
								m_gmlDefaultNamespace))
						end = parseCoordinatesToDp(xmlReader);
					else
						throw new XmlReaderException("Invalid format. Missing element <coordinates>.");
					xmlReader.readEndElement(); // EndPoint
				}
				else
					throw new XmlReaderException("Invalid format. Missing element <EndPoint>.");
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <StartPoint>.");

			xmlReader.readEndElement(); // </Line>
			// parseCoordinatesToDp gives null when its coordinates text holds no tuple, so an
			// empty StartPoint or EndPoint is rejected here.
			if (start == null || end == null)
				throw new GmlRuntimeException("Invalid GML geometry <%s>.",
							"Line");

			DirectPositionArray dpa = new DirectPositionArray(2);
			dpa.add(start);
			dpa.add(end);

			MultiCurve multiCurve = new MultiCurve(si, new LineString(si, dpa));
			return multiCurve;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Line>.");
	}

	/**
	 * Starts with no parent SpatialInfo, so the inner Envelope must carry srsName.
	 */
	public Rectangle readRectangle(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseRectangle(xmlReader, null);
	}

	/**
	 * srsName is taken from the inner Envelope, not from Rectangle, and parseEnvelope then reads
	 * the same attribute again with that result as parent. The envelope's lower-left and
	 * upper-right corners become the rectangle. The readEndElement after parseEnvelope consumes
	 * </Rectangle>.
	 */
	private Rectangle parseRectangle(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Rectangle",
					"http://www.zalberio.com/mxp"))
		{
			xmlReader.readStartElement("Rectangle");
			if (xmlReader.isStartElement("Envelope", m_gmlDefaultNamespace))
			{
				si = parseSrsName(xmlReader, si);

				Envelope env = parseEnvelope(xmlReader, si);
				xmlReader.readEndElement();
				return new Rectangle(si, env.getLowerLeft(), env.getUpperRight());
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Rectangle>.");
	}

	public LegacyEllipse readEllipse(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseEllipse(xmlReader, null);
	}

	/**
	 * Built like parseRectangle: the bounding rectangle from the inner Envelope is what
	 * LegacyEllipse is made from.
	 */
	private LegacyEllipse parseEllipse(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		if (xmlReader.isStartElement("Ellipse", "http://www.zalberio.com/mxp"))
		{
			xmlReader.readStartElement("Ellipse");

			if (xmlReader.isStartElement("Envelope", m_gmlDefaultNamespace))
			{
				si = parseSrsName(xmlReader, si);

				Envelope env = parseEnvelope(xmlReader, si);
				xmlReader.readEndElement();
				return new LegacyEllipse(new Rectangle(si, env.getLowerLeft(), env.getUpperRight()));
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Ellipse>.");
	}

	public LegacyArc readArc(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseArc(xmlReader, null);
	}

	/**
	 * Expects Envelope, StartAngle and EndAngle in that order. The uom attribute is read from
	 * StartAngle before readElementString moves past it, and it is used for both angles.
	 * StartAngle 0 and EndAngle 90 thus become two Angle values in that one unit, and a uom on
	 * EndAngle is not read. The readEndElement consumes </Arc>.
	 */
	private LegacyArc parseArc(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		if (xmlReader.isStartElement("Arc", "http://www.zalberio.com/mxp"))
		{
			xmlReader.readStartElement("Arc");
			if (xmlReader.isStartElement("Envelope", m_gmlDefaultNamespace))
			{
				si = parseSrsName(xmlReader, si);
				Envelope env = parseEnvelope(xmlReader, si);
				double start, end;
				if (xmlReader.isStartElement("StartAngle",
							"http://www.zalberio.com/mxp"))
				{
					String uom = xmlReader.getAttribute("uom");
					start = Double.parseDouble(xmlReader.readElementString());
					if (xmlReader.isStartElement("EndAngle",
								"http://www.zalberio.com/mxp"))
					{
						end = Double.parseDouble(xmlReader.readElementString());
						xmlReader.readEndElement(); // </Arc>

						// Build an arc
						AngularUnit angularUnit = getAngularUnit(uom);
						return new LegacyArc(new Rectangle(si, env.getLowerLeft(), env.getUpperRight()),
									new Angle(start, angularUnit), new Angle(end, angularUnit));
					}
					else
						throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
				}
				else
					throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <Arc>.");
	}

	public LegacyRoundedRectangle readRoundedRect(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseRoundedRect(xmlReader, null);
	}

	/**
	 * Expects Envelope, then CornerRadius. The one radius, with the unit from its uom attribute,
	 * is passed for both radius arguments of LegacyRoundedRectangle. The uom is read before
	 * readElementString leaves the element.
	 */
	private LegacyRoundedRectangle parseRoundedRect(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		if (xmlReader.isStartElement("RoundedRect",
					"http://www.zalberio.com/mxp"))
		{
			xmlReader.readStartElement("RoundedRect");
			if (xmlReader.isStartElement("Envelope", m_gmlDefaultNamespace))
			{
				si = parseSrsName(xmlReader, si);
				Envelope env = parseEnvelope(xmlReader, si);
				double cornerRadius;
				if (xmlReader.isStartElement("CornerRadius",
							"http://www.zalberio.com/mxp"))
				{
					String uom = xmlReader.getAttribute("uom");
					cornerRadius = Double.parseDouble(xmlReader.readElementString());
					xmlReader.readEndElement(); // </RoundedRect>
					PaperLength paperLength = new PaperLength(cornerRadius, getLinearUnit(uom));
					return new LegacyRoundedRectangle(si, env.getLowerLeft(), env.getUpperRight(),
								paperLength, paperLength);
				}
				else
					throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <Envelope>.");
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <RoundedRect>.");
	}

	/**
	 * Starts with no parent SpatialInfo, so the MultiGeometry must carry srsName.
	 */
	public MultiFeatureGeometry readMultiFeatureGeometry(IXmlReader xmlReader) throws XmlReaderException
	{
		return parseMultiFeatureGeometry(xmlReader, null);
	}

	/**
	 * Every start element inside geometryMembers is sent through the general dispatcher, so nested
	 * multi-geometries are allowed. An unknown element adds a null entry and is skipped. GML 2
	 * geometryMember children, one geometry each, are read before geometryMembers.
	 */
	private MultiFeatureGeometry parseMultiFeatureGeometry(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		// Members are kept in document order, null entries included.
		List<FeatureGeometry> fgList = new ArrayList<FeatureGeometry>();

		if (xmlReader.isStartElement("MultiGeometry",
					m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("MultiGeometry");

			// GML 2 members, one to a geometryMember element
			while (xmlReader.isStartElement("geometryMember", m_gmlDefaultNamespace))
			{
				xmlReader.readStartElement("geometryMember");
				// Each geometryMember holds one geometry, parsed with the MultiGeometry's
				// SpatialInfo as parent.
				fgList.add(parseFeatureGeometry(xmlReader, si));
				xmlReader.readEndElement();
			}

			if (xmlReader.isStartElement("geometryMembers",
						m_gmlDefaultNamespace))
			{
				// An srsName on geometryMembers is checked against the MultiGeometry's own. From
				// here on it is the parent for the members and for the result.
				si = parseSrsName(xmlReader, si);
				xmlReader.readStartElement("geometryMembers");
				// The loop runs while the reader stays at the depth recorded just inside
				// geometryMembers. Each pass either consumes a whole member or skips one node.
				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth())
				{
					if (xmlReader.isStartElement())
					{
						FeatureGeometry fg = parseFeatureGeometry(xmlReader, si);
						if (fg == null)
							xmlReader.skip(); // unrecognised geometry element
						fgList.add(fg);
					}
					else
						xmlReader.skip(); // skip anything that is not a start element
				}
			}

			xmlReader.readEndElement();

			MultiFeatureGeometry mfg = new MultiFeatureGeometry(si, fgList);
			return mfg;
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <MultiGeometry>.");
	}

	/**
	 * Reads the two corners of an envelope from one of three forms: a coordinates element with
	 * exactly two tuples, two coord elements, or lowerCorner then upperCorner as pos-style text.
	 * For example, coordinates "0,0 10,5" gives lower-left (0, 0) and upper-right (10, 5). Only
	 * the corner form is subject to y-first swapping. Corners are taken in the order given.
	 */
	private Envelope parseCoordsAsEnvelope(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		DirectPosition llDp;
		DirectPosition urDp;

		if (xmlReader.isStartElement("coordinates",
					m_gmlDefaultNamespace))
		{
			// coordinates
			DirectPositionArray dpa = parseCoordinatesToDpa(xmlReader);
			// Any other tuple count, such as one position or three, is rejected, because an
			// envelope needs exactly two corners.
			if (dpa.size() != 2)
				throw new GmlRuntimeException("Invalid GML geometry <%s>.",
							"coordinates");

			IDirectPositionIterator dpIter = dpa.getDirectPositionIterator();
			llDp = dpIter.nextDirectPosition(new DirectPosition());
			urDp = dpIter.nextDirectPosition(new DirectPosition());
		}
		else
			if (xmlReader.isStartElement("coord", m_gmlDefaultNamespace))
			{
				// coord
				llDp = parseCoordToDp(xmlReader, new DirectPosition());
				if (xmlReader.isStartElement("coord", m_gmlDefaultNamespace))
					urDp = parseCoordToDp(xmlReader, new DirectPosition());
				else
					throw new XmlReaderException("Invalid format. Missing element <coord>.");
			}
			else
				if (xmlReader.isStartElement("lowerCorner", m_gmlDefaultNamespace))
				{
					// GML 3.1 and later
					boolean yxOrder = YxOrder.isYxOrder(si.getCoordSys());
					// Both corners use the same axis order, taken from the coordinate system
					// resolved for the enclosing element.
					llDp = parsePosToDp(xmlReader, yxOrder);
					if (xmlReader.isStartElement("upperCorner", m_gmlDefaultNamespace))
						urDp = parsePosToDp(xmlReader, yxOrder);
					else
						throw new XmlReaderException("Invalid format. Missing element <upperCorner>.");
				}
				else
					throw new XmlReaderException("Invalid format. Missing element <coord>.");
		return new Envelope(llDp, urDp, si);
	}

	/**
	 * GML 2 layout: outerBoundaryIs with a LinearRing, then zero or more innerBoundaryIs siblings,
	 * each with a LinearRing. An innerBoundaryIs without a LinearRing is opened and closed without
	 * adding a hole, while a missing outer LinearRing throws. Every boundary element may carry its
	 * own srsName, which is checked against the polygon's.
	 */
	private Polygon parsePolygonGML2(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		List<Ring> innerRings = new ArrayList<Ring>();

		if (xmlReader.isStartElement("outerBoundaryIs",
					m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);
			xmlReader.readStartElement("outerBoundaryIs");

			if (xmlReader.isStartElement("LinearRing", m_gmlDefaultNamespace))
			{
				// Outer ring
				Ring outerRing = parseLinearRing(xmlReader, si);

				// Closing outerBoundaryIs first puts the reader on the following sibling, where
				// inner boundaries are looked for.
				xmlReader.readEndElement(); // </outerBoundaryIs>

				// inner ring
				if (xmlReader.isStartElement("innerBoundaryIs",
							m_gmlDefaultNamespace))
				{
					int depth = xmlReader.getDepth();
					while (depth == xmlReader.getDepth()
						&& xmlReader.isStartElement("innerBoundaryIs",
									m_gmlDefaultNamespace))
					{
						si = parseSrsName(xmlReader, si);
						xmlReader.readStartElement("innerBoundaryIs");

						if (xmlReader.isStartElement("LinearRing",
									m_gmlDefaultNamespace))
						{
							// innerBoundaryIs
							Ring innerRing = parseLinearRing(xmlReader, si);
							if (innerRing != null)
								innerRings.add(innerRing);
						}

						xmlReader.readEndElement();
					}
				}

				// return
				return new Polygon(si, outerRing, innerRings);
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <LinearRing>.");
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <outerBoundaryIs>.");
	}

	/**
	 * GML 3 layout: exterior with a LinearRing, then zero or more interior siblings. Unlike the
	 * GML 2 form, an interior without a LinearRing throws.
	 */
	private Polygon parsePolygonGML3(IXmlReader xmlReader, SpatialInfo si) throws XmlReaderException
	{
		List<Ring> innerRings = new ArrayList<Ring>();

		if (xmlReader.isStartElement("exterior", m_gmlDefaultNamespace))
		{
			si = parseSrsName(xmlReader, si);

			xmlReader.readStartElement("exterior");

			if (xmlReader.isStartElement("LinearRing", m_gmlDefaultNamespace))
			{
				// exterior
				Ring outerRing = parseLinearRing(xmlReader, si);

				xmlReader.readEndElement(); // </exterior>

				// Depth is taken after </exterior>, so the loop only reads interior elements that
				// are siblings of exterior.
				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth()
					&& xmlReader.isStartElement("interior",
								m_gmlDefaultNamespace))
				{
					// interior
					si = parseSrsName(xmlReader, si);

					xmlReader.readStartElement("interior");

					if (xmlReader.isStartElement("LinearRing",
								m_gmlDefaultNamespace))
					{
						Ring innerRing = parseLinearRing(xmlReader, si);
						if (innerRing != null)
							innerRings.add(innerRing);
					}
					else
						throw new XmlReaderException("Invalid format. Missing element <interior>.");

					xmlReader.readEndElement();
				}

				// return
				return new Polygon(si, outerRing, innerRings);
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <LinearRing>.");
		}
		else
			throw new XmlReaderException("Invalid format. Missing element <exterior>.");
	}

	/**
	 * Called with the reader on a segments element. Consumes it whole and returns its
	 * LineStringSegment children in document order, possibly none.
	 */
	private List<CurveSegment> parseSegments(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		List<CurveSegment> segments = new ArrayList<CurveSegment>();
		xmlReader.readStartElement("segments");

		int depth = xmlReader.getDepth();
		while (depth == xmlReader.getDepth()
			&& xmlReader.isStartElement("LineStringSegment",
						m_gmlDefaultNamespace))
		{
			CurveSegment curveSegment = parseCurveSegment(xmlReader, si);
			segments.add(curveSegment);
		}

		xmlReader.readEndElement(); // </segments>

		return segments;
	}

	/**
	 * Called with the reader on a LineStringSegment, whose srsName, if present, must match si. The
	 * positions come from coordinates or posList. Any other child throws, so coord elements are
	 * not accepted inside a segment.
	 */
	private CurveSegment parseCurveSegment(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		CurveSegment curveSegment;

		si = parseSrsName(xmlReader, si);

		xmlReader.readStartElement("LineStringSegment");

		if (xmlReader.isStartElement("coordinates", m_gmlDefaultNamespace))
		{
			// coordinates
			curveSegment = new LineString(si, parseCoordinatesToDpa(xmlReader));
		}
		else
			if (xmlReader.isStartElement("posList", m_gmlDefaultNamespace))
			{
				// posList
				curveSegment = new LineString(si, parsePosListToDpa(xmlReader, YxOrder
							.isYxOrder(si.getCoordSys())));
			}
			else
				throw new XmlReaderException("Invalid format. Missing element <coordinates>.");

		xmlReader.readEndElement(); // </LineStringSegment>

		return curveSegment;
	}

	/**
	 * Parses the text of a coordinates element into positions. The decimal, cs and ts attributes,
	 * when present, replace the defaults, using only their first character. Each tuple is x cs y,
	 * optionally followed by cs z, and is separated from the next by ts. For example, "1.5,2
	 * 3,4,5" gives (1.5, 2), then (3, 4, 5): after the 2 comes the tuple separator, and after the
	 * 4 another comma, which starts a z value. Null text throws GmlRuntimeException.
	 */
	private DirectPositionArray parseCoordinatesToDpa(IXmlReader xmlReader) throws XmlReaderException
	{
		char ds = DEFAULT_DECIMAL_SEPARATOR;
		char cs = DEFAULT_COORD_SEPARATOR;
		char ts = DEFAULT_TUPLE_SEPARATOR;

		DirectPositionArray dpa = new DirectPositionArray();
		DirectPosition dp = new DirectPosition();

		// Setup assigned parser run-time format
		if (xmlReader.getAttribute("decimal") != null)
			ds = xmlReader.getAttribute("decimal").charAt(0);

		if (xmlReader.getAttribute("cs") != null)
			cs = xmlReader.getAttribute("cs").charAt(0);

		if (xmlReader.getAttribute("ts") != null)
			ts = xmlReader.getAttribute("ts").charAt(0);

		String coords = xmlReader.readElementString();
		if (coords != null)
		{
			double x, y, z;

			// Setup format parser
			int length = coords.length();
			// The root locale gives fixed symbols whatever the platform locale; only the decimal
			// separator is then replaced by ds.
			DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.ROOT);
			symbol.setDecimalSeparator(ds);
			DecimalFormat df = new DecimalFormat("###.###", symbol);
			// One ParsePosition walks the whole string, and each df.parse call advances it past
			// the number it read.
			ParsePosition pos = new ParsePosition(0);

			// Parsing
			while (pos.getIndex() < length)
			{
				x = df.parse(coords, pos).doubleValue();

				// Right after x only the cs character is allowed; anything else, a space included,
				// throws.
				if (coords.charAt(pos.getIndex()) == cs)
				{
					pos.setIndex(pos.getIndex() + 1);
					pos = ignoreSpace(coords, pos);
				}
				else
					throw new GmlRuntimeException("Invalid GML geometry <%s>.",
								"Coordinates");

				y = df.parse(coords, pos).doubleValue();

				// After y the string may end, which gives a 2D position. Otherwise the next
				// character decides: cs starts a z value, ts ends a 2D tuple, and anything else
				// throws.
				if (pos.getIndex() < length)
					if (coords.charAt(pos.getIndex()) == cs)
					{
						// Parse 3rd component (z)
						pos.setIndex(pos.getIndex() + 1);
						pos = ignoreSpace(coords, pos);

						z = df.parse(coords, pos).doubleValue();
						// Spaces after z are skipped before ts is looked for, so with the default
						// space separator the spaces themselves end the tuple. A ts other than a
						// space is stepped over when present.
						pos = ignoreSpace(coords, pos);
						if (pos.getIndex() < length && coords.charAt(pos.getIndex()) == ts)
						{
							pos.setIndex(pos.getIndex() + 1);
							pos = ignoreSpace(coords, pos);
						}

						dp.setXYZ(x, y, z);
					}
					else
						if (coords.charAt(pos.getIndex()) == ts)
						{
							pos.setIndex(pos.getIndex() + 1);
							pos = ignoreSpace(coords, pos);

							dp.setXY(x, y);
						}
						else
							throw new GmlRuntimeException("Invalid GML geometry <%s>.",
										"Coordinates");
				else
					dp.setXY(x, y);

				dpa.add(dp);
			}
		}
		else
			throw new GmlRuntimeException("Invalid GML geometry <%s>.",
						"Coordinates");

		return dpa;
	}

	/**
	 * Advances past space characters only; tabs and line breaks are left in place. Updates and
	 * returns the same ParsePosition it was given.
	 */
	private ParsePosition ignoreSpace(String text, ParsePosition pos)
	{
		int idx = pos.getIndex();

		while (idx < text.length() && text.charAt(idx) == ' ')
			idx++;

		if (idx > pos.getIndex())
			pos.setIndex(idx);

		return pos;
	}

	/**
	 * Reads the first two numbers of pos-style text, separated by one character plus any further
	 * spaces; any later value is ignored. With yxOrder the pair is swapped, so "52.1 4.3" becomes
	 * x 4.3, y 52.1.
	 */
	private DirectPosition parsePosToDp(IXmlReader xmlReader, boolean yxOrder)
				throws XmlReaderException
	{
		String posList = xmlReader.readElementString();
		DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.ROOT);
		symbol.setDecimalSeparator('.');
		DecimalFormat df = new DecimalFormat("###.###", symbol);
		ParsePosition pos = new ParsePosition(0);
		double x = df.parse(posList, pos).doubleValue();
		pos.setIndex(pos.getIndex() + 1); // SPACE
		pos = ignoreSpace(posList, pos);
		double y = df.parse(posList, pos).doubleValue();
		pos.setIndex(pos.getIndex() + 1);

		if (yxOrder)
			return new DirectPosition(y, x);
		else
			return new DirectPosition(x, y);
	}

	/**
	 * Reads X and Y, which must come in that order, and an optional Z. Each uses
	 * Double.parseDouble, so '.' is the only decimal separator and unparsable text throws
	 * NumberFormatException. The passed DirectPosition is filled and returned; setXYZ is used only
	 * when Z is present.
	 */
	private DirectPosition parseCoordToDp(IXmlReader xmlReader, DirectPosition dp)
				throws XmlReaderException
	{
		double x, y, z;

		// coord
		xmlReader.readStartElement("coord");
		// X
		if (xmlReader.isStartElement("X", m_gmlDefaultNamespace))
		{
			String xText = xmlReader.readElementString();
			x = Double.parseDouble(xText);
		}
		else
			throw new GmlRuntimeException("Invalid GML geometry <%s>.",
						"Coord");

		// Y
		if (xmlReader.isStartElement("Y", m_gmlDefaultNamespace))
		{
			String yText = xmlReader.readElementString();
			y = Double.parseDouble(yText);
		}
		else
			throw new GmlRuntimeException("Invalid GML geometry <%s>.",
						"Coord");

		// Z
		if (xmlReader.isStartElement("Z", m_gmlDefaultNamespace))
		{
			String zText = xmlReader.readElementString();
			z = Double.parseDouble(zText);
			dp.setXYZ(x, y, z);
		}
		else
			dp.setXY(x, y);

		xmlReader.readEndElement(); // </gml:coord>

		return dp;
	}

	/**
	 * Reads posList text as pairs, two values per position. "1 2 3 4" gives (1, 2) and (3, 4), or
	 * (2, 1) and (4, 3) with yxOrder. Null text throws GmlRuntimeException.
	 */
	private DirectPositionArray parsePosListToDpa(IXmlReader xmlReader, boolean yxOrder)
				throws XmlReaderException
	{
		String posList = xmlReader.readElementString();
		if (posList != null)
		{
			DirectPositionArray dpa = new DirectPositionArray();
			DecimalFormatSymbols symbol = new DecimalFormatSymbols(Locale.ROOT);
			symbol.setDecimalSeparator(DEFAULT_DECIMAL_SEPARATOR);
			DecimalFormat df = new DecimalFormat("###.###", symbol);
			ParsePosition pos = new ParsePosition(0);
			double x, y;
			while (pos.getIndex() < posList.length())
			{
				x = df.parse(posList, pos).doubleValue();
				// Exactly one separator character is stepped over after x, and ignoreSpace then
				// drops any further spaces.
				pos.setIndex(pos.getIndex() + 1); // SPACE
				pos = ignoreSpace(posList, pos);
				y = df.parse(posList, pos).doubleValue();
				// Skips the separator after y and any whitespace that follows it. This also runs
				// after the last value, which is what lets the loop condition end the parse.
				pos.setIndex(pos.getIndex() + 1);
				while (pos.getIndex() < posList.length()
					&& Character.isWhitespace(posList.charAt(pos.getIndex())))
					pos.setIndex(pos.getIndex() + 1);

				if (yxOrder)
					dpa.add(new DirectPosition(y, x));
				else
					dpa.add(new DirectPosition(x, y));
			}
			return dpa;
		}
		else
			throw new GmlRuntimeException("Invalid GML geometry <%s>.",
						"Coordinates");
	}

	/**
	 * Returns the first tuple of a coordinates element, or null when its text holds no tuple; any
	 * further tuples are parsed and dropped.
	 */
	private DirectPosition parseCoordinatesToDp(IXmlReader xmlReader) throws XmlReaderException
	{
		DirectPosition dp = null;
		// coordinates
		DirectPositionArray dpa = parseCoordinatesToDpa(xmlReader);
		if (!dpa.isEmpty())
			dp = dpa.getDirectPosition(0, new DirectPosition());

		return dp;
	}

	/**
	 * Reads srsName while still on the LineString tag, then builds a Curve of exactly one
	 * LineString segment. parseFeatureGeometry relies on that single segment when it takes segment
	 * 0.
	 */
	private Curve parseLineStringToCurve(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		si = parseSrsName(xmlReader, si);

		// LineString
		DirectPositionArray dpa = parseLineStringToDpa(xmlReader, si);

		return new Curve(si, new LineString(si, dpa));
	}

	/**
	 * Consumes the LineString start tag, its positions and its end tag. As in parseLinearRing, the
	 * positions come from coordinates, from posList or from a run of coord elements, and when none
	 * is present the array is empty.
	 */
	private DirectPositionArray parseLineStringToDpa(IXmlReader xmlReader, SpatialInfo si)
				throws XmlReaderException
	{
		DirectPositionArray dpa;

		xmlReader.readStartElement("LineString");

		if (xmlReader.isStartElement("coordinates", m_gmlDefaultNamespace))
		{
			dpa = parseCoordinatesToDpa(xmlReader);
		}
		else
			if (xmlReader.isStartElement("posList", m_gmlDefaultNamespace))
			{
				// posList
				dpa = parsePosListToDpa(xmlReader, YxOrder.isYxOrder(si.getCoordSys()));
			}
			else
			{
				// coord
				dpa = new DirectPositionArray();
				int depth = xmlReader.getDepth();
				while (depth == xmlReader.getDepth()
					&& xmlReader.isStartElement("coord",
								m_gmlDefaultNamespace))
				{
					DirectPosition dp = parseCoordToDp(xmlReader, new DirectPosition());
					dpa.add(dp);
				}
			}
		xmlReader.readEndElement();

		return dpa;
	}

	/**
	 * Reads one Point inside a MultiPoint. Unlike parsePoint, it reads no srsName and skips no
	 * description or name children. It returns only the position, using the axis order the caller
	 * passes in.
	 */
	private DirectPosition parsePointToDP(IXmlReader xmlReader, boolean yxOrder)
				throws XmlReaderException
	{
		xmlReader.readStartElement("Point");
		DirectPosition dp = null;
		if (xmlReader.isStartElement("coordinates", m_gmlDefaultNamespace))
		{
			dp = parseCoordinatesToDp(xmlReader);
		}
		else
			if (xmlReader.isStartElement("coord", m_gmlDefaultNamespace))
			{
				dp = parseCoordToDp(xmlReader, new DirectPosition());
			}
			else
				if (xmlReader.isStartElement("pos", m_gmlDefaultNamespace))
				{
					dp = parsePosToDp(xmlReader, yxOrder);
				}
				else
					throw new XmlReaderException("Invalid format. Missing element <coordinates>.");
		xmlReader.readEndElement();

		return dp;
	}

	/**
	 * Called while the reader is on an element's start tag, to resolve that element's SpatialInfo
	 * from its srsName and the parent's. No parent and no srsName throws. No parent with an
	 * srsName gives the parsed info. A parent without an srsName is inherited. A parent with an
	 * srsName must name an equivalent system, and the element's own parsed info is then returned;
	 * otherwise it throws.
	 */
	private SpatialInfo parseSrsName(IXmlReader xmlReader, SpatialInfo parentSpatialInfo)
	{
		SpatialInfo result = null;

		String srsName = xmlReader.getAttribute("srsName");
		if (srsName != null)
		{
			// GmlCoordSysFormat chooses the format from the srsName text itself, and that format
			// then parses the same text.
			ICoordSysFormat format = GmlCoordSysFormat.forSrsName(srsName);
			result = SpatialInfo.create(format.parse(srsName));
		}

		if (parentSpatialInfo != null)
		{
			if (result != null)
			{
				if (!parentSpatialInfo.getCoordSys().equivalent(result.getCoordSys()))
					throw new GmlRuntimeException("Invalid GML geometry, not allow"
								+ " multiple SRS definitions in one geometry.");
			}
			else
				result = parentSpatialInfo;
		}
		else
			// ( parentSpatialInfo == null )
			if (result == null)
				throw new GmlRuntimeException("The geometry has to have a SRS definition.");

		return result;
	}

	/**
	 * Maps a uom value to an angular unit. An unsupported value surfaces as GmlRuntimeException
	 * naming the expected unit type, instead of UnsupportedOperationException.
	 */
	private AngularUnit getAngularUnit(String uom)
	{
		try
		{
			return MapInfoCodespaceHandler.toAngularUnit(uom);
		}
		catch (UnsupportedOperationException ex)
		{
			throw new GmlRuntimeException("Expect unit type %s.", "mapinfo:angle");
		}
	}

	/**
	 * Same conversion as getAngularUnit for paper lengths, used by the corner radius of
	 * RoundedRect.
	 */
	private PaperUnit getLinearUnit(String uom)
	{
		try
		{
			return MapInfoCodespaceHandler.toPaperUnit(uom);
		}
		catch (UnsupportedOperationException ex)
		{
			throw new GmlRuntimeException("Expect unit type %s.", "mapinfo:length");
		}
	}
}
