package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The header block at the start of a .map file: object counts, the bounds of the objects in
 * integer coordinates, the scale and displacement that turn integer coordinates into those of the
 * coordinate system, and the projection parameters. All values are little-endian; the fields
 * start at 0x100 (the bytes before are a table of object sizes).
 */
public final class MapFileHeader
{
    /** The magic number at 0x100. */
    private static final int MAGIC = 42424242;
    private static final int HEADER_SIZE = 1024;
    /** Integer coordinates run from -MAX_INT_COORD to MAX_INT_COORD. */
    private static final int MAX_INT_COORD = 1000000000;

    private final CharSet m_charSet;
    private final int m_version;
    private final int m_blockSize;
    private final int m_xMin;
    private final int m_yMin;
    private final int m_xMax;
    private final int m_yMax;
    private final int m_firstToolBlock;
    private final int m_numPoints;
    private final int m_numLines;
    private final int m_numRegions;
    private final int m_numTexts;
    private final int m_coordOriginQuadrant;
    private final int m_numToolDefs;
    private final double m_xScale;
    private final double m_yScale;
    private final double m_xDispl;
    private final double m_yDispl;
    private final LegacyCoordSysParams m_params;
    private CoordSys m_coordSys;

    /**
     * Reads the header of a .map file.
     *
     * @param charSet the character set of the table, for text objects
     * @throws IOException if the file cannot be read or is no .map file
     */
    public MapFileHeader(IFileChannel fileChannel, CharSet charSet) throws IOException
    {
        m_charSet = charSet;
        final ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        int read = 0;
        while (buf.hasRemaining())
        {
            // Reads at an explicit position, so a short read continues where it stopped. It ends
            // at end of file, and unread bytes stay zero.
            final int n = fileChannel.read(buf, read);
            if (n < 0)
            {
                break;
            }
            read += n;
        }
        // The header fields run to 0x1FF (the last datum value ends there), so a file shorter than
        // 0x200 bytes is rejected before any field is read.
        if (read < 0x200 || buf.getInt(0x100) != MAGIC)
        {
            throw new IOException("not a .map file");
        }
        m_version = buf.getShort(0x104);
        // Masked so that sizes above 32767 stay positive.
        m_blockSize = buf.getShort(0x106) & 0xFFFF;
        m_xMin = buf.getInt(0x110);
        m_yMin = buf.getInt(0x114);
        m_xMax = buf.getInt(0x118);
        m_yMax = buf.getInt(0x11C);
        final int firstIndexBlock = buf.getInt(0x130);
        m_firstToolBlock = buf.getInt(0x138);
        m_numPoints = buf.getInt(0x13C);
        m_numLines = buf.getInt(0x140);
        m_numRegions = buf.getInt(0x144);
        m_numTexts = buf.getInt(0x148);
        // The quadrant byte is read signed. Any value other than 2, 3 or 4 leaves both axes
        // unreversed.
        m_coordOriginQuadrant = buf.get(0x161);
        // pens, brushes, symbols and fonts defined in the drawing tool blocks
        m_numToolDefs = (buf.get(0x164) & 0xFF) + (buf.get(0x165) & 0xFF) + (buf.get(0x166) & 0xFF)
                + (buf.get(0x167) & 0xFF);
        final int datumId = buf.getShort(0x16A);
        final int projectionId = buf.get(0x16D) & 0xFF;
        final int ellipsoidId = buf.get(0x16E) & 0xFF;
        final int unitsId = buf.get(0x16F) & 0xFF;
        // version 100 files leave the scale unset: it comes from the coordinate precision
        final double precisionScale = Math.pow(10, buf.get(0x160));
        // A zero scale is replaced by the precision scale, since toX and toY divide by it.
        m_xScale = buf.getDouble(0x170) == 0.0 ? precisionScale : buf.getDouble(0x170);
        m_yScale = buf.getDouble(0x178) == 0.0 ? precisionScale : buf.getDouble(0x178);
        m_xDispl = buf.getDouble(0x180);
        m_yDispl = buf.getDouble(0x188);
        final double[] projectionParams = new double[6];
        for (int i = 0; i < projectionParams.length; i++)
        {
            projectionParams[i] = buf.getDouble(0x190 + 8 * i);
        }
        // three datum shifts, then rotations, scale and prime meridian (unused before version 300)
        final double[] datumParams = new double[8];
        for (int i = 0; i < datumParams.length; i++)
        {
            // Before version 300 only the three shifts are read. The rest stay 0.0, so the check
            // below always picks the shifts-only datum (999) for these files, unless the id is
            // 9999.
            datumParams[i] = i < 3 || m_version > 200 ? buf.getDouble(0x1C0 + 8 * i) : 0.0;
        }

        m_params = new LegacyCoordSysParams();
        m_params.setProjectionType(projectionId);
        final LinearUnit unit = LinearUnit.getFromMapInfoProIndex(unitsId);
        // An unknown unit index falls back to metres.
        m_params.setLinearUnit(unit == null ? LinearUnit.METER : unit);
        m_params.setProjectionParams(projectionParams);
        if (projectionId == 0)
        {
            // a non-earth system has no datum; its bounds are the range of the integer coordinates
            m_params.setPrimeMeridian(null);
            // The ends of the integer range are turned into coordinates. With scale 1e6 and no
            // displacement this gives -1000 to 1000.
            final double x1 = toX(-MAX_INT_COORD);
            final double x2 = toX(MAX_INT_COORD);
            final double y1 = toY(-MAX_INT_COORD);
            final double y2 = toY(MAX_INT_COORD);
            // min/max puts the ends in order when an axis is reversed or a scale is negative.
            m_params.setBounds(new DoubleRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)));
        }
        else if (datumId != 0 && datumId != 999 && datumId != 9999)
        {
            m_params.setDatumIndex(datumId);
        }
        else
        {
            // a datum given by its ellipsoid and shifts (and rotations and scale when any is set)
            boolean full = datumId == 9999;
            for (int i = 3; i < datumParams.length && !full; i++)
            {
                full = datumParams[i] != 0.0;
            }
            m_params.setDatumIndex(full ? 9999 : 999);
            m_params.setEllipsoidIndex(ellipsoidId);
            m_params.setDatumShiftX(datumParams[0]);
            m_params.setDatumShiftY(datumParams[1]);
            m_params.setDatumShiftZ(datumParams[2]);
            if (full)
            {
                m_params.setDatumRotateX(datumParams[3]);
                m_params.setDatumRotateY(datumParams[4]);
                m_params.setDatumRotateZ(datumParams[5]);
                m_params.setDatumScaleAdjust(datumParams[6]);
                m_params.setPrimeMeridian(new PrimeMeridian(null, datumParams[7], AngularUnit.DEGREE));
            }
            else
            {
                m_params.setDatumScaleAdjust(0.0);
            }
        }
        // version 500 files may carry an affine transformation at 0x200 of a 1024 byte header
        if (m_version >= 500 && read >= 0x238 && buf.get(0x200) == 1 && firstIndexBlock != 0x200)
        {
            m_params.setAffineTransform(AffineTransform.getRowFirstInstance(buf.getDouble(0x208), buf.getDouble(0x210),
                    buf.getDouble(0x218), buf.getDouble(0x220), buf.getDouble(0x228), buf.getDouble(0x230)));
        }
    }

    public int getNumPointGeometries()
    {
        return m_numPoints;
    }

    public int getNumLineGeometries()
    {
        return m_numLines;
    }

    public int getNumAreaGeometries()
    {
        return m_numRegions;
    }

    public int getNumTextGeometries()
    {
        return m_numTexts;
    }

    /**
     * The coordinate system of the header's projection parameters. Earth systems are given
     * without bounds (the range of the integer coordinates only limits what the file can hold).
     */
    public synchronized CoordSys getCoordSys()
    {
        if (m_coordSys == null)
        {
            // Built once on first use. Synchronized so that concurrent callers share one instance.
            m_coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(m_params);
        }
        return m_coordSys;
    }

    public CharSet getCharSet()
    {
        return m_charSet;
    }

    /**
     * @return the bounds of all objects, in the coordinate system
     */
    public DoubleRect getBounds()
    {
        final double x1 = toX(m_xMin);
        final double x2 = toX(m_xMax);
        final double y1 = toY(m_yMin);
        final double y2 = toY(m_yMax);
        // The stored min and max swap ends on reversed axes, so they are reordered here.
        return new DoubleRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    int getVersion()
    {
        return m_version;
    }

    int getBlockSize()
    {
        return m_blockSize;
    }

    int getFirstToolBlock()
    {
        return m_firstToolBlock;
    }

    int getNumToolDefs()
    {
        return m_numToolDefs;
    }

    /** True if the X axis runs right to left (origin quadrants 2 and 3). */
    boolean isXReversed()
    {
        return m_coordOriginQuadrant == 2 || m_coordOriginQuadrant == 3;
    }

    /** True if the Y axis runs top to bottom (origin quadrants 3 and 4). */
    boolean isYReversed()
    {
        return m_coordOriginQuadrant == 3 || m_coordOriginQuadrant == 4;
    }

    /** Turns an integer X coordinate into one of the coordinate system. */
    double toX(int x)
    {
        // With displacement 1000 and scale 100, integer 5000 gives 40 normally and -60 when
        // reversed.
        return isXReversed() ? -(x + m_xDispl) / m_xScale : (x - m_xDispl) / m_xScale;
    }

    /** Turns an integer Y coordinate into one of the coordinate system. */
    double toY(int y)
    {
        return isYReversed() ? -(y + m_yDispl) / m_yScale : (y - m_yDispl) / m_yScale;
    }

    /** Turns a distance along X in integer units into one of the coordinate system. */
    double toDistanceX(int dx)
    {
        // The absolute value keeps distances non-negative whatever the sign of the scale or of dx.
        return Math.abs(dx / m_xScale);
    }

    /** Turns a distance along Y in integer units into one of the coordinate system. */
    double toDistanceY(int dy)
    {
        return Math.abs(dy / m_yScale);
    }
}
