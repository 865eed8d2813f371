/*
 * Scans the GEN ISO 8211 file for the first data record whose 001 field has RTY equal to GIN. From
 * that record it reads the DSI, GEN, SPR and TIM fields into corner coordinates, the tile grid,
 * per-tile pixel sizes and a tile index table. It then resolves the image file named by the BAD
 * subfield next to the GEN file and builds an AsrpIsoFile or an AdrgIsoFile. That image object
 * gets this object and reads its settings back through the getters. getRGB, getRGBs and close all
 * go to that image object.
 */
package com.zalberio.midev.raster.adrg;

import com.zalberio.midev.raster.iso8211.ISODRRecord;
import com.zalberio.midev.raster.iso8211.ISOField;
import com.zalberio.midev.raster.iso8211.ISOFile;
import com.zalberio.midev.raster.iso8211.ISOSubField;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

/**
 * Reads GEN ISO file to determine <br>
 * - instance of IMG file<br>
 * - image bounds (MBR) in decimal degrees<br>
 * - image size in tiles<br>
 * - image index table<br>
 */

public class GenIsoFile
{
    private double SWO, SWA, NEO, NEA, NWO, NWA, SEO, SEA;
    /**
     * PNC and PNL multiply the tile counts into the pixel size, so they act as per-tile width and
     * height in pixels; PCB and PVB are read only on the ASRP path and stay 0 otherwise.
     */
    private int PNC, PNL, PCB, PVB;
    private boolean ASRP = false, USRP = false;
    private Dimension m_Dimension;
    private Dimension m_TilesDimension;
    private ImgIsoFile m_instance = null;
    /**
     * One row per tile with two columns; readTIM fills column 0 with a zero-based index or -1.
     */
    private int[][] m_TIM = null;

    public GenIsoFile (File file) throws IOException
    {
        m_Dimension = new Dimension (0, 0);
        m_TilesDimension = new Dimension (0, 0);

        ISOFile g_file = new ISOFile ();
        g_file.open (file);

        boolean done = false;
        while (!done)
        {
            done = !g_file.readDRRecord ();
            ISODRRecord drr = g_file.getDRRecord ();


            ISOField fld;
            fld = drr.getField ("001");
            String rtype = fld.getSubField ("RTY").getString ();

            if (fld.getSubField ("RTY").getString ().equals ("GIN"))
            {
                fld = drr.getField ("DSI");
                ISOSubField sfld = fld.getSubField ("PRT");
                ASRP = sfld.getString ().startsWith ("ASRP");
                USRP = sfld.getString ().startsWith ("USRP");
                // A USRP product takes the ASRP path everywhere below, so both flags are true for
                // it.
                if (USRP) ASRP = true;

                fld = drr.getField ("GEN");
                SWO = fld.getSubField ("SWO").getForceDegree ();
                SWA = fld.getSubField ("SWA").getForceDegree ();
                NEO = fld.getSubField ("NEO").getForceDegree ();
                NEA = fld.getSubField ("NEA").getForceDegree ();

                // On the ASRP path only the SW and NE corners are read. NW takes the O value of SW
                // and the A value of NE, and SE takes the O value of NE and the A value of SW, so
                // the corners form an axis-aligned box.
                if (ASRP)
                {
                    NWO = SWO;
                    SEO = NEO;
                    NWA = NEA;
                    SEA = SWA;
                }
                else
                {
                    NWO = fld.getSubField ("NWO").getForceDegree ();
                    NWA = fld.getSubField ("NWA").getForceDegree ();
                    SEO = fld.getSubField ("SEO").getForceDegree ();
                    SEA = fld.getSubField ("SEA").getForceDegree ();
                }

                double LSO = fld.getSubField ("LSO").getForceDegree ();
                double PSO = fld.getSubField ("PSO").getForceDegree ();

                fld = drr.getField ("SPR");
                int NLL = fld.getSubField ("NLL").getLong ();
                int NLS = fld.getSubField ("NLS").getLong ();
                int NUL = fld.getSubField ("NUL").getLong ();
                int NUS = fld.getSubField ("NUS").getLong ();
                PNC = fld.getSubField ("PNC").getLong ();
                PNL = fld.getSubField ("PNL").getLong ();
                if (ASRP)
                {
                    PCB = fld.getSubField ("PCB").getLong ();
                    PVB = fld.getSubField ("PVB").getLong ();
                }

                // Pixel size is tile count times per-tile size; for example 3 by 2 tiles of 256 by
                // 256 pixels give 768 by 512.
                m_TilesDimension.height = fld.getSubField ("NFL").getLong ();
                m_TilesDimension.width = fld.getSubField ("NFC").getLong ();
                m_Dimension.height = m_TilesDimension.height * PNL;
                m_Dimension.width = m_TilesDimension.width * PNC;

                // The directory is the text up to and including the last slash, or the last
                // backslash if there is none. With neither, i is -1 and dirName is empty, so BAD
                // resolves against the working directory.
                String g_fileName = file.getPath ();
                int i = g_fileName.lastIndexOf ('/');
                if (i < 0) i = g_fileName.lastIndexOf ('\\');
                String dirName = g_fileName.substring (0, i + 1);
                String badName = fld.getSubField ("BAD").getString ();
                File imgFileName = new File (dirName + badName);
                Path baseDir = new File (dirName.isEmpty () ? "." : dirName).getAbsoluteFile ().toPath ().normalize ();
                Path imgPath = imgFileName.getAbsoluteFile ().toPath ().normalize ();
                // Both paths are made absolute and normalized before the prefix check. So a BAD
                // value of ../x.img beside maps/a.gen resolves outside maps and is rejected before
                // any image file is opened.
                if (!imgPath.startsWith (baseDir))
                    throw new IOException ("Image file is outside the GEN file folder: " + badName);

                // TIM, PNC, PNL and the tile dimensions must be set before the image object is
                // built, because the ImgIsoFile constructor reads them back from this object and
                // calls makeTIM.
                m_TIM = readTIM (drr);

                if (ASRP)
                    m_instance = new AsrpIsoFile (imgFileName, this);
                else
                    m_instance = new AdrgIsoFile (imgFileName, this);
                g_file.close ();
                done = true;
            }

        }
    }

