package com.zalberio.midev.raster.adrg;

import com.zalberio.midev.raster.iso8211.ISODRRecord;
import com.zalberio.midev.raster.iso8211.ISOField;
import com.zalberio.midev.raster.iso8211.ISOFile;
import com.zalberio.midev.raster.iso8211.ISOSubField;

import java.io.File;
import java.io.IOException;

/**
 * This loads a quality assessment legend (.QAL) file and provides a
 * table from which to extract RGBA <code>int</code>s.  It is assumed
 * that if this file is loaded, the legend should be well formed and
 * complete for values from 0-255.
 */

public class QalIsoFile
{

    /**
     * 0xFF000000 as a signed int: a fully opaque alpha byte with no colour bits.
     */
    private static final int ALPHA = -16777216;
    private int[] m_colorTable = null;
    private byte[] m_red = null;
    private byte[] m_green = null;
    private byte[] m_blue = null;

    /**
     * If no QAL record exists, the tables stay null and every getter throws NullPointerException.
     */
    public QalIsoFile (File file) throws IOException
    {
        ISOFile g_file = new ISOFile ();
        g_file.open (file);

        try
        {
            ISODRRecord drr = null;
            // Search the records for the QAL record.
            boolean bFound = false;
            while (g_file.readDRRecord ())
            {
                drr = g_file.getDRRecord ();
                ISOField fld = drr.getField ("001");
                if (fld.getSubField ("RTY").getString ().equals ("QAL"))
                {
                    bFound = true;
                    break;
                }
            }

            // No QAL record found.
            if (!bFound)
                return;

            ISOField fld = drr.getField ("COL");
            // The entry count comes from the CCD list. NSR, NSG and NSB are read at the same
            // index, so all four lists must be equally long.
            int lCnt = fld.getSubFieldList ("CCD").size ();
            m_colorTable = new int[256];
            m_red = new byte[256];
            m_green = new byte[256];
            m_blue = new byte[256];
            for (int i = 0; i < lCnt; i++)
            {
                ISOSubField sfld = fld.getSubField ("CCD", i);
                // CCD must be 0 to 255, or the array store throws. Indices the legend omits keep
                // colour 0, which means alpha 0.
                int iIndex = sfld.getLong ();
                // Only the low 8 bits are kept, so 256 would become 0.
                byte red = (byte) ((fld.getSubField ("NSR", i).getLong ()) & 0xff);
                byte green = (byte) ((fld.getSubField ("NSG", i).getLong ()) & 0xff);
                byte blue = (byte) ((fld.getSubField ("NSB", i).getLong ()) & 0xff);

                m_red[iIndex] = red;
                m_green[iIndex] = green;
                m_blue[iIndex] = blue;

                // The color values should fit within 0-255, thus
                // mask them and fuse the colour when setting color table.
                m_colorTable[iIndex] = ALPHA | (((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));

            }

        }
        finally
        {
            // Close failures are ignored so they cannot hide an exception thrown while parsing.
            try
            {
                g_file.close ();
            }
            catch (Exception e)
            {
            }
        }
        return;

    }

    public int getRGB (int iColor)
    {
        return m_colorTable[iColor];
    }

    public byte getRed (int index)
    {
        return m_red[index];
    }

    public byte getGreen (int index)
    {
        return m_green[index];
    }

    public byte getBlue (int index)
    {
        return m_blue[index];
    }
}
