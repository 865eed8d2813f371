/*
 * Draws one pie chart per feature of a pie layer onto the map canvas. The public render returns
 * early when the category list is not fillable or the pixel diameter is zero. Otherwise it works
 * out the start angle and the arc-centre alignment factors, then opens a cursor over the features
 * in the current map view. The private render walks that cursor, builds a dataset from each
 * feature's category values, and draws a single PiePlot from createPiePlot into a square placed
 * around the feature's transformed representative point.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.mapping.layers.pie.IPieLayer;
import com.zalberio.midev.mapping.layers.pie.PieChartType;
import com.zalberio.midev.mapping.rendering.jfreechart.HalfPiePlot3D;
import com.zalberio.midev.mapping.rendering.jfreechart.IPiePlot;
import com.zalberio.midev.mapping.rendering.jfreechart.JFreeChartUtilities;
import com.zalberio.midev.mapping.rendering.jfreechart.MIPiePlot;
import com.zalberio.midev.mapping.rendering.jfreechart.MIPiePlot3D;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.mapping.thematics.Category;
import com.zalberio.midev.mapping.thematics.CategoryList;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

/**
 * Renders a {@link com.zalberio.midev.mapping.layers.pie.IPieLayer}.
 * The JFreeChart based implementation of the IPieLayerRenderer interface.
 * This implementation renders the spatial table to a specified IMapCanvas.
 *
 * @see IPieLayerRenderer
 */
public final class PieLayerRenderer implements IPieLayerRenderer {
	
	/**
	 * Canvas that supplies the DPI, map view, graphics, and the position mutator used for every
	 * pie. It is set once in the constructor and never null.
	 */
	private final IMapCanvas m_mapCanvas;

	/**
	 * Creates a PieLayerRenderer with the specified MapCanvas.
	 * @param mapCanvas the MapCanvas to render to.
	 */
	public PieLayerRenderer(final IMapCanvas mapCanvas) {
		ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
        m_mapCanvas = mapCanvas;
	}	
		

	
    /**
     * Render the given pieLayer. 
     * @param pieLayer the pie layer to render.
     */		
	@Override
	public void render(final IPieLayer pieLayer) {		
		ArgumentValidator.assertNotNullReference("pieLayer", pieLayer);
		
		final String spatialExpression = pieLayer.getReferenceGeometryExpression();
		final CategoryList categoryList = pieLayer.getCategoryList();

        if (!RendererUtilities.isFillable(categoryList)) {
			return;
		}
		
		// The layer's paper-unit diameter converted to pixels at the canvas DPI.
		final double diameter = pieLayer.getDiameter().getValue(PaperUnit.PIXEL, Integer.valueOf(m_mapCanvas.getDPI()));
		
		if (diameter == 0) { //short circuit out if diameter is 0
			return;
		}

        final PieChartType pieType = pieLayer.getChartType();
        double angleOffset = pieLayer.getStartAngle();
        // For half pies the layer's start angle is ignored and replaced by a rotation derived from
        // the alignment.
        if (pieType == PieChartType.HALF) {
            angleOffset = RendererUtilities.getRotationDegreeForHalfPie(pieLayer.getHorizontalAlignment(), pieLayer.getVerticalAlignment());
        }

		final HorizontalAlignment horizontalAlignment = pieLayer.getHorizontalAlignment();
		final VerticalAlignment verticalAlignment = pieLayer.getVerticalAlignment();
        final double horizontalAdjustmentFactorForArcCenter = RendererUtilities.getArcCenterHorizontaAdjustmentFactor(horizontalAlignment, pieType);
        final double verticalAdjustmentFactorForArcCenter = RendererUtilities.getArcCenterVerticalAdjustmentFactor(verticalAlignment, pieType, horizontalAlignment);

		final ITable table = pieLayer.getTable();

        // Builds the selected columns: the category expressions in order, then the geometry
        // expression. For categories A and B with geometry G this gives "A,B,G", so feature
        // columns 0 to size-1 hold the values and column size holds the geometry.
        final StringBuffer attrList = new StringBuffer();
		for (Object o : categoryList) {
			Category category = (Category) o;
			attrList.append(category.getExpression());
            attrList.append(',');
        }
        attrList.append(spatialExpression);

        ISearch search = RendererUtilities.createSearch(attrList.toString(), spatialExpression, m_mapCanvas.getMapView().getView());
		final ICursor cursor = table.search(search, null);

		try {
			render(
				cursor,
				pieLayer,
				horizontalAdjustmentFactorForArcCenter,
				verticalAdjustmentFactorForArcCenter,
				diameter, 
				angleOffset
			);
		} finally {
			// Disposing in finally releases the cursor even when drawing throws.
			cursor.dispose();
		}
	}
	
