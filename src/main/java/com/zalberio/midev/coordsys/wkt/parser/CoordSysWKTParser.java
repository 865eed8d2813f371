/*
 * Turns version 1 WKT text into WKT model objects with a hand-written tokenizer and one descent
 * method for each clause. The current token lives in m_kind and m_image, and one character of
 * lookahead is buffered in m_char. Each clause method starts with its keyword already consumed and
 * the opening bracket as the current token. It returns with the token after its closing bracket
 * current, so the methods chain without extra bookkeeping. Grammar errors surface as
 * ParseException; lexical and read errors surface as the unchecked TokenMgrError.
 */
package com.zalberio.midev.coordsys.wkt.parser;

import com.zalberio.midev.util.Code;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Recursive-descent parser for coordinate system WKT (version 1): a PROJCS or a GEOGCS with their
 * DATUM, SPHEROID, TOWGS84, PRIMEM, UNIT, PROJECTION, PARAMETER, AXIS and AUTHORITY clauses. The
 * token kinds are those of {@link CoordSysWKTParserConstants}. Within a clause the elements after
 * the name may come in any order; a clause that is required but missing is a parse error.
 */
public class CoordSysWKTParser implements CoordSysWKTParserConstants {

    /**
     * The token kinds of the keywords, in the order of their images in tokenImage.
     */
    private static final int FIRST_KEYWORD = GEOGCS;
    /**
     * keyword() only searches the kinds from FIRST_KEYWORD to LAST_KEYWORD, so a keyword whose
     * kind lies outside this range is reported as unknown.
     */
    private static final int LAST_KEYWORD = OTHER;

    /**
     * Read one character at a time through peekChar and readChar; the parser never closes it.
     */
    private final Reader m_reader;
    /**
     * -2 means no character is buffered; -1 cannot serve for that because Reader.read returns -1
     * at end of input, and that value is kept as a real lookahead.
     */
    private int m_char = -2;
    /**
     * Kind of the current token; the clause methods decide every branch by comparing it.
     */
    private int m_kind;
    /**
     * Text of the current token; for a string literal it still includes the surrounding quotes,
     * and at end of input it is "<EOF>".
     */
    private String m_image;

    /**
     * Nothing is read here; parse() reads the first token.
     */
    public CoordSysWKTParser(Reader reader) {
        m_reader = reader;
    }

    /**
     * Parses the whole text, which must hold one PROJCS or GEOGCS.
     *
     * @return a {@link WKTProjectedCoordSys} or a {@link WKTGeographicCoordSys}.
     * @throws ParseException if the text does not follow the grammar.
     */
    public IWKTCoordSys parse() throws ParseException {
        // Loads the first token, because every later step assumes a current token exists.
        next();
        IWKTCoordSys result;
        if (m_kind == PROJCS) {
            next();
            result = projcs();
        } else if (m_kind == GEOGCS) {
            next();
            result = geogcs();
        } else {
            // Empty input lands here too, because the first token is then EOF.
            throw unexpected("PROJCS or GEOGCS");
        }
        // Rejects trailing text, such as a second clause after the first one.
        expect(EOF);
        return result;
    }

    /**
     * Enters on LBRACKET after the keyword; returns with the token after the closing bracket
     * current.
     */
    private WKTProjectedCoordSys projcs() throws ParseException {
        expect(LBRACKET);
        String name = string();
        WKTGeographicCoordSys geographicCoordSys = null;
        WKTProjection projection = null;
        List<WKTParameter> parameters = new ArrayList<WKTParameter>();
        WKTUnit unit = null;
        List<WKTAxis> axes = new ArrayList<WKTAxis>();
        Code authority = null;
        // Elements may come in any order; a repeated GEOGCS, PROJECTION, UNIT or AUTHORITY
        // overwrites the earlier one, while PARAMETER and AXIS accumulate.
        while (m_kind == COMMA) {
            next();
            // The keyword kind is saved before next() moves on to its bracket, so the default
            // branch can still name the keyword that was out of place.
            int kind = m_kind;
            next();
            switch (kind) {
                case GEOGCS:
                    geographicCoordSys = geogcs();
                    break;
                case PROJECTION:
                    projection = projection();
                    break;
                case PARAMETER:
                    parameters.add(parameter());
                    break;
                case UNIT:
                    unit = unit();
                    break;
                case AXIS:
                    axes.add(axis());
                    break;
                case AUTHORITY:
                    authority = authority();
                    break;
                default:
                    throw unexpected(kind, "GEOGCS, PROJECTION, PARAMETER, UNIT, AXIS or AUTHORITY");
            }
        }
        expect(RBRACKET);
        // Required elements are checked only after the whole clause has been read, so the message
        // can name the clause, e.g. Missing UNIT in "NAD83 / UTM zone 10N".
        required(geographicCoordSys, "GEOGCS", name);
        required(projection, "PROJECTION", name);
        required(unit, "UNIT", name);
        return new WKTProjectedCoordSys(name, geographicCoordSys, projection, parameters, unit,
                twinAxis(axes), authority);
    }

