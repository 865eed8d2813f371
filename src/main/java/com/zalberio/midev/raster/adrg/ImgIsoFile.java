/*
 * Abstract base for the image readers built by GenIsoFile. Its constructor keeps the GEN object,
 * sets the per-tile pixel count to PNC times PNL, opens the image file and reads its first data
 * record to compute m_RGBOffset, then calls makeTIM. The tile grid, PNC, PNL, PCB, PVB and TIM are
 * not stored here but read from the GEN object on each call.
 */
package com.zalberio.midev.raster.adrg;

import com.zalberio.midev.raster.iso8211.ISOFile;
import com.zalberio.midev.raster.iso8211.ISOLeader;

import java.io.File;
import java.io.IOException;

/**
 * reads ISO-8211 IMG file and uncompresses Vector Quantized Image
 * into 8-bit RGB format. Image tiles may overlap (ASRP). Empty tiles
 * should be filled with transparent color.
 */

public abstract class ImgIsoFile extends ISOFile
{
    private int m_RGBOffset = 0;
    private GenIsoFile m_genFile = null;
    private int m_tileSize = 0;

    public ImgIsoFile (File file, GenIsoFile genFile) throws IOException
    {
        m_genFile = genFile;
        m_tileSize = m_genFile.getPNC () * m_genFile.getPNL ();
        open (file);
        readDRRecord ();
        // The sum is the DDR record length plus one leader, then the first data record's length,
        // the SCN field offset and a second leader.
        m_RGBOffset = getDDRRecord ().getRecordLength () + ISOLeader.SIZE;
        m_RGBOffset += getDRRecord ().getRecordLength () + getDRRecord ().getField ("SCN").getOffset () + ISOLeader.SIZE;
        // makeTIM runs from this constructor after the tile size and offset are set, but before
        // any subclass field initializer or constructor body runs.
        makeTIM ();
    }

    public int getTileSize ()
    {
        return m_tileSize;
    }

    public int getTilesWidth ()
    {
        return m_genFile.getTilesDimension ().width;
    }

    public int getTilesHeight ()
    {
        return m_genFile.getTilesDimension ().height;
    }

    public int getRGBOffset ()
    {
        return m_RGBOffset;
    }

    public int getPNC ()
    {
        return m_genFile.getPNC ();
    }

    public int getPNL ()
    {
        return m_genFile.getPNL ();
    }

    public int[][] getTIM ()
    {
        return m_genFile.getTIM ();
    }

    public int getPCB ()
    {
        return m_genFile.getPCB ();
    }

    public int getPVB ()
    {
        return m_genFile.getPVB ();
    }

    public abstract int[] getRGB (int imageIndex) throws IOException;

    public abstract byte[][] getRGBs (int imageIndex) throws IOException;

    protected abstract void makeTIM ();

}
