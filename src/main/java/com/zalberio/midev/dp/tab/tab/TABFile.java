/*
 * Parses a table's text header line by line, collecting the character set name, type, description,
 * field declarations, the CoordSys text, raster control points, raster style and metadata. The
 * only way to get an instance is read, which tracks two pieces of state as it goes. A "Fields n"
 * line makes the next n lines field declarations, and begin_metadata and end_metadata bracket the
 * key/value lines. getTabType and getRasterInfo are worked out on each call from the collected
 * state. The same parsed object therefore serves native, seamless, GeoPackage and raster tables.
 */
package com.zalberio.midev.dp.tab.tab;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.raster.core.RasterRegistrationInfo;
import com.zalberio.midev.style.RasterStyle;

import java.awt.Color;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text header (.tab) of a table: its character set, table type, description, fields and the
 * begin_metadata block ({@code "\Key\Sub" = "value"} lines, kept under the key without its leading
 * backslash, e.g. {@code Geopackage\DatabasePath}).
 */
public final class TABFile
{
    /**
     * Finds a Charset clause on a Type line in any letter case. For example, Type NATIVE Charset
     * "Neutral" gives group 1 = Neutral.
     */
    private static final Pattern CHARSET = Pattern.compile("(?i)charset\\s+\"([^\"]*)\"");
    /**
     * A control-point line is two parenthesised pairs, map coordinates first and image coordinates
     * second; any trailing label is ignored. For example, "(10.5,-3) (0,0) Label 1" gives map
     * point (10.5,-3) and raster point (0,0).
     */
    private static final Pattern CONTROL_POINT = Pattern.compile(
            "\\s*\\(\\s*([-+.\\dEe]+)\\s*,\\s*([-+.\\dEe]+)\\s*\\)\\s*\\(\\s*([-+.\\dEe]+)\\s*,\\s*([-+.\\dEe]+)\\s*\\).*");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    /**
     * Only a single leading backslash is dropped from the key, so inner separators stay as
     * written. For example, "\Geopackage\DatabasePath" = "x.gpkg" is stored under
     * Geopackage\DatabasePath.
     */
    private static final Pattern METADATA = Pattern.compile("\\s*\"\\\\?([^\"]*)\"\\s*=\\s*\"([^\"]*)\"\\s*");
    /**
     * The name is either quoted (it may then hold spaces) or a bare token, followed by a word type
     * and an optional (width) or (width, decimals). For example, "Price Decimal (10, 2)" gives
     * Price, Decimal, 10 and 2. Anything after the closing parenthesis is ignored.
     */
    private static final Pattern FIELD = Pattern.compile(
            "\\s*(\"[^\"]+\"|\\S+)\\s+(\\w+)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?.*");

    /**
     * A field of the table as the .tab declares it.
     */
    public static final class Field
    {
        private final String m_name;
        private final AttributeType m_type;
        private final int m_width;
        private final int m_decimals;

        Field(String name, AttributeType type, int width, int decimals)
        {
            m_name = name;
            m_type = type;
            m_width = width;
            m_decimals = decimals;
        }

        public String getName()
        {
            return m_name;
        }

        public AttributeType getType()
        {
            return m_type;
        }

        public int getWidth()
        {
            return m_width;
        }

        public int getDecimals()
        {
            return m_decimals;
        }
    }

    private final File m_file;
    /**
     * These defaults stand when the header has no !charset line or Type line.
     */
    private String m_charSetName = "Neutral";
    private String m_dbType = "NATIVE";
    private String m_description;
    /**
     * Set by a Type RASTER line; in that case m_dbType keeps its default.
     */
    private boolean m_raster;
    private String m_rasterFile;
    /**
     * Holds the whole CoordSys line as text; it is parsed only in getRasterInfo.
     */
    private String m_coordSys;
    /**
     * Parallel lists: the entries at the same index come from one control-point line, so the two
     * lists always have equal length.
     */
    private final List<DirectPosition> m_mapPoints = new ArrayList<DirectPosition>();
    private final List<DirectPosition> m_rasterPoints = new ArrayList<DirectPosition>();
    private final RasterStyle m_rasterStyle = new RasterStyle();
    private final List<Field> m_fields = new ArrayList<Field>();
    private final Metadata m_metadata = new Metadata();

    private TABFile(File file)
    {
        m_file = file;
    }