	private void render(
		final ICursor cursor, 
		IPieLayer pieLayer, 
		final double horizontalAdjustmentFactorForArcCenter,
		final double verticalAdjustmentFactorForArcCenter,
		final double diameter, 
		final double angleOffset
	) {
		// A graduated layer without a positive sum for diameter gets the maximum sum of positive
		// values. It is set on the object returned by getCopy, and the local variable now refers
		// to that object.
		if( sumForDiameterShouldBeCalculated(pieLayer) ) {
            pieLayer = pieLayer.getCopy();
            pieLayer.setSumForDiameter(RendererUtilities.calculateMaximumSumOfPositiveValues(pieLayer));
		}

		final boolean isGraduated = pieLayer.isGraduated();
		final CategoryList categoryList = pieLayer.getCategoryList();
        final int size = categoryList.size();
		final GraduationMethod graduationMethod = pieLayer.getGraduationMethod();
		// One plot is configured per layer and reused for every feature; only its dataset changes.
		// The chart area passed here is null.
		final PiePlot piePlot = createPiePlot(
			categoryList,
			null,
			pieLayer,
			m_mapCanvas.getDPI(),
			angleOffset
		);

		boolean initSectionPaintMap = false;
        // Created from the first drawn feature's spatial info and then reused for all later
        // features.
        IDirectPositionMutator mutator = null;
        final AttributeDefinitionCollection adc = cursor.getAttributeDefinitions();
		final double sizeScalefactor = RendererUtilities.getSizeScaleFactor(
			pieLayer.isUseScale(), 
			pieLayer.getMapScale(), 
			m_mapCanvas.getMapView().getScale()
		);
		while (cursor.hasNext()) {
			final IFeature feature = cursor.next();
			// Features whose geometry column is null are skipped.
			if (feature.isNull(size)) {
				continue;
			}  
            final DefaultPieDataset pieDataset = new DefaultPieDataset();
            double sum = 0.0;
			for (int j = 0; j < size; j++) {
				// Null values count as 0, and negative values enter the dataset but not the sum.
				// For values 3, -1 and null the dataset holds 3, -1 and 0, and the sum is 3.
				final double value = feature.isNull(j) ? 0.0 : feature.getDouble(j);
				if (value > 0) {
					sum += value;
				}
				pieDataset.setValue(adc.get(j).getName(), value);
			}
			// A feature with no positive value, for example all zeros, draws nothing.
			if (sum <= 0) {
				continue;
			}
			piePlot.setDataset(pieDataset);
			// The section paint map is initialised once, after the first dataset has been
			// assigned.
			if (!initSectionPaintMap) {
                ((IPiePlot)piePlot).initSectionPaintMap();
                initSectionPaintMap = true;
			}			
			final IFeatureGeometry geometry = feature.getFeatureGeometry(size);			
            if(null == mutator) {
                mutator = m_mapCanvas.createDirectPositionMutator(geometry.getSpatialInfo());
            }
			
			DirectPosition arcCenter = geometry.getRepresentativePoint();
			// For example, a 40-pixel diameter with a size scale factor of 1.5 gives a radius of
			// 30.
			double radius = 0.5 * diameter * sizeScalefactor;
			
			// Graduation scales the radius by comparing this feature's positive sum with the
			// layer's sum for diameter.
			if (isGraduated) {
				radius *= RendererUtilities.calculateGraduationScaleFactor(
					graduationMethod,
					sum,
					pieLayer.getSumForDiameter()
				);				
			}  

			// Skips pies whose pixel diameter does not exceed the number of categories. With 3
			// categories and a radius of 1.5, 3 <= 3, so the pie is skipped.
			if (radius * 2 <= size) {
				continue;
			}
			
			// Transforms in place into canvas pixel coordinates. This happens only after the skip
			// checks, so skipped features are never transformed.
			mutator.transform(arcCenter, arcCenter);			

			// Shifts the centre by the radius times the alignment factor. A factor of 0.5 with a
			// radius of 30 moves it 15 pixels.
			final double centerX = arcCenter.getX() + radius * horizontalAdjustmentFactorForArcCenter;
			final double centerY = arcCenter.getY() + radius * verticalAdjustmentFactorForArcCenter;
            // A square with side 2r centred on the shifted point; the plot draws the pie inside
            // it.
            final Rectangle2D chartArea = new Rectangle2D.Double(
					centerX - radius,
					centerY - radius,
					radius * 2,
					radius * 2
				);
			
			final Graphics2D g2d = m_mapCanvas.getGraphics2D();
			final Point2D anchor = new Point2D.Double(centerX, centerY);
			piePlot.draw(g2d, chartArea, anchor, null, null);
		}
	}	
    