    /**
     * PRIMEM and AUTHORITY are optional and stay null when absent.
     */
    private WKTGeographicCoordSys geogcs() throws ParseException {
        expect(LBRACKET);
        String name = string();
        WKTDatum datum = null;
        WKTPrimeMeridian primeMeridian = null;
        WKTUnit unit = null;
        List<WKTAxis> axes = new ArrayList<WKTAxis>();
        Code authority = null;
        while (m_kind == COMMA) {
            next();
            int kind = m_kind;
            next();
            switch (kind) {
                case DATUM:
                    datum = datum();
                    break;
                case PRIMEM:
                    primeMeridian = primem();
                    break;
                case UNIT:
                    unit = unit();
                    break;
                case AXIS:
                    axes.add(axis());
                    break;
                case AUTHORITY:
                    authority = authority();
                    break;
                default:
                    throw unexpected(kind, "DATUM, PRIMEM, UNIT, AXIS or AUTHORITY");
            }
        }
        expect(RBRACKET);
        required(datum, "DATUM", name);
        required(unit, "UNIT", name);
        return new WKTGeographicCoordSys(name, datum, primeMeridian, unit, twinAxis(axes), authority);
    }

    /**
     * TOWGS84 and AUTHORITY are optional; only SPHEROID is required.
     */
    private WKTDatum datum() throws ParseException {
        expect(LBRACKET);
        String name = string();
        WKTSpheroid spheroid = null;
        WKTToWGS84 toWGS84 = null;
        Code authority = null;
        while (m_kind == COMMA) {
            next();
            int kind = m_kind;
            next();
            switch (kind) {
                case SPHEROID:
                    spheroid = spheroid();
                    break;
                case TOWGS84:
                    toWGS84 = toWGS84();
                    break;
                case AUTHORITY:
                    authority = authority();
                    break;
                default:
                    throw unexpected(kind, "SPHEROID, TOWGS84 or AUTHORITY");
            }
        }
        expect(RBRACKET);
        required(spheroid, "SPHEROID", name);
        return new WKTDatum(name, spheroid, toWGS84, authority);
    }

    /**
     * The order here is fixed, unlike the keyed clauses: name, semi-major axis, inverse
     * flattening, then an optional AUTHORITY.
     */
    private WKTSpheroid spheroid() throws ParseException {
        expect(LBRACKET);
        String name = string();
        expect(COMMA);
        double semiMajorAxis = number();
        expect(COMMA);
        double inverseFlattening = number();
        Code authority = optionalAuthority();
        expect(RBRACKET);
        return new WKTSpheroid(name, semiMajorAxis, inverseFlattening, authority);
    }

    /**
     * TOWGS84 holds three shifts, optionally followed by three rotations and the scale in ppm;
     * values left out are zero.
     */
    private WKTToWGS84 toWGS84() throws ParseException {
        expect(LBRACKET);
        // Seven slots start at zero, so a three-value clause leaves the rotations and the scale at
        // 0.
        double[] values = new double[7];
        values[0] = number();
        int count = 1;
        // Stops at seven values. With an eighth value the current token is still COMMA, so
        // expect(RBRACKET) then fails.
        while (m_kind == COMMA && count < values.length) {
            next();
            values[count++] = number();
        }
        // For example, TOWGS84[1,2,3] gives count 3 and passes, while TOWGS84[1,2,3,4] gives count
        // 4 and fails.
        if (count != 3 && count != 7) {
            throw new ParseException("TOWGS84 needs 3 or 7 values, found " + count);
        }
        expect(RBRACKET);
        return new WKTToWGS84(values[0], values[1], values[2], values[3], values[4], values[5], values[6]);
    }

