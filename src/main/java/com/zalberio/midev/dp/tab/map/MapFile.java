package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.ILegacyText;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Curve;
import com.zalberio.midev.geometry.impl.DirectPositionArray;
import com.zalberio.midev.geometry.impl.LegacyArc;
import com.zalberio.midev.geometry.impl.LegacyEllipse;
import com.zalberio.midev.geometry.impl.LegacyRoundedRectangle;
import com.zalberio.midev.geometry.impl.LegacyText;
import com.zalberio.midev.geometry.impl.LineString;
import com.zalberio.midev.geometry.impl.MultiCurve;
import com.zalberio.midev.geometry.impl.MultiPoint;
import com.zalberio.midev.geometry.impl.MultiPolygon;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.impl.Polygon;
import com.zalberio.midev.geometry.impl.Rectangle;
import com.zalberio.midev.geometry.impl.Ring;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.style.AreaStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.InvalidStyleException;
import com.zalberio.midev.style.PointStyle;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.DoubleRect;

import java.awt.Color;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the objects of a .map geometry file. The .id file beside it gives, for each record, the
 * offset of its object in the .map (0 for none). Objects sit in object blocks; lines, regions,
 * multipoints and the strings of text objects keep their coordinates in chains of coordinate
 * blocks. Compressed object types store coordinates as 16-bit offsets from an origin (that of the
 * object block, or the object's own for coordinate block data), the others as 32-bit integers;
 * the header turns integer coordinates into those of the coordinate system.
 * <p>
 * Styles are built from the pens, brushes and symbols of the drawing tool blocks for points,
 * lines, regions, rectangles, ellipses, arcs and multipoints; text, font and custom symbol objects
 * have no style here (they would need fonts and symbol files). The default view is the bounds of
 * the objects. Rounded rectangles keep their corners in map units, which the paper radii of
 * {@link LegacyRoundedRectangle} cannot express: they read with 0 point radii. Objects of
 * version 800 files and collections read as no geometry.
 */
public final class MapFile implements Closeable
{
    private static final int OBJECT_BLOCK_HEADER = 20;
    /**
     * Every chain block starts with this header: type, number of data bytes, next block offset.
     */
    private static final int CHAIN_BLOCK_HEADER = 8;

    /**
     * The first byte of each drawing tool definition holds one of these kinds.
     */
    private static final int PEN = 1;
    private static final int BRUSH = 2;
    private static final int FONT = 3;
    private static final int SYMBOL = 4;

    private final IFileChannel m_fileChannel;
    private final MapFileHeader m_header;
    private SpatialInfo m_spatialInfo;
    /**
     * Loaded from the .id file on the first lookup. It is empty when there is no .id, so every
     * record then has no object.
     */
    private int[] m_objectOffsets;
    /**
     * All three tool lists are null until readToolDefs runs. m_pens is assigned last and marks
     * that loading has finished.
     */
    private List<int[]> m_pens;
    private List<int[]> m_brushes;
    private List<int[]> m_symbols;
    /**
     * Starts at 0, and records count from 1, so the first lookup always reads.
     */
    private int m_lastRecord;
    /**
     * Holds one decoded object, so getGeometry and then getStyle on the same record decode it only
     * once.
     */
    private MapObject m_lastObject;

    public MapFile(IFileChannel fileChannel)
    {
        this(fileChannel, CharSet.NEUTRAL);
    }

    /**
     * @param charSet the character set of the table, for the strings of text objects
     */
    public MapFile(IFileChannel fileChannel, CharSet charSet)
    {
        m_fileChannel = fileChannel;
        try
        {
            m_header = new MapFileHeader(fileChannel, charSet);
        }
        catch (IOException e)
        {
            // The channel is closed here because the constructor fails and no object is returned
            // for the caller to close.
            fileChannel.close();
            throw new MAPFileReaderException(fileChannel.getFile(), e);
        }
    }

    public MapFileHeader getMapHeader()
    {
        return m_header;
    }

    public CoordSys getCoordSys()
    {
        return m_header.getCoordSys();
    }

    /**
     * @return the bounds of all objects
     */
    public DoubleRect getBounds()
    {
        return m_header.getBounds();
    }

    /**
     * @return the view a table opens with: the bounds of its objects
     */
    public DoubleRect getDefaultView()
    {
        return m_header.getBounds();
    }

    /**
     * @return the geometry of a record (counted from 1), or null if it has none
     */
    public IFeatureGeometry getGeometry(int record)
    {
        final MapObject object = getObject(record);
        // Null both for a record with no object and for an object type this reader does not
        // decode.
        return object == null ? null : object.m_geometry;
    }

    /**
     * @return the style of a record's object, or null if it has none this reader builds
     */
    public IStyle getStyle(int record)
    {
        final MapObject object = getObject(record);
        if (object == null)
        {
            return null;
        }
        try
        {
            return object.createStyle();
        }
        catch (IOException e)
        {
            throw new MAPFileReaderException(m_fileChannel.getFile(), e);
        }
    }

    @Override
    public void close()
    {
        m_fileChannel.close();
    }

    private MapObject getObject(int record)
    {
        if (record != m_lastRecord)
        {
            try
            {
                m_lastObject = readObject(record);
            }
            catch (IOException e)
            {
                throw new MAPFileReaderException(m_fileChannel.getFile(), e);
            }
            // Set only after a successful read, so a failed read leaves the previous record's
            // object cached.
            m_lastRecord = record;
        }
        return m_lastObject;
    }

    private int getObjectOffset(int record) throws IOException
    {
        if (m_objectOffsets == null)
        {
            // The .id sits beside the .map under the same name. A null result means there is none.
            final File id = FileUtilities.getActualFile(IOUtilities.replaceExtension(m_fileChannel.getFile(), "id"));
            if (id == null)
            {
                m_objectOffsets = new int[0];
            }
            else
            {
                final ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(id.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                // Entries are 4-byte little-endian offsets, and any trailing partial entry is
                // dropped: 10 bytes give 2 offsets.
                m_objectOffsets = new int[buf.remaining() / 4];
                buf.asIntBuffer().get(m_objectOffsets);
            }
        }
        // A record outside the .id's range gets offset 0, the same as a record with no object.
        return record < 1 || record > m_objectOffsets.length ? 0 : m_objectOffsets[record - 1];
    }

    private ByteBuffer readAt(long position, int length) throws IOException
    {
        final ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        // A channel read may return fewer bytes than asked, so reading repeats until the buffer is
        // full. A negative count means end of file.
        while (buf.hasRemaining())
        {
            if (m_fileChannel.read(buf, position + buf.position()) < 0)
            {
                throw new EOFException("end of file at " + (position + buf.position()));
            }
        }
        buf.flip();
        return buf;
    }

    private SpatialInfo getSpatialInfo()
    {
        if (m_spatialInfo == null)
        {
            m_spatialInfo = SpatialInfo.create(m_header.getCoordSys());
        }
        return m_spatialInfo;
    }

    private MapObject readObject(int record) throws IOException
    {
        final int offset = getObjectOffset(record);
        // An offset of 0 means the record has no object.
        if (offset <= 0)
        {
            return null;
        }
        final int blockSize = m_header.getBlockSize();
        // Blocks are aligned to the block size. With 512-byte blocks, offset 1300 lies in the
        // block at 1024, at byte 276 of that block.
        final long blockStart = offset - offset % blockSize;
        final ByteBuffer block = readAt(blockStart, blockSize);
        // The block's center, at bytes 4 and 8, is the origin for the compressed coordinates of
        // point, line, arc, rectangle and text objects.
        final int centerX = block.getInt(4);
        final int centerY = block.getInt(8);
        block.position((int) (offset - blockStart));
        // The type is read unsigned, so codes above 0x7F stay positive.
        final int type = block.get() & 0xFF;
        block.getInt(); // the object's record
        return new ObjectReader(block, type, centerX, centerY).read();
    }

    /**
     * Reads data that runs on through a chain of blocks, each with an 8 byte header: block type,
     * number of data bytes and the offset of the next block.
     */
    private final class BlockChain
    {
        private long m_position;
        private long m_end;
        private long m_next;

        /**
         * The position points at data inside a block, not at the block's start.
         */
        private BlockChain(long position) throws IOException
        {
            enter(position);
        }

        private void enter(long position) throws IOException
        {
            final long blockStart = position - position % m_header.getBlockSize();
            final ByteBuffer header = readAt(blockStart, CHAIN_BLOCK_HEADER);
            // The data size is an unsigned 16-bit value. A block at 1024 holding 500 data bytes
            // ends at 1532.
            m_end = blockStart + CHAIN_BLOCK_HEADER + (header.getShort(2) & 0xFFFF);
            // Read unsigned. A value of 0 means this is the last block of the chain.
            m_next = header.getInt(4) & 0xFFFFFFFFL;
            m_position = position;
        }

        /** @return the next bytes, or null if the chain ends before them */
        private ByteBuffer read(int length) throws IOException
        {
            final ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
            while (buf.hasRemaining())
            {
                // If the chain ends partway through, the bytes gathered so far are discarded and
                // the call returns null.
                if (m_position >= m_end)
                {
                    if (m_next == 0)
                    {
                        return null;
                    }
                    // The next block's data starts after its 8-byte header.
                    enter(m_next + CHAIN_BLOCK_HEADER);
                    continue;
                }
                final int n = (int) Math.min(buf.remaining(), m_end - m_position);
                buf.put(readAt(m_position, n));
                m_position += n;
            }
            buf.flip();
            return buf;
        }

        private ByteBuffer readFully(int length) throws IOException
        {
            final ByteBuffer buf = read(length);
            if (buf == null)
            {
                throw new EOFException("coordinate data ends early");
            }
            return buf;
        }
    }

    /**
     * A decoded object: its geometry and the indices (from 1, 0 for none) of its drawing tools.
     */
    private final class MapObject
    {
        private final IFeatureGeometry m_geometry;
        private final int m_pen;
        private final int m_brush;
        private final int m_symbol;

        private MapObject(IFeatureGeometry geometry, int pen, int brush, int symbol)
        {
            m_geometry = geometry;
            m_pen = pen;
            m_brush = brush;
            m_symbol = symbol;
        }

        private IStyle createStyle() throws IOException
        {
            // An object with neither pen nor symbol has no style, even if it has a brush. Text and
            // font or custom symbol objects land here.
            if (m_geometry == null || (m_pen == 0 && m_symbol == 0))
            {
                return null;
            }
            readToolDefs();
            try
            {
                // A symbol index takes precedence over a pen.
                if (m_symbol > 0)
                {
                    final int[] symbol = tool(m_symbols, m_symbol);
                    return symbol == null ? null : new PointStyle(new ISymbol[] {
                            SimpleStyleFactory.createSymbol(symbol[0], symbol[1], new Color(symbol[2])) });
                }
                final ILineStyle pen = createPen(tool(m_pens, m_pen));
                // An object with no brush gets its pen as a line style. An index that matches no
                // pen gives no style, whether or not there is a brush.
                if (m_brush == 0 || pen == null)
                {
                    return pen;
                }
                // An index that matches no brush gives no style at all, not the pen alone.
                final int[] brush = tool(m_brushes, m_brush);
                if (brush == null)
                {
                    return null;
                }
                // brush[1] is the transparency byte from the tool block.
                final IInterior interior = SimpleStyleFactory.createBrush(brush[0], new Color(brush[2]), new Color(brush[3]),
                        brush[1] == 0);
                return new AreaStyle(pen, interior);
            }
            catch (InvalidStyleException e)
            {
                // a pattern the legacy factory does not know: no simple style
                return null;
            }
        }
    }

    private static int[] tool(List<int[]> tools, int index)
    {
        // Indices count from 1. Index 0, or any index past the end of the list, gives null.
        return index < 1 || index > tools.size() ? null : tools.get(index - 1);
    }

    /** A pen is {pattern, pixel width, point width in tenths of points, color}. */
    private static ILineStyle createPen(int[] pen)
    {
        if (pen == null)
        {
            return null;
        }
        // The point width wins when it is set, so 25 gives 2.5 points. Otherwise the pixel width
        // is used.
        final PaperLength width = pen[2] > 0 ? new PaperLength(pen[2] / 10.0, PaperUnit.POINT)
                : new PaperLength(pen[1], PaperUnit.PIXEL);
        return SimpleStyleFactory.createPen(pen[0], width, new Color(pen[3]));
    }

    /**
     * Reads the pens, brushes and symbols of the drawing tool blocks, in the order they are
     * defined (objects refer to them by that order, from 1).
     */
    private void readToolDefs() throws IOException
    {
        // Runs only once. If reading fails partway, m_pens stays null and the next call starts
        // over.
        if (m_pens != null)
        {
            return;
        }
        final List<int[]> pens = new ArrayList<int[]>();
        final List<int[]> brushes = new ArrayList<int[]>();
        final List<int[]> symbols = new ArrayList<int[]>();
        // With no tool block all three lists stay empty, so every tool lookup gives null.
        if (m_header.getFirstToolBlock() > 0)
        {
            // The first block offset plus its header gives the start of the definitions.
            final BlockChain chain = new BlockChain(m_header.getFirstToolBlock() + CHAIN_BLOCK_HEADER);
            for (int i = 0; i < m_header.getNumToolDefs(); i++)
            {
                // Each definition starts with five bytes: the kind byte and four bytes this reader
                // does not use.
                final ByteBuffer def = chain.read(5);
                if (def == null)
                {
                    // If the chain runs out early, the definitions read so far are kept.
                    break;
                }
                final int kind = def.get();
                if (kind == PEN)
                {
                    final ByteBuffer buf = chain.readFully(6);
                    int pixelWidth = buf.get() & 0xFF;
                    final int pattern = buf.get() & 0xFF;
                    int pointWidth = buf.get() & 0xFF;
                    // For example, pixel width 9 and point width 44 give 44 + 256 = 300, which is
                    // 30 points.
                    if (pixelWidth > 7)
                    {
                        // wide point widths keep their high bits in the pixel width
                        pointWidth += (pixelWidth - 8) * 0x100;
                        pixelWidth = 1;
                    }
                    // The six bytes are pixel width, pattern, point width, then 3 color bytes.
                    pens.add(new int[] { pattern, pixelWidth, pointWidth, rgb(buf) });
                }
                else if (kind == BRUSH)
                {
                    final ByteBuffer buf = chain.readFully(8);
                    final int pattern = buf.get() & 0xFF;
                    // Only zero or non-zero matters for this byte.
                    final int transparent = buf.get();
                    // Pattern and transparency, then the foreground and background colors: 2 + 6 =
                    // 8 bytes.
                    brushes.add(new int[] { pattern, transparent, rgb(buf), rgb(buf) });
                }
                else if (kind == FONT)
                {
                    // Fonts are not kept, but their 32 bytes must still be read to keep the chain
                    // position.
                    chain.readFully(32);
                }
                else if (kind == SYMBOL)
                {
                    final ByteBuffer buf = chain.readFully(8);
                    // Shape, size, one skipped byte and a color: 2 + 2 + 1 + 3 = 8 bytes.
                    final int shape = buf.getShort();
                    final int size = buf.getShort();
                    buf.get();
                    symbols.add(new int[] { shape, size, rgb(buf) });
                }
                else
                {
                    // The length of an unknown kind cannot be told, so reading stops and the tools
                    // read so far are kept.
                    break;
                }
            }
        }
        m_brushes = brushes;
        m_symbols = symbols;
        m_pens = pens;
    }

    private static int rgb(ByteBuffer buf)
    {
        // Bytes in red, green, blue order become 0xRRGGBB: 0x12, 0x34, 0x56 give 0x123456.
        return ((buf.get() & 0xFF) << 16) | ((buf.get() & 0xFF) << 8) | (buf.get() & 0xFF);
    }

    /**
     * Decodes one object from its object block, positioned after the object's type and record.
     */
    private final class ObjectReader
    {
        private final ByteBuffer m_block;
        private final int m_type;
        private final boolean m_compressed;
        private final int m_centerX;
        private final int m_centerY;
        /**
         * Shared through the file's lazily created SpatialInfo, so every object carries the same
         * coordinate system.
         */
        private final SpatialInfo m_si = getSpatialInfo();

        private ObjectReader(ByteBuffer block, int type, int centerX, int centerY)
        {
            m_block = block;
            m_type = type;
            m_centerX = centerX;
            m_centerY = centerY;
            // each kind of object has a compressed type code followed by the uncompressed one: 0x01/0x02, 0x04/0x05, ...
            m_compressed = type % 3 == 1;
        }

        private MapObject read() throws IOException
        {
            switch (m_type)
            {
                case 0x01:
                case 0x02:
                {
                    final IFeatureGeometry point = new Point(m_si, position(m_centerX, m_centerY));
                    // After a point's coordinates comes its symbol index.
                    return new MapObject(point, 0, 0, m_block.get() & 0xFF);
                }
                case 0x28:
                case 0x29:
                {
                    // font symbol: symbol, size, style, color, background, angle, then the point
                    m_block.position(m_block.position() + 12);
                    return new MapObject(new Point(m_si, position(m_centerX, m_centerY)), 0, 0, 0);
                }
                case 0x2B:
                case 0x2C:
                {
                    // custom symbol: two flag bytes, then the point
                    m_block.position(m_block.position() + 2);
                    return new MapObject(new Point(m_si, position(m_centerX, m_centerY)), 0, 0, 0);
                }
                case 0x04:
                case 0x05:
                {
                    // A line is stored as its two end points, followed by its pen.
                    final DirectPositionArray points = new DirectPositionArray(2);
                    points.add(position(m_centerX, m_centerY));
                    points.add(position(m_centerX, m_centerY));
                    return new MapObject(new MultiCurve(m_si, new LineString(m_si, points)), m_block.get() & 0xFF, 0, 0);
                }
                case 0x07:
                case 0x08:
                case 0x25:
                case 0x26:
                case 0x31:
                case 0x32:
                    return readPolyline(false);
                case 0x0D:
                case 0x0E:
                case 0x2E:
                case 0x2F:
                    return readPolyline(true);
                case 0x0A:
                case 0x0B:
                    return readArc();
                case 0x10:
                case 0x11:
                    return readText();
                case 0x13:
                case 0x14:
                case 0x16:
                case 0x17:
                case 0x19:
                case 0x1A:
                    return readRectangle();
                case 0x34:
                case 0x35:
                    return readMultiPoint();
                default:
                    return null;
            }
        }

        private DirectPosition position(int originX, int originY)
        {
            // A compressed value is a signed 16-bit offset from the origin: origin 1000 and offset
            // -20 give 980. An uncompressed value is absolute and ignores the origin.
            final int x = m_compressed ? originX + m_block.getShort() : m_block.getInt();
            final int y = m_compressed ? originY + m_block.getShort() : m_block.getInt();
            return new DirectPosition(m_header.toX(x), m_header.toY(y));
        }

        private Rectangle rectangle(int originX, int originY)
        {
            final DirectPosition a = position(originX, originY);
            final DirectPosition b = position(originX, originY);
            // The corners are normalized, so the lower-left corner is the minimum whichever corner
            // was stored first.
            return new Rectangle(m_si, new DirectPosition(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY())),
                    new DirectPosition(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY())));
        }

        /**
         * Polylines, multiple polylines and regions: coordinate block offset and size, section
         * count, label point, origin of compressed coordinates, bounds, pen (and brush).
         */
        private MapObject readPolyline(boolean region) throws IOException
        {
            final int coordBlock = m_block.getInt();
            final int coordDataSize = m_block.getInt() & 0x7FFFFFFF; // the top bit marks smoothed lines
            // Types 0x07 and 0x08 hold one section and store no section count.
            final int numSections = m_type == 0x07 || m_type == 0x08 ? 0 : m_block.getShort();
            final int originX;
            final int originY;
            if (m_compressed)
            {
                // In compressed objects the label point is two 16-bit values, followed by the
                // origin and 8 bytes of bounds.
                m_block.getShort();
                m_block.getShort();
                originX = m_block.getInt();
                originY = m_block.getInt();
                m_block.position(m_block.position() + 8);
            }
            else
            {
                // In uncompressed objects the label point (8 bytes) and bounds (16) are skipped.
                // Coordinates are absolute, so the origin is 0.
                m_block.position(m_block.position() + 24);
                originX = 0;
                originY = 0;
            }
            final int pen = m_block.get() & 0xFF;
            final int brush = region ? m_block.get() & 0xFF : 0;
            // coordBlock points at data inside a block, not at a block's start.
            final BlockChain chain = new BlockChain(coordBlock);
            final int vertexSize = m_compressed ? 4 : 8;
            final List<DirectPositionArray> sections = new ArrayList<DirectPositionArray>();
            final List<Integer> holes = new ArrayList<Integer>();
            if (numSections == 0)
            {
                // A single section takes all the data. For example, 40 compressed bytes give 10
                // vertices.
                sections.add(vertices(chain.readFully(coordDataSize), coordDataSize / vertexSize, originX, originY));
            }
            else
            {
                // section headers: vertex count (32 bits in the version 450 types), hole count,
                // bounds and the offset of the vertices counted as if uncompressed, with headers
                // of 24 bytes (28 in the version 450 types, though theirs take 26)
                final boolean v450 = m_type >= 0x2E;
                // For example, a compressed version 450 header takes 26 - 8 = 18 bytes.
                final int headerSize = (v450 ? 26 : 24) - (m_compressed ? 8 : 0);
                final ByteBuffer headers = chain.readFully(numSections * headerSize);
                final int[] counts = new int[numSections];
                final int[] starts = new int[numSections];
                int numVertices = 0;
                for (int i = 0; i < numSections; i++)
                {
                    headers.position(i * headerSize);
                    counts[i] = v450 ? headers.getInt() : headers.getShort();
                    holes.add((int) headers.getShort());
                    headers.position(headers.position() + (m_compressed ? 8 : 16));
                    // For example, with 2 sections (48 header bytes), offset 128 gives vertex (128
                    // - 48) / 8 = 10. Compressed data then scales that index by 4 bytes, not 8.
                    starts[i] = (headers.getInt() - numSections * (v450 ? 28 : 24)) / 8;
                    // The data read runs to the furthest vertex any section uses, since sections
                    // may overlap or come in any order.
                    numVertices = Math.max(numVertices, starts[i] + counts[i]);
                }
                final ByteBuffer data = chain.readFully(numVertices * vertexSize);
                for (int i = 0; i < numSections; i++)
                {
                    // Each section is positioned by its own start, so sections are independent of
                    // their order in the data.
                    data.position(starts[i] * vertexSize);
                    sections.add(vertices(data, counts[i], originX, originY));
                }
            }
            if (!region)
            {
                final List<Curve> curves = new ArrayList<Curve>(sections.size());
                for (DirectPositionArray section : sections)
                {
                    curves.add(new Curve(m_si, new LineString(m_si, section)));
                }
                return new MapObject(new MultiCurve(m_si, curves), pen, 0, 0);
            }
            // a polygon's ring is followed by as many holes as its header counts
            final List<Polygon> polygons = new ArrayList<Polygon>();
            for (int i = 0; i < sections.size();)
            {
                final Ring exterior = new Ring(m_si, new LineString(m_si, sections.get(i)));
                final List<Ring> interiors = new ArrayList<Ring>();
                // A negative hole count counts as 0, and a count past the last section is clipped.
                // For example, with 5 sections and 2 holes on the first, sections 1 and 2 become
                // its holes and the next polygon starts at 3.
                final int last = Math.min(sections.size() - 1, i + Math.max(0, holes.get(i)));
                for (int h = i + 1; h <= last; h++)
                {
                    interiors.add(new Ring(m_si, new LineString(m_si, sections.get(h))));
                }
                polygons.add(new Polygon(m_si, exterior, interiors));
                i = last + 1;
            }
            return new MapObject(new MultiPolygon(m_si, polygons), pen, brush, 0);
        }

        private DirectPositionArray vertices(ByteBuffer data, int count, int originX, int originY)
        {
            final DirectPositionArray points = new DirectPositionArray(count);
            for (int i = 0; i < count; i++)
            {
                final int x = m_compressed ? originX + data.getShort() : data.getInt();
                final int y = m_compressed ? originY + data.getShort() : data.getInt();
                points.add(m_header.toX(x), m_header.toY(y));
            }
            return points;
        }

        /**
         * Arcs: start and end angles in tenths of degrees, the rectangle of the arc's ellipse,
         * the bounds of the arc, pen.
         */
        private MapObject readArc()
        {
            // Angles are stored in tenths of degrees, so 900 means 90.0.
            double start = m_block.getShort() / 10.0;
            double end = m_block.getShort() / 10.0;
            final Rectangle ellipse = rectangle(m_centerX, m_centerY);
            // The arc's own bounds are read only to move on to the pen byte.
            rectangle(m_centerX, m_centerY);
            // a reversed axis mirrors the arc, which then runs from the mirrored end to the mirrored start
            if (m_header.isXReversed())
            {
                final double s = start;
                // For example, start 30 and end 60 on a reversed X axis become start 120 and end
                // 150.
                start = 180 - end;
                end = 180 - s;
            }
            if (m_header.isYReversed())
            {
                final double s = start;
                start = 360 - end;
                end = 360 - s;
            }
            final LegacyArc arc = new LegacyArc(ellipse, new Angle(start, AngularUnit.DEGREE), new Angle(end, AngularUnit.DEGREE));
            return new MapObject(arc, m_block.get() & 0xFF, 0, 0);
        }

        /**
         * Rectangles, rounded rectangles (corner width and height first) and ellipses: bounds,
         * pen and brush.
         */
        private MapObject readRectangle()
        {
            final boolean rounded = m_type == 0x16 || m_type == 0x17;
            if (rounded)
            {
                // The corner width and height are skipped: two 16-bit values if compressed, else
                // two 32-bit values.
                m_block.position(m_block.position() + (m_compressed ? 4 : 8));
            }
            final Rectangle rectangle = rectangle(m_centerX, m_centerY);
            final IFeatureGeometry geometry;
            if (rounded)
            {
                final PaperLength none = new PaperLength(0, PaperUnit.POINT);
                geometry = new LegacyRoundedRectangle(m_si, rectangle.getLowerLeft(), rectangle.getUpperRight(), none, none);
            }
            else if (m_type == 0x19 || m_type == 0x1A)
            {
                geometry = new LegacyEllipse(rectangle);
            }
            else
            {
                geometry = rectangle;
            }
            final int pen = m_block.get() & 0xFF;
            // Java evaluates arguments left to right, so the pen byte is read before the brush
            // byte, as they are stored.
            return new MapObject(geometry, pen, m_block.get() & 0xFF, 0);
        }

        /**
         * Text: offset and length of the string in the coordinate blocks, justification and
         * spacing, angle, font style, colors, end of the label line, height, font, bounds, pen.
         */
        private MapObject readText() throws IOException
        {
            final int stringOffset = m_block.getInt();
            final int length = m_block.getShort() & 0xFFFF;
            final int alignment = m_block.getShort();
            final double angle = m_block.getShort() / 10.0;
            // Skips the 2 font style bytes and the 6 bytes of two colors.
            m_block.position(m_block.position() + 2 + 6);
            // The end of the label line is read only to move past it.
            position(m_centerX, m_centerY);
            final int height = m_compressed ? m_block.getShort() : m_block.getInt();
            // The font byte is skipped. The pen is never read, so text objects get no style.
            m_block.get();
            final Rectangle bounds = rectangle(m_centerX, m_centerY);
            // The string lives in the coordinate blocks, and its length is an unsigned 16-bit
            // value.
            final ByteBuffer text = new BlockChain(stringOffset).readFully(length);
            // The string is decoded with the header's character set.
            final String string = new String(text.array(), 0, length,
                    Charset.forName(m_header.getCharSet().getJavaNIOEncoding()));
            // Bit 0x0200 (center) takes precedence over 0x0400 (right), and neither means left.
            // For spacing, 0x0800 gives 1.5 and 0x1000 gives 2.0.
            final ILegacyText.Justification justification = (alignment & 0x0200) != 0 ? ILegacyText.Justification.CENTER
                    : (alignment & 0x0400) != 0 ? ILegacyText.Justification.RIGHT : ILegacyText.Justification.LEFT;
            final double spacing = (alignment & 0x0800) != 0 ? 1.5 : (alignment & 0x1000) != 0 ? 2.0 : 1.0;
            final LegacyText legacyText = new LegacyText(bounds, string, new Angle(angle, AngularUnit.DEGREE),
                    m_header.toDistanceY(height), spacing, justification);
            return new MapObject(legacyText, 0, 0, 0);
        }

        /**
         * Multipoints: coordinate block offset, point count, 15 unused bytes, symbol, one unused
         * byte, label point, origin of compressed coordinates, bounds.
         */
        private MapObject readMultiPoint() throws IOException
        {
            final int coordBlock = m_block.getInt();
            final int numPoints = m_block.getInt();
            m_block.position(m_block.position() + 15);
            final int symbol = m_block.get() & 0xFF;
            m_block.get();
            int originX = 0;
            int originY = 0;
            // Uncompressed points need no origin, and the rest of the object is never read.
            if (m_compressed)
            {
                m_block.getShort();
                m_block.getShort();
                originX = m_block.getInt();
                originY = m_block.getInt();
            }
            // Each point takes 4 bytes if compressed, else 8.
            final ByteBuffer data = new BlockChain(coordBlock).readFully(numPoints * (m_compressed ? 4 : 8));
            return new MapObject(new MultiPoint(m_si, vertices(data, numPoints, originX, originY)), 0, 0, symbol);
        }
    }
}
