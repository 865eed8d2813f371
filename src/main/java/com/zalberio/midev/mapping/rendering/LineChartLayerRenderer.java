package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.mapping.layers.linechart.DataPoint;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.layers.linechart.MappingUtilities;
import com.zalberio.midev.mapping.rendering.jfreechart.JFreeChartUtilities;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.AxisSpace;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;

/**
 * Renders a line chart layer. 
 * This graduation scaling is always set to constant.
 */
public final class LineChartLayerRenderer 
implements ILineChartLayerRenderer
{		
	/**
	 * the drawing context
	 */
	private final IMapCanvas m_mapCanvas;
	
	/**
	 * Constructor 
	 * @param mapCanvas the map canvas
	 */
	public LineChartLayerRenderer(final IMapCanvas mapCanvas)
	{
		ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
		m_mapCanvas = mapCanvas;		
	}
	
	/**
	 * Renders this layer.
	 * @param layer the layer.
	 */
	public void render(final ILineChartLayer layer)
	{				
		final ITable table = layer.getTable();				
		final String spatialExpression = layer.getReferenceGeometryExpression();
		
		// search expression
		final StringBuilder attrList = new StringBuilder();			
		// Each category expression becomes one selected column, in list order, with the spatial
		// expression appended last; column i therefore holds category i and column size holds the
		// geometry.
		final CategoryList categoryList = layer.getCategoryList();
		for (Category category : categoryList)
		{
			attrList.append(category.getExpression());
			attrList.append(',');
		}	
		attrList.append(spatialExpression);			
		
		// The search is limited to the current view, so only features inside it are read.
		ISearch search = RendererUtilities.createSearch(attrList.toString(), spatialExpression, m_mapCanvas.getMapView().getView());
		
		// The cursor is disposed in the finally block even when drawing throws.
		final ICursor cursor = table.search(search, null);
		try
		{
			render(cursor, layer, categoryList);
		}
		finally
		{
			cursor.dispose();			
		}
	}	

    /**
     * Draws a line chart for each feature of the cursor.
     * 
     * @param cursor the features
     * @param lyr a line chart descriptor
     * @param categoryList set of lines
     */
	private void  render(final ICursor cursor, final ILineChartLayer lyr, final CategoryList categoryList)
    {
		// Chart sizes are converted to pixels at the canvas DPI and then multiplied by the
		// map-scale factor, so one factor scales both width and height.
		double chartHeight =  CanvasSupport.convertToPixels(lyr.getChartHeight(), m_mapCanvas.getDPI());	
	    double chartWidth =   CanvasSupport.convertToPixels(lyr.getChartWidth(), m_mapCanvas.getDPI());
		double sizeScalefactor = RendererUtilities.getSizeScaleFactor(lyr.isUseScale(), //if true, cause sizing is done based on the setMapScale.
				lyr.getMapScale(), m_mapCanvas.getMapView().getScale());
		
		
		chartHeight = chartHeight * sizeScalefactor ;
		chartWidth = chartWidth * sizeScalefactor ;
		
		// The number of categories is also the index of the geometry column in the cursor and in
		// each feature.
		final int size = categoryList.size();
		final double[] values = new double[size];
		final CategoryPlot plot = JFreeChartUtilities.createCategoryPlot(null,//title
				lyr, m_mapCanvas);
		
		// This cast relies on the column at index size being the geometry, as built by the search
		// above.
		final SpatialInfo spatialInfo = ((IGeometryAttributeDefinition)cursor.getAttributeDefinitions().get(size)).getSpatialInfo();
		final IDirectPositionMutator mutator = m_mapCanvas.createDirectPositionMutator(spatialInfo);		
        
		// A single dataset is reused across features, and addValue replaces the value for the same
		// row and column keys, so each feature overwrites the previous feature's values.
		final DefaultCategoryDataset lineDataset = new DefaultCategoryDataset();
		
		// render each feature 
		while (cursor.hasNext())
		{
			IFeature feature = cursor.next();
			// Features with a null geometry are skipped and draw no chart.
			if (!feature.isNull(size)) //position
			{
				plot.setDataset(lineDataset);				
				IFeatureGeometry featureGeometry = feature.getFeatureGeometry(size);
								
				for (int i = 0; i < size; ++i)
				{
					// A null category value is plotted as 0.
					final double value = feature.isNull(i) 
							? 0. 
							: feature.getDouble(i);
					
					values[i] = value;
					// The category description is used as the column key when present, otherwise
					// the expression; two categories with the same key share one column.
					String cKey = lyr.getCategoryList().get(i).getDescription() != null 
					?lyr.getCategoryList().get(i).getDescription() 
							: lyr.getCategoryList().get(i).getExpression();
					lineDataset.addValue(value, lyr.getLayerId(), cKey);
				}

				// The representative point is transformed in place into canvas coordinates before
				// offsets are applied.
				final DirectPosition anchorPoint = featureGeometry.getRepresentativePoint();	
				mutator.transform(anchorPoint, anchorPoint);
		         
				//calculate the bounding rectangle, based on the alignments.
				double offsetx;
				HorizontalAlignment ha = MappingUtilities.getHorizontalAlignment(lyr);
				switch(ha)
				{
				case RIGHT:  //so should extend left of the point
					// A width of 100 gives offsetx -100, so the chart ends at the anchor point.
					offsetx = -chartWidth;
					break;
				case LEFT:
					offsetx = 0;
					break;
				case CENTER:
					offsetx = -chartWidth/2;
					break;
				default:
					throw new UnsupportedOperationException("Unknown HorizontalAlignment: " + ha);
				}				
				
				double offsety;
				VerticalAlignment va = MappingUtilities.getVerticalAlignment(lyr);
				switch(va)
				{
				case BASELINE:
					offsety = -chartHeight/2;  //TODO: Figure out what this is!
					break;
				case CAPLINE:
					offsety = 0;  //TODO: Figure out what this is!
					break;
				case MIDDLE:
					offsety = -chartHeight/2;
					break;
				case BOTTOM: //so should extend above the point
					// Screen y grows downward, so a negative offset places the chart above the
					// anchor point.
					offsety = -chartHeight;
					break;
				case TOP:    //so should extend below the point
					offsety = 0;
					break;
				default:
					throw new UnsupportedOperationException("Unknown VerticalAlignment: " + va);
				}				
								
		        // The chart rectangle starts at the anchor point shifted by the alignment offsets
		        // and has the scaled chart size.
		        final Rectangle2D chartArea = new Rectangle2D.Double(anchorPoint.getX() + offsetx,
		        		anchorPoint.getY() + offsety, chartWidth, chartHeight);		        
		        	
		        plot.draw(m_mapCanvas.getGraphics2D(), 
		        		chartArea, 
		        		null,  //point,
		        		null, 
		        		null);
		        
		        //draw the datapoints on top, of the JFreeChart.
		        
				double refVal =   chartHeight > chartWidth ? chartHeight : chartWidth;
		        double scaleFactor = RendererUtilities.calculateGraduationScaleFactor(GraduationMethod.CONSTANT, 
						refVal, 
						250
						);
		        // Data points are drawn after the plot, so they appear on top of the chart.
		        drawDataPoint(plot, chartArea, lyr, values, scaleFactor);			        		        
			}			
		}
	}   
	
	/**
	 * Draws any data points for the given chart.
	 * This should probably be refactored into the JFreeChartUtilities?
	 * @param plot the bar chart CategoryPlot
	 * @param dataArea the data area.
	 * @param lyr the chart descriptor.
	 * @param values the values
	 * @param sizeScaleFactor the scale factor for the data point size
	 */
	private void drawDataPoint(final CategoryPlot plot, final Rectangle2D dataArea, final ILineChartLayer lyr, final double[] values, final double sizeScaleFactor)
	{						
		int count = plot.getDatasetCount();      
	
	    RectangleInsets insets = plot.getInsets();
	    // trim changes dataArea in place, which is the chartArea of the caller; the axis area
	    // below is derived from the trimmed rectangle.
	    insets.trim(dataArea);
	    
	    // The axis space is computed here in the same way as the plot layout, so the point
	    // positions match the plotted lines.
	    AxisSpace space = calculateAxisSpace(plot, m_mapCanvas.getGraphics2D(), dataArea);
	    Rectangle2D dataAreaAxis = space.shrink(dataArea, null);
	    plot.getAxisOffset().trim(dataAreaAxis);
	
	    for (int index = 0; index < count; index++) 
	    {
	    	CategoryDataset currentDataset = plot.getDataset(index);
	    	int columnCount = currentDataset.getColumnCount();
	    	int rowCount = currentDataset.getRowCount();                         

	    	CategoryAxis domainAxis = plot.getDomainAxisForDataset(index);
	    	ValueAxis rangeAxis = plot.getRangeAxisForDataset(index);
	                                                                                    
	    	for (int cIndex = 0; cIndex < columnCount; cIndex++) 
	    	{           
	          //we need to check if there's a data point for this category. 
	    	  DataPoint dp = lyr.getCategoryList().get(cIndex).getDataPoint();
	    	  
	    	  if (dp!= null)
	    	  {
	    		  //TODO: Support Font, DataPointJustification?
	    		  if (dp.isVisible() && dp.getDataPointStyle() != null) 
	    		  {                                                           
		           // Every row is drawn at the same position, because the y value comes from
		           // values[cIndex] and not from the row.
		           for (int rIndex = 0 + 0; rIndex < rowCount; rIndex++) 
		            {   
		          
		            	double xx1 = domainAxis.getCategoryMiddle(cIndex, columnCount, 
		            			dataAreaAxis, plot.getDomainAxisEdge());
		                     
		            	// The values come from the last feature processed, which is the one just
		            	// drawn.
		            	Number v = values[cIndex];
		                double vv1 = v.doubleValue();
		                double yy1 = rangeAxis.valueToJava2D(vv1, 
		            			dataAreaAxis, plot.getRangeAxisEdge());
		                
		            	Graphics2DWithDPI g2dx = new Graphics2DWithDPI(m_mapCanvas.getGraphics2D(), m_mapCanvas.getDPI());
		                
		                PointStyleDraw st = new PointStyleDraw(g2dx, 
		                		CanvasSupport.getPointStyle(dp.getDataPointStyle()));
		                // A positive scale factor draws a scaled point through the DPI-aware
		                // wrapper; otherwise the point is drawn unscaled on the raw canvas
		                // graphics.
		                if (sizeScaleFactor > 0.0)
		                {
		                	st.draw(g2dx, xx1, yy1, sizeScaleFactor);
		                }
		                else
		                {
		                	st.draw(m_mapCanvas.getGraphics2D(), xx1, yy1);
		                }
		               }
	    		 
		            }
	    	  
	    	  }
	        }
	        
	    }
	}
	   
    /**
     * Checks the draw options and calculates the space used in the chart
     * for drawing axes.
     * 
     * @param plot the plot
     * @param g2 the graphics device.
     * @param plotArea the area used to draw the plot.
     * @return the allocated space in the chart to draw the axes.
     */
    private static AxisSpace calculateAxisSpace(final CategoryPlot plot, final Graphics2D g2, final Rectangle2D plotArea) 
    {              
        // The range axis space is reserved first and the domain axis space is added to the same
        // object.
        AxisSpace space = new AxisSpace();
        space = calculateRangeAxisSpace(plot, g2, plotArea, space);
        space = calculateDomainAxisSpace(plot, g2, plotArea, space);
        return space;
    }

    /**
     * Calculates the space required by the range axis.  This is a vertical axis.
     * 
     * @param plot the plot
     * @param g2 the graphics device.
     * @param plotArea the area used to draw the plot.
     * @param space the existing axis space.
     * @return the new axis space.
     */
    private static AxisSpace calculateRangeAxisSpace(final CategoryPlot plot, final Graphics2D g2,
            				final Rectangle2D plotArea, AxisSpace space) {
        if (space == null) {
            space = new AxisSpace();
        }
        
        // A fixed range axis space replaces the per-axis reservation; the edges used depend on the
        // plot orientation.
        if (plot.getFixedRangeAxisSpace() != null) 
        {
            if (plot.getOrientation() == PlotOrientation.HORIZONTAL) 
            {
                space.ensureAtLeast(plot.getFixedRangeAxisSpace().getTop(), RectangleEdge.TOP);
                space.ensureAtLeast(plot.getFixedRangeAxisSpace().getBottom(), RectangleEdge.BOTTOM);
            }
            else if (plot.getOrientation() == PlotOrientation.VERTICAL) 
            {
                space.ensureAtLeast(plot.getFixedRangeAxisSpace().getLeft(), RectangleEdge.LEFT);
                space.ensureAtLeast(plot.getFixedRangeAxisSpace().getRight(), RectangleEdge.RIGHT);
            } 
        } 
        else
        {
            for (int i = 0; i < plot.getRangeAxisCount(); i++) 
            {
                Axis yAxis = plot.getRangeAxis(i);
                if (yAxis != null) 
                {
                    RectangleEdge edge = plot.getRangeAxisEdge(i);
                    space = yAxis.reserveSpace(g2, plot, plotArea, edge, space);
                }
            }
        }

        return space;
    }

    /**
     * Calculates the space required by the domain axis.  This is a horizontal axis.
     * 
     * @param plot the plot
     * @param g2 the graphics device.
     * @param plotArea the area used to draw the plot.
     * @param space the existing axis space.
     * @return the new axis space.
     */
    private static AxisSpace calculateDomainAxisSpace(final CategoryPlot plot, final Graphics2D g2,
    		final Rectangle2D plotArea, AxisSpace space) {

        if (space == null) {
            space = new AxisSpace();
        }

        // reserve some space for the domain axis...
        if (plot.getFixedDomainAxisSpace() != null) 
        {
            if (plot.getOrientation() == PlotOrientation.HORIZONTAL) 
            {
                space.ensureAtLeast(plot.getFixedDomainAxisSpace().getLeft(), 
                        RectangleEdge.LEFT);
                space.ensureAtLeast(plot.getFixedDomainAxisSpace().getRight(), 
                        RectangleEdge.RIGHT);
            }
            else if (plot.getOrientation() == PlotOrientation.VERTICAL) 
            {

                space.ensureAtLeast(plot.getFixedDomainAxisSpace().getTop(), 
                        RectangleEdge.TOP);
                space.ensureAtLeast(plot.getFixedDomainAxisSpace().getBottom(), 
                        RectangleEdge.BOTTOM);
            }
        }
        else 
        {
            RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(
                    plot.getDomainAxisLocation(), plot.getOrientation());
            // The shared domain axis reserves its space before the space of each individual domain
            // axis.
            if (plot.getDrawSharedDomainAxis()) 
            {
                space = plot.getDomainAxis().reserveSpace(g2, plot, plotArea, 
                        domainEdge, space);
            }
            for (int i = 0; i < plot.getDomainAxisCount(); i++) 
            {
                Axis xAxis = plot.getDomainAxis(i);
                if (xAxis != null) 
                {
                    RectangleEdge edge = plot.getDomainAxisEdge(i);
                    space = xAxis.reserveSpace(g2, plot, plotArea, edge, space);
                }
            }
        }

        return space;

    }

    
}