    private WKTPrimeMeridian primem() throws ParseException {
        expect(LBRACKET);
        String name = string();
        expect(COMMA);
        double longitude = number();
        Code authority = optionalAuthority();
        expect(RBRACKET);
        return new WKTPrimeMeridian(name, longitude, authority);
    }

    private WKTUnit unit() throws ParseException {
        expect(LBRACKET);
        String name = string();
        expect(COMMA);
        double conversionFactor = number();
        Code authority = optionalAuthority();
        expect(RBRACKET);
        return new WKTUnit(name, conversionFactor, authority);
    }

    /**
     * PROJECTION holds only a name and an optional AUTHORITY; its values come in separate
     * PARAMETER clauses of the PROJCS.
     */
    private WKTProjection projection() throws ParseException {
        expect(LBRACKET);
        String name = string();
        Code authority = optionalAuthority();
        expect(RBRACKET);
        return new WKTProjection(name, authority);
    }

    /**
     * PARAMETER takes no AUTHORITY; anything after the value other than a closing bracket fails.
     */
    private WKTParameter parameter() throws ParseException {
        expect(LBRACKET);
        String name = string();
        expect(COMMA);
        double value = number();
        expect(RBRACKET);
        return new WKTParameter(name, value);
    }

    private WKTAxis axis() throws ParseException {
        expect(LBRACKET);
        String name = string();
        expect(COMMA);
        // The direction is a bare keyword, as in AXIS["Lat",NORTH], not a string. Only the kinds
        // from NORTH to OTHER count as directions.
        if (m_kind < NORTH || m_kind > OTHER) {
            throw unexpected("an axis direction");
        }
        // A keyword kind's tokenImage is its quoted upper-case word, as keyword() relies on, so
        // removing the quotes gives the enum constant's name.
        WKTAxisType type = WKTAxisType.valueOf(tokenImage[m_kind].replace("\"", ""));
        next();
        expect(RBRACKET);
        return new WKTAxis(name, type);
    }

    /**
     * After a comma only AUTHORITY may follow; any other element there is a parse error.
     */
    private Code optionalAuthority() throws ParseException {
        Code authority = null;
        if (m_kind == COMMA) {
            next();
            expect(AUTHORITY);
            authority = authority();
        }
        return authority;
    }

    /**
     * AUTHORITY["codespace", "code"]; the code may also be written as a bare number.
     */
    private Code authority() throws ParseException {
        expect(LBRACKET);
        String codeSpace = string();
        expect(COMMA);
        String code;
        // m_image is read before next() overwrites it; AUTHORITY["EPSG",4326] and
        // AUTHORITY["EPSG","4326"] both give the code "4326".
        if (m_kind == NUMBER) {
            code = m_image;
            next();
        } else {
            code = string();
        }
        expect(RBRACKET);
        return new Code(codeSpace, code);
    }

    /**
     * No AXIS clause gives null; exactly two give a pair in written order; one or three or more
     * are an error.
     */
    private WKTTwinAxis twinAxis(List<WKTAxis> axes) throws ParseException {
        if (axes.isEmpty()) {
            return null;
        }
        if (axes.size() != 2) {
            throw new ParseException("Expected two AXIS clauses, found " + axes.size());
        }
        return new WKTTwinAxis(axes.get(0), axes.get(1));
    }

    private String string() throws ParseException {
        if (m_kind != STRING_LITERAL) {
            throw unexpected(tokenImage[STRING_LITERAL]);
        }
        // Drops the first and last character, the quotes: "WGS 84" becomes WGS 84. There is no
        // escape syntax, so a string cannot contain a quote.
        String result = m_image.substring(1, m_image.length() - 1);
        next();
        return result;
    }

    /**
     * The minus sign arrives as its own NEGATE token and is applied here. Because whitespace is
     * skipped between tokens, "- 5" also gives -5.
     */
    private double number() throws ParseException {
        boolean negate = false;
        if (m_kind == NEGATE) {
            negate = true;
            next();
        }
        if (m_kind != NUMBER) {
            throw unexpected(tokenImage[NUMBER]);
        }
        double result = Double.parseDouble(m_image);
        next();
        return negate ? -result : result;
    }

    /**
     * Consumes the expected token. EOF is the last token, so no read is attempted after it.
     */
    private void expect(int kind) throws ParseException {
        if (m_kind != kind) {
            throw unexpected(tokenImage[kind]);
        }
        if (kind != EOF) {
            next();
        }
    }