    /**
     * True only for a graduated layer whose sum for diameter is zero or negative.
     */
    private boolean sumForDiameterShouldBeCalculated(IPieLayer pieLayer) {
        if (pieLayer.getSumForDiameter() > 0.0) {
            return false;            
        }

        return pieLayer.isGraduated();
    }	

    private PiePlot createPiePlot(
		final CategoryList categoryList, 
		final Rectangle2D chartArea,
		final IPieLayer layer,
		final int dpi,		
		double angleOffset	
	) {
		PiePlot piePlot;
        // Effect type is checked first, then chart type for 3D. Any unlisted value throws
        // UnsupportedOperationException.
        switch (layer.getChartEffectType()) {
	        case AS3D:
	            switch (layer.getChartType()) {
	                case FULL:       
	                    piePlot = new MIPiePlot3D();
	                    break;
                    case HALF:
                        piePlot = new HalfPiePlot3D();
                        break;
	                default:
	                    throw new UnsupportedOperationException("Unknown Chart Type: " + layer.getChartType());
	            }
	            ((MIPiePlot3D) piePlot).setDepthFactor(layer.getDepthFactor());
	            break;
	
	        case FLAT:
	            piePlot = new MIPiePlot();
	            break;
	
	        default:
	            throw new UnsupportedOperationException("Chart Effect Type: "    + layer.getChartEffectType().name());
        }
		
		// Zero insets, gap and link margin let the pie fill the chart area. The following settings
		// remove the shadow, background, outline and labels.
		piePlot.setInsets(RectangleInsets.ZERO_INSETS); 
		piePlot.setInteriorGap(0.0D);
		piePlot.setLabelLinkMargin(0.0D);		
		piePlot.setShadowPaint(null);
		
		piePlot.setStartAngle(angleOffset);		
        piePlot.setBackgroundAlpha(0.00f);
		piePlot.setOutlineVisible(false);     
        piePlot.setLabelGenerator(null);
        // Layer opacity becomes the plot's foreground alpha.
        piePlot.setForegroundAlpha(layer.getOpacity().floatValue());

        switch (layer.getWedgeRenderDirection()) {
            case CLOCKWISE:
            	piePlot.setDirection(Rotation.CLOCKWISE);
                break;
            case COUNTER_CLOCKWISE:
            	piePlot.setDirection(Rotation.ANTICLOCKWISE);
                break;

            default:
                throw new UnsupportedOperationException("Unknown WedgeRenderDirection: " + layer.getWedgeRenderDirection());
        }

        DrawingSupplier drawingSupplier;
		// Without a border style, the drawing supplier gets a null line style.
		if (layer.getBorderStyle() == null) {
			drawingSupplier = JFreeChartUtilities.createDrawingSupplier(null, categoryList, chartArea, dpi);
		} else {
			drawingSupplier = JFreeChartUtilities.createDrawingSupplier(CanvasSupport.getLineStyle(layer.getBorderStyle()), categoryList, chartArea, dpi);
		}
        // Section paints and outlines are filled in from the drawing supplier set below.
        piePlot.setAutoPopulateSectionOutlinePaint(true);
        piePlot.setAutoPopulateSectionOutlineStroke(true);
		piePlot.setAutoPopulateSectionPaint(true);		
		piePlot.setDrawingSupplier(drawingSupplier);
			
		return piePlot;
	}
}