    /**
     * Reads a .tab header (as ISO-8859-1, which keeps every byte; names in the header are ASCII).
     */
    public static TABFile read(File file)
    {
        final List<String> lines;
        try
        {
            // ISO-8859-1 maps each byte to one char, so decoding cannot fail. Only an I/O failure
            // can throw, and it is rethrown unchecked.
            lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        final TABFile tab = new TABFile(file);
        // fieldsLeft counts the field declarations still expected after a Fields line. inMetadata
        // is true between begin_metadata and end_metadata.
        int fieldsLeft = 0;
        boolean inMetadata = false;
        for (String line : lines)
        {
            final String trimmed = line.trim();
            final String lower = trimmed.toLowerCase(Locale.ROOT);
            // The metadata block is checked first so its lines are never taken for header
            // keywords. A line inside it that does not match METADATA is skipped.
            if (inMetadata)
            {
                if (lower.equals("end_metadata"))
                {
                    inMetadata = false;
                }
                else
                {
                    final Matcher m = METADATA.matcher(trimmed);
                    if (m.matches())
                    {
                        tab.m_metadata.put(m.group(1), m.group(2));
                    }
                }
            }
            else if (fieldsLeft > 0)
            {
                tab.m_fields.add(parseField(trimmed));
                fieldsLeft--;
            }
            else if (lower.equals("begin_metadata"))
            {
                inMetadata = true;
            }
            else if (lower.startsWith("!charset"))
            {
                // substring(8) drops the eight characters of "!charset", so "!charset Neutral"
                // stores Neutral.
                tab.m_charSetName = trimmed.substring(8).trim();
            }
            else if (lower.startsWith("type "))
            {
                // Quotes are removed and only the first word counts. For example, Type "NATIVE"
                // Charset "Neutral" gives NATIVE, while RASTER sets the flag instead of the db
                // type.
                final String type = trimmed.substring(5).trim().replace("\"", "");
                final String word = type.split("\\s+")[0];
                if (word.equalsIgnoreCase("RASTER"))
                {
                    tab.m_raster = true;
                }
                else
                {
                    tab.m_dbType = word.toUpperCase(Locale.ROOT);
                }
                // A Charset clause here overrides an earlier !charset line, and a later !charset
                // line overrides it in turn.
                final Matcher charset = CHARSET.matcher(trimmed);
                if (charset.find())
                {
                    tab.m_charSetName = charset.group(1);
                }
            }
            else if (lower.startsWith("fields "))
            {
                // A non-numeric count throws NumberFormatException. A count of 0 makes no
                // following line a field.
                fieldsLeft = Integer.parseInt(trimmed.substring(7).trim());
            }
            else if (lower.startsWith("description "))
            {
                final Matcher m = QUOTED.matcher(trimmed);
                // When the description has no quotes, the unquoted remainder after the keyword is
                // used instead.
                tab.m_description = m.find() ? m.group(1) : trimmed.substring(12).trim();
            }
            else if (lower.startsWith("coordsys "))
            {
                tab.m_coordSys = trimmed;
            }
            else if (lower.startsWith("rasterstyle "))
            {
                // The line is split as "RasterStyle property value"; with fewer than three words,
                // words[2] throws.
                final String[] words = trimmed.split("\\s+");
                tab.setRasterStyle(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
            }
            else if (CONTROL_POINT.matcher(trimmed).matches())
            {
                final Matcher m = CONTROL_POINT.matcher(trimmed);
                m.matches();
                tab.m_mapPoints.add(new DirectPosition(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))));
                tab.m_rasterPoints.add(new DirectPosition(Double.parseDouble(m.group(3)), Double.parseDouble(m.group(4))));
            }
            else if (lower.startsWith("file "))
            {
                final Matcher m = QUOTED.matcher(trimmed);
                // Takes the quoted file name, or the bare remainder after "File" when there are no
                // quotes.
                tab.m_rasterFile = m.find() ? m.group(1) : trimmed.substring(5).trim();
            }
        }
        return tab;
    }

    /**
     * RasterStyle lines: 1 brightness, 2 contrast, 3 grayscale, 4 transparent colour on,
     * 7 transparent colour (RGB), 8 translucency (percent; the style takes the opacity as 0 to 1).
     */
    private void setRasterStyle(int property, int value)
    {
        // Only these property numbers change the style; the numbers are taken as written.
        switch (property)
        {
            case 1:
                m_rasterStyle.setBrightness(value);
                break;
            case 2:
                m_rasterStyle.setContrast(value);
                break;
            case 3:
                m_rasterStyle.setRenderGrayscale(value != 0);
                break;
            case 4:
                m_rasterStyle.setTransparentColorEnabled(value != 0);
                break;
            case 7:
                // new Color(int) reads the value as 0xRRGGBB with alpha fixed at 255, so the
                // transparent colour itself is opaque.
                m_rasterStyle.setTransparentColor(new Color(value));
                break;
            case 8:
                // A translucency of t percent becomes opacity (100 - t) / 100.0, so 25 gives 0.75
                // and 0 gives 1.0.
                m_rasterStyle.setOpacity((100 - value) / 100.0);
                break;
            // Unknown property numbers are ignored rather than rejected.
            default:
                break;
        }
    }

