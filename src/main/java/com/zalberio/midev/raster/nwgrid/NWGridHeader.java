/*
 * Builds the grid header (extent, column and row counts, inflection table and coordinate system)
 * from an open NWGrid. Inflections come from the grid's classification entries when it is
 * classified, or from its color points otherwise, and if reading either list throws, a fixed
 * blue/red/white ramp at 0, 250 and 500 is used instead. Each list entry becomes an Inflection
 * keyed by its integer value for byte and short cells, or by its double value for float cells.
 */
package com.zalberio.midev.raster.nwgrid;

import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.grid.core.GridHeader;
import com.zalberio.midev.grid.core.InflectionTable;
import com.zalberio.midev.style.Inflection;
import com.zalberio.midev.style.InflectionValue;

import java.awt.Color;
import java.util.List;

/**
 * GridHeader helper class for NWGrid objects. This is really a wrapper for an <code>NWGrid</code>.
 */
class NWGridHeader extends GridHeader {

    /**
     * Constructs a grid header from the given NWGrid object.
     * @param gridRaster the NWGrid object to get the header from.
     */
    public NWGridHeader(NWGrid gridRaster)
    {
        gridRaster.getDescription();
        m_boundingRect = gridRaster.getExtent();
        m_columns = gridRaster.getCols();
        m_rows = gridRaster.getRows();
        List inflectionVector = null;
        // Set only when reading the inflection list throws, so any read failure still gives a
        // usable three-stop table.
        boolean useDefaultInflections = false;
        try
        {
            if(gridRaster.isClassified())
            {
                inflectionVector = gridRaster.getGridColorClassifications();
            } else
            {
                inflectionVector = gridRaster.getGridColorPoints();
            }
        }
        catch(Exception _ex)
        {
            useDefaultInflections = true;
        }
        Inflection inflectionList[];
        if(useDefaultInflections)
        {
            // Fallback ramp; with it getNumberOfInflections returns 3 and float cells are colored
            // from 0 (blue) through 250 (red) to 500 (white).
            inflectionList = (new Inflection[] {
                new Inflection(new InflectionValue(0.0), Color.blue, null), new Inflection(new InflectionValue(250D), Color.red, null), new Inflection(new InflectionValue(500D), Color.white, null)
            });
        } else
        {
            // The array keeps the list's order and size; for a cell type that is not byte, short
            // or float, no branch below matches and that slot stays null.
            inflectionList = new Inflection[inflectionVector.size()];
            for(int i = 0; i < inflectionVector.size(); i++)
            {
                if(gridRaster.isCellTypeByte())
                {
                    // These casts are outside the try, so a list holding the other element type
                    // throws ClassCastException out of the constructor instead of falling back to
                    // defaults.
                    GridColorClassification entry = (GridColorClassification)inflectionVector.get(i);
                    inflectionList[i] = new Inflection(new InflectionValue(entry.getValue()), entry.getColor(), entry.getText());
                } else
                if(gridRaster.isCellTypeShort())
                {
                    GridColorClassification entry = (GridColorClassification)inflectionVector.get(i);
                    inflectionList[i] = new Inflection(new InflectionValue(entry.getValue()), entry.getColor(), entry.getText());
                } else
                if(gridRaster.isCellTypeFloat() || gridRaster.isCellTypeFloatAsShort())
                {
                    // Float grids give no names, so these inflections carry a null name.
                    GridColorPoint entry = (GridColorPoint)inflectionVector.get(i);
                    inflectionList[i] = new Inflection(new InflectionValue(entry.getValue()), entry.getColor(), null);
                }
            }

        }
        // Order matters downstream: the float coloring treats entry 0 as the lowest stop and the
        // last entry as the highest.
        m_inflectionTable = new InflectionTable(inflectionList);
        // The grid stores its coordinate system as a MapBasic description, which the default
        // factory converts.
        m_coordSys = CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic(gridRaster.getCoordSys());
    }

    /**
     * Gets the number of inflections in this grid header.
     *
     * @return the number of inflections.
     */
	public int getNumberOfInflections()
    {
        // Counts the entries actually built, so this is 3 whenever the default ramp was used.
        return getInflectionTable().size();
    }
    
}
