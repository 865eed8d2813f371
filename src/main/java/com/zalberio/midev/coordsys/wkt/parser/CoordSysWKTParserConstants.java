package com.zalberio.midev.coordsys.wkt.parser;

/**
 * Token kinds and literal images of the coordinate system WKT parser.
 */
public interface CoordSysWKTParserConstants {

	/** End of File. */
	int EOF = 0;
	/** RegularExpression Id. */
	int GEOGCS = 5;
	/** RegularExpression Id. */
	int PROJCS = 6;
	/** RegularExpression Id. */
	int PROJECTION = 7;
	/** RegularExpression Id. */
	int DATUM = 8;
	/** RegularExpression Id. */
	int SPHEROID = 9;
	/** RegularExpression Id. */
	int TOWGS84 = 10;
	/** RegularExpression Id. */
	int PRIMEM = 11;
	/** RegularExpression Id. */
	int UNIT = 12;
	/** RegularExpression Id. */
	int PARAMETER = 13;
	/** RegularExpression Id. */
	int AXIS = 14;
	/** RegularExpression Id. */
	int AUTHORITY = 15;
	/** RegularExpression Id. */
	int NORTH = 16;
	/** RegularExpression Id. */
	int SOUTH = 17;
	/** RegularExpression Id. */
	int EAST = 18;
	/** RegularExpression Id. */
	int WEST = 19;
	/** RegularExpression Id. */
	int UP = 20;
	/** RegularExpression Id. */
	int DOWN = 21;
	/** RegularExpression Id. */
	int OTHER = 22;
	/** RegularExpression Id. */
	int LBRACKET = 23;
	/** RegularExpression Id. */
	int RBRACKET = 24;
	/** RegularExpression Id. */
	int COMMA = 25;
	/** RegularExpression Id. */
	int STRING_LITERAL = 26;
	/** RegularExpression Id. */
	int NUMBER = 27;
	/** RegularExpression Id. */
	int INTEGER = 28;
	/** RegularExpression Id. */
	int FLOAT = 29;
	/** RegularExpression Id. */
	int DIGITS = 30;
	/** RegularExpression Id. */
	int DIGIT = 31;
	/** RegularExpression Id. */
	int NEGATE = 32;

	/** Lexical state. */
	int DEFAULT = 0;

	/** Literal token values. */
	String[] tokenImage = { "<EOF>", "\" \"", "\"\\t\"", "\"\\n\"", "\"\\r\"", "\"GEOGCS\"", "\"PROJCS\"",
			"\"PROJECTION\"", "\"DATUM\"", "\"SPHEROID\"", "\"TOWGS84\"", "\"PRIMEM\"", "\"UNIT\"", "\"PARAMETER\"",
			"\"AXIS\"", "\"AUTHORITY\"", "\"NORTH\"", "\"SOUTH\"", "\"EAST\"", "\"WEST\"", "\"UP\"", "\"DOWN\"",
			"\"OTHER\"", "\"[\"", "\"]\"", "\",\"", "<STRING_LITERAL>", "<NUMBER>", "<INTEGER>", "<FLOAT>", "<DIGITS>",
			"<DIGIT>", "\"-\"", };

}
