/*
 * Holds how a table is read as XY data: the x and y column names and the spatial info, which are
 * required and fixed once constructed, plus optional settings that stay null until set, namely a
 * default style, style attribute, envelope, default view and index column. XYCursor reads the x, y
 * and index column names and the spatial info from it to build point geometries.
 */
package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

/**
 * The meta-data required to interpret an <code>IDataSourceTable</code> as
 * an XY table.
 */
public final class XYInfo
{
    private final String m_xColumn;
    private final String m_yColumn;
    private final SpatialInfo m_spatialInfo;
    private IStyle m_defaultStyle;
    private String m_styleAttribute;
    private Envelope m_envelope;
    private Envelope m_defaultView;
    /**
     * Optional; when set, XYCursor leaves out the column whose name equals it exactly, and when
     * null no column is left out on its account.
     */
    private String m_indexColumn;

    /**
     * All three arguments are checked with ArgumentValidator before being stored, which is what
     * lets the getters below promise non-null; unlike the optional settings they have no setters.
     */
    public XYInfo(final String xColumn, final String yColumn, final SpatialInfo spatialInfo)
    {
        ArgumentValidator.assertNotNullReference("xColumn", xColumn);
        ArgumentValidator.assertNotNullReference("yColumn", yColumn);
        ArgumentValidator.assertNotNullReference("spatialInfo", spatialInfo);
        
        m_xColumn = xColumn;
        m_yColumn = yColumn;
        m_spatialInfo = spatialInfo;
    }

    /**
     * Returns the style to use by default for the table.
     * @return a IStyle, possibly null.
     */
    public IStyle getDefaultStyle()
    {
        return m_defaultStyle;
    }

    public void setDefaultStyle(final IStyle defaultStyle)
    {
        m_defaultStyle = defaultStyle;
    }

    public String getStyleAttribute()
    {
        return m_styleAttribute;
    }

    public void setStyleAttribute(String styleAttribute)
    {
        m_styleAttribute = styleAttribute;
    }

    public Envelope getEnvelope()
    {
        return m_envelope;
    }

    public void setEnvelope(final Envelope envelope)
    {
        m_envelope = envelope;
    }

    public Envelope getDefaultView()
    {
        return m_defaultView;
    }

    public void setDefaultView(final Envelope defaultView)
    {
        m_defaultView = defaultView;
    }

    public String getIndexColumn()
    {
        return m_indexColumn;
    }
    
    public void setIndexColumn(final String indexColumn)
    {
        m_indexColumn = indexColumn;
    }
    
    /** @return non-null */
    public String getXColumn()
    {
        return m_xColumn;
    }
    
    /** @return non-null */
    public String getYColumn()
    {
        return m_yColumn;
    }
    
    /** @return non-null */
    public SpatialInfo getSpatialInfo()
    {
        return m_spatialInfo;
    }
}
