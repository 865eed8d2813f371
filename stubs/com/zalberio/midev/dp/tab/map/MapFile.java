package com.zalberio.midev.dp.tab.map;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.style.IStyle;

import java.io.Closeable;

/**
 * STAND-IN for the binary .map geometry engine of TAB tables, which is not in this tree. It holds
 * the .map file open and decodes no objects: every record reads as having no geometry and no
 * style, so a TAB table opens with its attributes and empty Obj and MI_Style columns. The
 * coordinate system (kept in the .map header) is not read either: it is given as long/lat WGS 84.
 */
public final class MapFile implements Closeable
{
    private final IFileChannel m_fileChannel;

    public MapFile(IFileChannel fileChannel)
    {
        m_fileChannel = fileChannel;
    }

    public CoordSys getCoordSys()
    {
        return CoordSysConstants.longLatWGS84;
    }

    /** The geometry of a record: none, as this stand-in decodes no objects. */
    public IFeatureGeometry getGeometry(int record)
    {
        return null;
    }

    /** The style of a record: none, as this stand-in decodes no objects. */
    public IStyle getStyle(int record)
    {
        return null;
    }

    @Override
    public void close()
    {
        m_fileChannel.close();
    }
}