    public void close ()
    {
        try
        {
            m_instance.close ();
        }
        catch (IOException e)
        {
        }
    }

    private int[][] readTIM (ISODRRecord drr)
    {

        ISOField fld = null;
        try
        {
            fld = drr.getField ("TIM");
        }
        catch (Exception e)
        {
        }

        // Sized from the tile grid, so the tile dimensions must already be set; if the TIM field
        // is absent or its lookup throws, every entry stays 0.
        int[][] TIM = new int[getTilesDimension ().width * getTilesDimension ().height][2];
        if (fld != null)
        {
            for (int i = 0; i < TIM.length; i++)
            {
                int idx = fld.getSubField ("*TSI", i).getLong ();
                // TSI values are one-based and 0 means no tile: 0 becomes -1, 1 becomes 0, 5
                // becomes 4.
                if (idx == 0)
                {
                    idx = -1;
                }
                else
                {
                    idx--;
                }
                TIM[i][0] = idx;
            }
        }
        return TIM;
    }

    public int[] getRGB (int imageIndex) throws IOException
    {
        return m_instance.getRGB (imageIndex);
    }

    public byte[][] getRGBs (int imageIndex) throws IOException
    {
        return m_instance.getRGBs (imageIndex);
    }

    public int[][] getTIM ()
    {
        return m_TIM;
    }

    public Dimension getDimension ()
    {
        return m_Dimension;
    }

    public Dimension getTilesDimension ()
    {
        return m_TilesDimension;
    }

    public double getNWLon () {return NWO;}

    public double getNWLat () {return NWA;}

    public double getSWLon () {return SWO;}

    public double getSWLat () {return SWA;}

    public double getNELon () {return NEO;}

    public double getNELat () {return NEA;}

    public double getSELon () {return SEO;}

    public double getSELat () {return SEA;}

    public int getPNC() {return PNC;}

    public int getPNL() {return PNL;}

    public int getPCB () {return PCB;}

    public int getPVB () {return PVB;}
}