    private static void required(Object element, String keyword, String name) throws ParseException {
        if (element == null) {
            throw new ParseException("Missing " + keyword + " in \"" + name + "\"");
        }
    }

    /**
     * Describes the current token, so it must be built before any next() call.
     */
    private ParseException unexpected(String expected) {
        return new ParseException("Encountered " + (m_kind == EOF ? tokenImage[EOF] : "\"" + m_image + "\"")
                + ", expected " + expected);
    }

    /**
     * Used once the offending keyword has already been consumed; the saved kind is named instead
     * of the current token.
     */
    private static ParseException unexpected(int kind, String expected) {
        return new ParseException("Encountered " + tokenImage[kind] + ", expected " + expected);
    }

    // ---- tokenizer ----

    private int peekChar() {
        // An IOException becomes a TokenMgrError, so callers of parse() see read failures as an
        // Error rather than a ParseException.
        if (m_char == -2) {
            try {
                m_char = m_reader.read();
            } catch (IOException e) {
                throw new TokenMgrError("Error reading WKT: " + e.getMessage());
            }
        }
        return m_char;
    }

    private int readChar() {
        int c = peekChar();
        // Clears the buffer so the next peek reads a fresh character.
        m_char = -2;
        return c;
    }

    /**
     * Reads the next token into m_kind and m_image.
     */
    private void next() {
        // Whitespace only separates tokens and is never part of one, except inside a string
        // literal.
        while (peekChar() == ' ' || peekChar() == '\t' || peekChar() == '\n' || peekChar() == '\r') {
            readChar();
        }
        int c = peekChar();
        StringBuilder image = new StringBuilder();
        if (c == -1) {
            m_kind = EOF;
            image.append("<EOF>");
        } else if (c == '[' || c == '(') {
            m_kind = LBRACKET;
            image.append((char) readChar());
        } else if (c == ']' || c == ')') {
            m_kind = RBRACKET;
            image.append((char) readChar());
        } else if (c == ',') {
            m_kind = COMMA;
            image.append((char) readChar());
        } else if (c == '-') {
            m_kind = NEGATE;
            image.append((char) readChar());
        } else if (c == '"') {
            image.append((char) readChar());
            while (peekChar() != '"') {
                if (peekChar() == -1) {
                    throw new TokenMgrError("Unterminated string literal: " + image);
                }
                image.append((char) readChar());
            }
            image.append((char) readChar());
            m_kind = STRING_LITERAL;
        } else if (Character.isDigit(c) || c == '.') {
            readNumber(image);
            m_kind = NUMBER;
        } else if (Character.isLetter(c)) {
            while (Character.isLetterOrDigit(peekChar()) || peekChar() == '_') {
                image.append((char) readChar());
            }
            m_kind = keyword(image.toString());
        } else {
            throw new TokenMgrError("Lexical error: unexpected character '" + (char) c + "'");
        }
        m_image = image.toString();
    }

    /**
     * Reads digits, an optional fraction and an optional exponent with a sign: 6378137.0 and
     * 1.5E-3 are each taken whole. A dot alone is rejected.
     */
    private void readNumber(StringBuilder image) {
        while (Character.isDigit(peekChar())) {
            image.append((char) readChar());
        }
        if (peekChar() == '.') {
            image.append((char) readChar());
            while (Character.isDigit(peekChar())) {
                image.append((char) readChar());
            }
        }
        if (peekChar() == 'e' || peekChar() == 'E') {
            image.append((char) readChar());
            if (peekChar() == '-' || peekChar() == '+') {
                image.append((char) readChar());
            }
            while (Character.isDigit(peekChar())) {
                image.append((char) readChar());
            }
        }
        if (image.toString().equals(".")) {
            throw new TokenMgrError("Lexical error: a lone '.'");
        }
    }

    /**
     * The upper-cased word is wrapped in quotes to match the form of the tokenImage entries, e.g.
     * AXIS becomes "AXIS".
     */
    private static int keyword(String word) {
        String quoted = "\"" + word.toUpperCase() + "\"";
        for (int kind = FIRST_KEYWORD; kind <= LAST_KEYWORD; kind++) {
            if (tokenImage[kind].equals(quoted)) {
                return kind;
            }
        }
        throw new TokenMgrError("Lexical error: unknown keyword " + word);
    }
}
