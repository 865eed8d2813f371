/*
 * Holds the configuration of a chart map layer bound to a single table. Most properties (name, ID,
 * listeners, line style, alignment, chart height, opacity, legend settings, visibility) are
 * forwarded to a ChartLayerSupport. Chart width, the scale settings, the two axes and the plot are
 * kept in fields of this class. Each public constructor chains into the three-argument one, which
 * validates the table and builds the support object. getCopy goes through the private copy
 * constructor, which gives the new layer its own support, axes and plot via their getCopy methods,
 * and isModified lets a cache judge staleness from the table's state.
 */
package com.zalberio.midev.mapping.layers.linechart;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.FeatureLayer;
import com.zalberio.midev.mapping.LayerSupport;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.ChartLayerSupport;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.beans.VetoableChangeListener;
import java.util.Map;

public final class LineChartLayer implements ILineChartLayer, ICacheable
    {
    private static final Logger LOG = Logger.getInstance(FeatureLayer.class);

    /**
     * Being final, this is assigned only in the three-argument constructor and in the copy
     * constructor; every forwarded getter and setter reads or writes state held here.
     */
    private final ChartLayerSupport<String> m_layerSupport; // Composition - chart layer behaviour is delegated

    /**
     * Starts at 0.25 inch and is replaced only through setChartWidth, which refuses null.
     */
    private PaperLength m_chartWidth = new PaperLength(0.25, PaperUnit.INCH);

    private boolean m_useScale = true;
    /**
     * Stays 0 until setMapScale is called; it is stored and returned as given, with no check on
     * range.
     */
    private double m_refMapScale = 0;
    
    /**
     * The axes and plot start as fresh default objects, but their setters accept null, which is
     * why the copy constructor tests each one for null before calling getCopy.
     */
    private ChartAxis m_domainAxis = new ChartAxis();
    private ChartAxis m_rangeAxis = new ChartAxis();
    private ChartPlot m_plot = new ChartPlot();

    public LineChartLayer(final ITable table)
        {
        this(table, null);
        }

    public LineChartLayer(final ITable table, final String layerID)
        {
        this(table, layerID, null);
        }
    
    public LineChartLayer(final ITable table, final String layerID, final String spatialExpression)
        {
        // Only the table is required; layerID and spatialExpression may both be null.
        ArgumentValidator.assertNotNullReference("table", table);
        
        String id = layerID;

        // A null ID is replaced by one that LayerSupport generates with the prefix
        // "LineChartLayer_"; a supplied ID is passed on unchanged.
        if (id == null)
            {
            id = LayerSupport.createID("LineChartLayer_");
            }
        
        // The support receives this layer, the ID, the table and the spatial expression, which
        // later come back from getLayerId, getTable and getReferenceGeometryExpression.
        m_layerSupport = new ChartLayerSupport<String>(LOG, this, id, table, spatialExpression);
        }

    private LineChartLayer(final LineChartLayer toCopy)
        {
        // The copy gets its own support object from getCopy rather than sharing the original's, so
        // setters forwarded on the copy act on that separate object.
        m_layerSupport = toCopy.m_layerSupport.getCopy();

        m_domainAxis = (toCopy.m_domainAxis == null) ? null : toCopy.m_domainAxis.getCopy();
        m_rangeAxis = (toCopy.m_rangeAxis == null) ? null : toCopy.m_rangeAxis.getCopy();
        m_plot = (toCopy.m_plot == null) ? null : toCopy.m_plot.getCopy();

        // Unlike the axes and plot, the width is assigned by reference, so both layers hold the
        // same PaperLength; setChartWidth replaces the reference instead of changing the object,
        // so a later call on one layer does not change the other's field.
        m_chartWidth = toCopy.m_chartWidth;
        
        m_useScale = toCopy.m_useScale;
        m_refMapScale = toCopy.m_refMapScale;
        
        }


    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getCopy()
     */
    public ILineChartLayer getCopy()
        {
        return new LineChartLayer(this);
        }
    
    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getDescription()
     */
    public String getDescription()
        {
        // The description is stored as the support's name, and setDescription writes that same
        // property.
        return m_layerSupport.getName();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#setDescription(java.lang.String)
     */
    public void setDescription(final String name)
        {
        m_layerSupport.setName(name);
        }
    
    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getLayerId()
     */
    public String getLayerId()
        {
        return m_layerSupport.getId();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#setLayerId(java.lang.String)
     */
    public void setLayerId(final String layerId)
        {
        this.m_layerSupport.setId(layerId);
        }

    public HorizontalAlignment getHorizontalAlignment()
        {
        // This can be null; MappingUtilities.getHorizontalAlignment substitutes CENTER, and its
        // vertical counterpart substitutes MIDDLE.
        return m_layerSupport.getHorizontalAlignment();
        }

    public VerticalAlignment getVerticalAlignment()
        {
        return m_layerSupport.getVerticalAlignment();
        }
    
    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#addVetoableChangeListener(java.beans.VetoableChangeListener)
     */
    public void addVetoableChangeListener(final VetoableChangeListener listener)
        {
        this.m_layerSupport.addVetoableChangeListener(listener);
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#removeVetoableChangeListener(java.beans.VetoableChangeListener)
     */
    public void removeVetoableChangeListener(final VetoableChangeListener listener)
        {
        this.m_layerSupport.removeVetoableChangeListener(listener);
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getLineStyle()
     */
    public IStyle getLineStyle()
        {
        // The line style is kept as the support's border style, and setLineStyle writes the same
        // property.
        return m_layerSupport.getBorderStyle();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#setLineStyle(com.zalberio.midev.style.IStyle)
     */
    public void setLineStyle(final IStyle style)
        {
        m_layerSupport.setBorderStyle(style);        
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getTable()
     */
    public ITable getTable()
        {
        return this.m_layerSupport.getTable();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getReferenceGeometryExpression()
     */
    public String getReferenceGeometryExpression()
        {
        // Returns the spatial expression given to the constructor, which may be null.
        return this.m_layerSupport.getSpatialExpression();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getCategoryList()
     */
    public CategoryList getCategoryList()
        {
        return this.m_layerSupport.getCategoryList();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getChartWidth()
     */
    public PaperLength getChartWidth()
        {
        return this.m_chartWidth;
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#setChartWidth(com.zalberio.midev.unit.PaperLength)
     */
    public void setChartWidth(final PaperLength width)
        {
        ArgumentValidator.assertNotNullReference("width", width);
        // Only the numeric value is checked, against a strict minimum of 0.0; the unit plays no
        // part, so 0.1 centimetre and 0.1 inch are treated alike.
        ArgumentValidator.assertNotOutOfRangeStrictMinimum("width", width.getValue(), 0.0);

        // The caller's instance itself is kept, so the getter returns that same object.
        this.m_chartWidth = width;
        }
    
    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#getVisibilityConstraints()
     */
    public VisibilityConstraintList getVisibilityConstraints()
        {
        return this.m_layerSupport.getVisibilityConstraints();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#isRenderable()
     */
    public boolean isRenderable()
        {
        return this.m_layerSupport.isRenderable();
        }

    /* (non-Javadoc)
     * @see com.zalberio.midev.mapping.layers.linechart.ILineChartLayer#setRenderable(boolean)
     */
    public void setRenderable(final boolean isRenderable)
        {
        this.m_layerSupport.setRenderable(isRenderable);
        }
    
    public PaperLength getChartHeight()
        {
        // The height is held by the support as its chart size, while the width lives in this
        // class; setChartHeight performs no checks here and leaves any validation to the support.
        return this.m_layerSupport.getChartSize();
        }

    public void setChartHeight(final PaperLength height) 
        {
        this.m_layerSupport.setChartSize(height);
        }

    public Number getOpacity()
        {
        return m_layerSupport.getOpacity();
        }

    public void setOpacity(final Number opacity)
        {
        m_layerSupport.setOpacity(opacity);
        }
    
    public boolean isUseScale()
        {
        return m_useScale;
        }

    public void setUseScale(final boolean m_useScale)
        {
        // The parameter shadows the field, so the this. prefix is what makes the assignment reach
        // the field.
        this.m_useScale = m_useScale;
        }
    
    /** 
     * @see com.zalberio.midev.cache.ICacheable#isModified()
     */
    public boolean isModified()
        {
        // The table comes from the support, which received it from the constructor, where a null
        // table was rejected.
        final ITable table = m_layerSupport.getTable();

        // A closed table always counts as modified. An open table is reported modified only if it
        // also implements ICacheable and its isModified returns true. For example, an open table
        // that is not ICacheable yields false, so the cached layer stays valid.
        return (table.isClosed()) || ((table instanceof ICacheable) ? table.isModified() : false);
        }

    public Map<String, LegendRowOverride> getLegendRowOverride()
        {
        return m_layerSupport.getLegendRowOverride();
        }

    public String getGeometryColumn()
        {
        return m_layerSupport.getGeometryColumn();
        }

    public void setMapScale(double mapScale)
        {
        // No range check is applied here, so zero or a negative scale is stored as given.
        m_refMapScale = mapScale;
        }

    public double getMapScale()
        {
        return m_refMapScale;
        }

    public ChartAxis getDomainAxis()
        {
        return m_domainAxis;
        }

    public ChartAxis getRangeAxis()
        {
        return m_rangeAxis;
        }

    public void setDomainAxis(final ChartAxis axis)
        {
        m_domainAxis = axis;
        }

    public void setRangeAxis(final ChartAxis axis)
        {
        m_rangeAxis = axis;
        }

    public ChartPlot getPlot()
        {
        return m_plot;
        }

    public void setPlot(final ChartPlot plot)
        {
        m_plot = plot;
        }

    public void setHorizontalAlignment(final HorizontalAlignment alignment)
        {
        m_layerSupport.setHorizontalAlignment(alignment);
        }

    public void setVerticalAlignment(final VerticalAlignment alignment)
        {
        m_layerSupport.setVerticalAlignment(alignment);
        }

    public LegendRowOrder getLegendRowOrder()
        {
        return m_layerSupport.getLegendRowOrder();
        }

    public void setLegendRowOrder(final LegendRowOrder legendRowOrder)
        {
        m_layerSupport.setLegendRowOrder(legendRowOrder);
        }

    public String getRefId()
        {
        return m_layerSupport.getRefId();
        }

    public void setRefId(final String refId)
        {
        m_layerSupport.setRefId(refId);
        }

    } /* class LineChartLayer */