    private static Field parseField(String line)
    {
        final Matcher m = FIELD.matcher(line);
        if (!m.matches())
        {
            throw new IllegalArgumentException("Bad field declaration: " + line);
        }
        // Quotes are stripped from the name, so "My Field" in quotes becomes My Field.
        final String name = m.group(1).replace("\"", "");
        final String type = m.group(2).toLowerCase(Locale.ROOT);
        // Width and decimals are 0 when not written. Only char keeps the width and only decimal
        // keeps both; every other type stores 0 for them.
        final int width = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
        final int decimals = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        // The type word was lowercased, so Char, CHAR and char all match.
        switch (type)
        {
            case "char":
                return new Field(name, AttributeType.STRING, width, 0);
            case "integer":
                return new Field(name, AttributeType.INTEGER, 0, 0);
            case "smallint":
                return new Field(name, AttributeType.SHORT_INTEGER, 0, 0);
            case "largeint":
                return new Field(name, AttributeType.LONG_INTEGER, 0, 0);
            case "decimal":
                return new Field(name, AttributeType.DBASE_DECIMAL, width, decimals);
            case "float":
                return new Field(name, AttributeType.DOUBLE, 0, 0);
            case "date":
                return new Field(name, AttributeType.DATE, 0, 0);
            case "time":
                return new Field(name, AttributeType.TIME, 0, 0);
            case "datetime":
                return new Field(name, AttributeType.DATE_TIME, 0, 0);
            case "logical":
                return new Field(name, AttributeType.BOOLEAN, 0, 0);
            // Any type word outside this list makes the whole read fail.
            default:
                throw new IllegalArgumentException("Unknown field type: " + line);
        }
    }

    public File getFile()
    {
        return m_file;
    }

    /**
     * SEAMED when the metadata says "\IsSeamless" = "TRUE", GPKG when it names a GeoPackage table,
     * RASTER or GRID (a .mig/.grd/.grc image) for a raster table, NATIVE otherwise.
     */
    public NativeType getTabType()
    {
        // The checks run in priority order: seamless first, then GeoPackage (a database path in
        // the metadata or a Type GPKG line), then raster, then native. A seamless GeoPackage
        // header is therefore reported as SEAMED.
        final Metadata seamless = m_metadata.get("IsSeamless");
        if (seamless != null && "TRUE".equalsIgnoreCase(seamless.getValue()))
        {
            return NativeType.SEAMED;
        }
        if (m_metadata.get("Geopackage\\DatabasePath") != null || "GPKG".equals(m_dbType))
        {
            return NativeType.GPKG;
        }
        if (m_raster)
        {
            // A raster table with no File line counts as RASTER. The extension test ignores case,
            // so Elev.GRD gives GRID.
            final String name = m_rasterFile == null ? "" : m_rasterFile.toLowerCase(Locale.ROOT);
            return name.endsWith(".mig") || name.endsWith(".grd") || name.endsWith(".grc") ? NativeType.GRID : NativeType.RASTER;
        }
        return NativeType.NATIVE;
    }

    /**
     * The image, coordinate system, control points and style of a raster table (the coordinate
     * system is long/lat WGS 84 when the .tab gives none).
     */
    public RasterInfo getRasterInfo()
    {
        // The whole CoordSys line, keyword included, is handed to the default factory's parser.
        final CoordSys coordSys = m_coordSys == null ? CoordSysConstants.longLatWGS84
                : CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic(m_coordSys);
        // Each call builds a new RasterInfo and registration info from the stored point lists and
        // the one style instance.
        return new RasterInfo(m_rasterFile, coordSys, new RasterRegistrationInfo(m_mapPoints, m_rasterPoints),
                m_rasterStyle);
    }

    public Metadata getMetadata()
    {
        return m_metadata;
    }

    public String getDescription()
    {
        return m_description;
    }

    /** The character set of the text in the table's files. */
    public CharSet getCharSet()
    {
        return CharSet.fromMapInfoName(m_charSetName);
    }

    /** The character set of the attribute file. */
    public CharSet getDataCharSet()
    {
        // Returns the same result as getCharSet; the header keeps no separate charset for the
        // attribute file.
        return getCharSet();
    }

    /** How the attributes are stored: NATIVE (.dat), DBF (.dbf), ... */
    public String getDbType()
    {
        return m_dbType;
    }

    public List<Field> getFields()
    {
        // Callers get a read-only view, so they cannot add or remove fields through it.
        return Collections.unmodifiableList(m_fields);
    }
}
