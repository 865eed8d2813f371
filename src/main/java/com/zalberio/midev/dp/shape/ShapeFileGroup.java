/*
 * Collects the files of one shapefile set: the required .shp file, plus the .dbf, .shx and .qix
 * files found by swapping its extension, any of which may be absent. It also hands out new readers
 * on these files through the channel provider. The constructor reads the .dbf and .shp headers
 * once, each over a channel closed right away, and shares them with every reader made later. The
 * .qix path is filled only by hasQIX() or generateQIX(), so newQIXFile() needs one of them to run
 * first.
 */
package com.zalberio.midev.dp.shape;

import com.zalberio.midev.dbf.DBFHeader;
import com.zalberio.midev.dbf.DBFReader;
import com.zalberio.midev.dp.index.quadtree.QuadTree;
import com.zalberio.midev.dp.qix.QIXFile;
import com.zalberio.midev.dp.qix.QIXFileBuilder;
import com.zalberio.midev.dp.shape.shp.ShapeHeader;
import com.zalberio.midev.dp.shape.shp.ShapeReader;
import com.zalberio.midev.dp.shape.shx.SHXReader;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.IOUtilities;
import com.zalberio.midev.io.IsModifiedFileHelper;
import com.zalberio.midev.io.channels.IFileChannel;
import com.zalberio.midev.io.channels.IFileChannelProvider;

import java.io.File;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ShapeFileGroup
{
    private static final Logger LOG = LoggerFactory.getLogger(ShapeFileGroup.class);

    private final IFileChannelProvider m_fileChannelProvider;

    private final File m_shapeFile;
    private final File m_dbfFile;
    private final File m_shxFile;
    /**
     * Not final because hasQIX() and generateQIX() set it later; it stays null until one of them
     * finds or writes an index.
     */
    private File m_qixFile;

    private final IsModifiedFileHelper m_isModifiedFileHelper;
    private final ShapeHeader m_shpHeader;
    private final DBFHeader m_dbfHeader;

    private final Charset m_charset;

    public ShapeFileGroup(File shapeFile, SpatialInfo spatialInfo, Charset charset,
            IFileChannelProvider fileChannelProvider)
    {
        m_charset = charset;
        m_fileChannelProvider = fileChannelProvider;
        m_shapeFile = FileUtilities.getRequiredActualFile(shapeFile);
        // getActualFile gives null when nothing is found. hasDBF(), hasSHX() and the
        // newDBFReader() and newSHXReader() checks depend on that null.
        m_dbfFile = FileUtilities.getActualFile(IOUtilities.replaceExtension(m_shapeFile, "dbf"));
        m_shxFile = FileUtilities.getActualFile(IOUtilities.replaceExtension(m_shapeFile, "shx"));

        if(m_dbfFile != null) {
            try (IFileChannel fileChannel = fileChannelProvider.get(m_dbfFile)) {
                m_dbfHeader = DBFHeader.read(fileChannel, charset);
            }
        } else {
            m_dbfHeader = null;
        }

        try (IFileChannel fileChannel = fileChannelProvider.get(m_shapeFile)) {
            m_shpHeader = ShapeHeader.read(fileChannel, spatialInfo);
        }

        // Only the .shp and .dbf files are tracked, so changes to .shx or .qix do not affect
        // isModified().
        m_isModifiedFileHelper = new IsModifiedFileHelper();
        m_isModifiedFileHelper.register(m_shapeFile);
        if (m_dbfFile != null) {
            m_isModifiedFileHelper.register(m_dbfFile);
        }
    }

    public Charset getCharset()
    {
        return m_charset;
    }

    public boolean hasDBF() {
        return m_dbfFile != null;
    }

    public boolean hasSHX() {
        return m_shxFile != null;
    }

    /**
     * Reuses the cached path while that file still exists, otherwise looks it up again, and then
     * treats an index older than the .shp file as absent. For example, a .shp modified at 2000 ms
     * and a .qix at 1500 ms gives false, yet m_qixFile still points at that file.
     */
    public boolean hasQIX()
    {
        boolean exists = m_qixFile != null;
        if (exists) {
            exists = m_qixFile.exists();
        }
        if (!exists) {
            m_qixFile = FileUtilities.getActualFile(IOUtilities.replaceExtension(m_shapeFile, "qix"));
            exists = m_qixFile != null;
        }
        if (exists) {
            exists = m_shapeFile.lastModified() <= m_qixFile.lastModified();
        }
        return exists;
    }

    public boolean isModified()
    {
        return m_isModifiedFileHelper.isModified();
    }

    public ShapeHeader getShapeHeader()
    {
        return m_shpHeader;
    }

    public DBFHeader getDBFHeader()
    {
        return m_dbfHeader;
    }

    /**
     * Each new*Reader call opens a fresh channel, and the caller closes the reader it receives.
     */
    public ShapeReader newShapeReader()
    {
        IFileChannel fileChannel = m_fileChannelProvider.get(m_shapeFile);
        return new ShapeReader(fileChannel, m_shpHeader);
    }

    public DBFReader newDBFReader()
    {
        if(m_dbfFile == null) {
            throw new IllegalStateException("Missing .dbf file.");
        }
        IFileChannel fileChannel = m_fileChannelProvider.get(m_dbfFile);
        return new DBFReader(fileChannel, m_dbfHeader, m_charset);
    }

    public SHXReader newSHXReader() {
        if(m_shxFile == null) {
            throw new IllegalStateException("Missing .shx file.");
        }
        IFileChannel fileChannel = m_fileChannelProvider.get(m_shxFile);
        return new SHXReader(fileChannel);
    }

    public QIXFile newQIXFile()
    {
        if(m_qixFile == null) {
            throw new IllegalStateException("Missing .qix file.");
        }
        IFileChannel fileChannel = m_fileChannelProvider.get(m_qixFile);
        return new QIXFile(fileChannel);
    }

    /**
     * The tree depth is sized from the .dbf record count. Without a .dbf file m_dbfHeader is null,
     * so the resulting NullPointerException is caught here like any other failure, logged, and
     * reported as false.
     */
    public boolean generateQIX()
    {
        try (ShapeReader shapeReader = newShapeReader()) {
            QuadTree<Integer> quadTree = QuadTreeUtilities.buildTree(shapeReader, m_dbfHeader.getRecordCount());
            // The path is set before the file is written, so if QIXFileBuilder.build throws,
            // m_qixFile still refers to the new .qix path.
            m_qixFile = IOUtilities.replaceExtension(m_shapeFile, "qix");
            QIXFileBuilder.build(m_qixFile, quadTree);
            return true;
        } catch (final Exception e) {
            LOG.warn("Error creating .qix file.", e);
            return false;
        }
    }
}
