package com.zalberio.midev.raster.core;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.raster.adrg.AdrgRasterHandler;
import com.zalberio.midev.raster.cadrg.CadrgRasterHandler;
import com.zalberio.midev.raster.cib.CibRasterHandler;
import com.zalberio.midev.raster.dted.DtedRasterHandler;
import com.zalberio.midev.raster.ecw.ECWRasterHandler;
import com.zalberio.midev.raster.jai.JaiRasterHandler;
import com.zalberio.midev.raster.migrid.MIGridRasterHandler;
import com.zalberio.midev.raster.mrr.MRRRasterHandler;
import com.zalberio.midev.raster.mrsid.MrSIDRasterHandler;
import com.zalberio.midev.raster.nitf.NitfRasterHandler;
import com.zalberio.midev.raster.nwgrid.NWGridRasterHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Opens a raster file through the handler registered for its extension.
 */
public final class RasterDatasetFactory
{
    /**
     * Keys are lower-cased file extensions. Every read and write locks on this map, because a
     * HashMap is not thread-safe.
     */
    private static final Map<String, IRasterHandler> HANDLERS = new HashMap<>();

    static {
        // Order matters. When two handlers claim the same extension, the one later in this list
        // wins, because register replaces earlier entries.
        List<IRasterHandler> handlers = Arrays.asList(new JaiRasterHandler(), new DtedRasterHandler(),
                new CadrgRasterHandler(), new CibRasterHandler(), new AdrgRasterHandler(), new NitfRasterHandler(),
                new MIGridRasterHandler(), new NWGridRasterHandler(), new ECWRasterHandler(), new MrSIDRasterHandler(), new MRRRasterHandler());
        for (IRasterHandler handler : handlers) {
            register(handler);
        }
    }

    private RasterDatasetFactory()
    {
    }

    /**
     * Registers a handler for each of its types, in place of any handler registered before for
     * them.
     */
    private static void register(IRasterHandler handler)
    {
        // The same lock as in getInstance, so a lookup never sees the map half-updated.
        synchronized (HANDLERS) {
            for (String type : handler.getTypes()) {
                HANDLERS.put(type.toLowerCase(Locale.ROOT), handler);
            }
        }
    }

    /**
     * Opens a raster file.
     *
     * @param coordSys the coordinate system of the raster
     * @param rasterRegistrationInfo the registration of the raster
     * @param file the raster file; its extension chooses the handler
     * @param encoding the character set of the raster's text
     * @return the data set
     * @throws IOException if the file can't be read
     * @throws RasterRuntimeException if no handler reads files of that extension
     */
    public static IRasterDataset getInstance(CoordSys coordSys, RasterRegistrationInfo rasterRegistrationInfo, File file,
            Charset encoding) throws IOException
    {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts, so "a.b.TIF" gives "tif". Locale.ROOT makes the
        // lower-casing the same on every default locale.
        String type = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        IRasterHandler handler;
        synchronized (HANDLERS) {
            handler = HANDLERS.get(type);
        }
        // An unknown extension is reported unchecked, not as an IOException, so callers must catch
        // it separately.
        if (handler == null) {
            throw new RasterRuntimeException("Unsupported raster type: " + file.getPath());
        }
        return handler.create(coordSys, rasterRegistrationInfo, file, encoding);
    }
}
