/*
 * Draws every layer of one map onto a canvas, giving each kind of layer to its own renderer. The
 * constructor fixes the map and one factory per layer kind, putting a shared default in place of
 * any null factory. Each call to render builds fresh renderers bound to that call's canvas and
 * stores them in fields, because the recursive dispatch in renderLayers reads those fields. render
 * fills the background, walks the layer list from last to first, recursing into groups the same
 * way, and finally draws the border over everything.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.feature.DisplayOptions;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.IGraduatedSymbolLayer;
import com.zalberio.midev.mapping.IGroupLayer;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.IMap;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.labeling.ILabelLayer;
import com.zalberio.midev.mapping.labeling.strategy.StrategyFactory;
import com.zalberio.midev.mapping.layers.IUserDrawLayer;
import com.zalberio.midev.mapping.layers.bar.IBarLayer;
import com.zalberio.midev.mapping.layers.linechart.ILineChartLayer;
import com.zalberio.midev.mapping.layers.linelinkage.ILineLinkageLayer;
import com.zalberio.midev.mapping.layers.pie.IPieLayer;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.StyleFactory;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.geom.Rectangle2D;
import java.util.ListIterator;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Renders the layers of an IMap onto an IMapCanvas.
 */

public final class Renderer  {

    private static final Logger LOG = Logger.getInstance(Renderer.class);

    /**
     * These defaults are static, so every Renderer built without its own factory shares the same
     * factory objects.
     */
    private static final FeatureLayerRendererFactory DEFAULT_FEATURE_LAYER_RENDERER_FACTORY = new FeatureLayerRendererFactory();
    private static final ILabelLayerRendererFactory DEFAULT_LABEL_LAYER_RENDERER_FACTORY = new LabelLayerRendererFactory();
    private static final IPieLayerRendererFactory DEFAULT_PIE_LAYER_RENDERER_FACTORY = new PieLayerRendererFactory();
    private static final IBarLayerRendererFactory DEFAULT_BAR_LAYER_RENDERER_FACTORY = new BarLayerRendererFactory();
    private static final ILineLinkageLayerRendererFactory DEFAULT_LINELINKAGE_LAYER_RENDERER_FACTORY = new LineLinkageLayerRendererFactory();
    private static final IGraduatedSymbolLayerRendererFactory  DEFAULT_GRADUATED_SYMBOL_LAYER_RENDERER_FACTORY = new GraduatedSymbolLayerRendererFactory();
    private static final ILineChartLayerRendererFactory  DEFAULT_LINECHART_LAYER_RENDERER_FACTORY = new LineChartLayerRendererFactory();
    
    
    /**
     * Every label renderer gets this shared strategy factory; no constructor argument can replace
     * it.
     */
    private static final StrategyFactory DEFAULT_STRATEGY_FACTORY = new StrategyFactory();

    /**
     * Only the reference is fixed: the layer list is read again on each render, so layers changed
     * between calls show up on the next render.
     */
    private final IMap m_map;
    private final IFeatureLayerRendererFactory m_featureLayerRendererFactory;
    private final ILabelLayerRendererFactory m_labelLayerRendererFactory;
    private final IGraduatedSymbolLayerRendererFactory m_graduatedSymbolLayerRendererFactory;
    private final IPieLayerRendererFactory m_pieLayerRendererFactory;
    private final IBarLayerRendererFactory m_barLayerRendererFactory;
    private final ILineLinkageLayerRendererFactory m_lineLinkageLayerRendererFactory;
    private final ILineChartLayerRendererFactory m_lineChartLayerRendererFactory;
    
    /**
     * Per-render state, replaced at the start of each render call and read by renderLayers; none
     * of it is set until render has run once.
     */
    private IMapCanvas m_mapCanvas;
    private IFeatureLayerRenderer m_featureLayerRenderer;
    private ILabelLayerRenderer m_labelLayerRenderer;
    private IGraduatedSymbolLayerRenderer m_graduatedSymbolLayerRenderer;
    private IPieLayerRenderer m_pieLayerRenderer;
    private IBarLayerRenderer m_barLayerRenderer;
    private ILineChartLayerRenderer m_lineChartLayerRenderer;
    private ILineLinkageLayerRenderer m_lineLinkageLayerRenderer;

    /**
     * Creates a Renderer for the specified IMap
     * using default layer renderers.
     *
     * @param map The IMap to render. May not be null.
     */
    public Renderer (IMap map) {
        // Passing null for every factory makes the other constructor fall back to all of the
        // static defaults.
        this(map, null, null, null, null, null, null, null);
    }

    /**
     * Creates a Renderer for the specified IMap using the specified
     * layer renderer factories. Any null factory
     * arguments will be set to default factories.
     *
     * @param map   The IMap to render. May not be null.
     * @param featureLayerRendererFactory   The factory to create renderers for FeatureLayers.
     * @param labelLayerRendererFactory The factory to create renderers for LabelLayers.
     * @param pieLayerRendererFactory The factory to create renderers for the IPieLayer.
     * @param barLayerRendererFactory The factory to create renderers for the IBarLayer.
     * @param lineLinkageLayerRendererFactory The factory to create renderers for the ILineLinkageLayer.
     * @param graduatedSymbolLayerRendererFactory the factory to create renderers for the IGraduatedSymbolLayer
     * @param lineChartLayerRendererFactory the factory to create renderers for the ILineChartLayer
     */
    public Renderer (IMap map,
                     IFeatureLayerRendererFactory featureLayerRendererFactory,
                     ILabelLayerRendererFactory labelLayerRendererFactory,
                     IPieLayerRendererFactory pieLayerRendererFactory,
                     IBarLayerRendererFactory barLayerRendererFactory,
                     ILineLinkageLayerRendererFactory lineLinkageLayerRendererFactory,
                     GraduatedSymbolLayerRendererFactory graduatedSymbolLayerRendererFactory,
                     ILineChartLayerRendererFactory lineChartLayerRendererFactory) {
        // The map is checked first, before any factory is resolved.
        ArgumentValidator.assertNotNullReference("map", map);
        m_map = map;

        // ObjectUtils.defaultIfNull returns the default only for a null argument, so none of the
        // factory fields is ever null after construction.
        m_featureLayerRendererFactory = ObjectUtils.defaultIfNull(featureLayerRendererFactory, DEFAULT_FEATURE_LAYER_RENDERER_FACTORY);
        m_labelLayerRendererFactory = ObjectUtils.defaultIfNull(labelLayerRendererFactory, DEFAULT_LABEL_LAYER_RENDERER_FACTORY);
        m_pieLayerRendererFactory = ObjectUtils.defaultIfNull(pieLayerRendererFactory, DEFAULT_PIE_LAYER_RENDERER_FACTORY);
        m_barLayerRendererFactory = ObjectUtils.defaultIfNull(barLayerRendererFactory, DEFAULT_BAR_LAYER_RENDERER_FACTORY);
        m_lineLinkageLayerRendererFactory = ObjectUtils.defaultIfNull(lineLinkageLayerRendererFactory, DEFAULT_LINELINKAGE_LAYER_RENDERER_FACTORY);
        m_graduatedSymbolLayerRendererFactory = ObjectUtils.defaultIfNull(graduatedSymbolLayerRendererFactory, DEFAULT_GRADUATED_SYMBOL_LAYER_RENDERER_FACTORY);
        m_lineChartLayerRendererFactory = ObjectUtils.defaultIfNull(lineChartLayerRendererFactory, DEFAULT_LINECHART_LAYER_RENDERER_FACTORY);
        
        
    }

    /**
     * Renders the specified IMap to the specified IMapCanvas.
     *
     * @param mapCanvas The IMapCanvas to render on. May not be null.
     * @throws MappingRuntimeException if a layer of unknown type is encountered.
     */
    public void render (IMapCanvas mapCanvas) {
        // The canvas is checked before any per-render state is overwritten.
        ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Rendering IMap at view: " + mapCanvas.getMapView());
        }
        m_mapCanvas = mapCanvas;
        // All renderers must exist before the first layer is dispatched, since renderLayers calls
        // them through these fields; each one is created for this call's canvas.
        m_featureLayerRenderer = m_featureLayerRendererFactory.create(m_mapCanvas);
        m_labelLayerRenderer = m_labelLayerRendererFactory.create(m_mapCanvas, DEFAULT_STRATEGY_FACTORY);
        m_graduatedSymbolLayerRenderer = m_graduatedSymbolLayerRendererFactory.create(m_mapCanvas);
        m_pieLayerRenderer = m_pieLayerRendererFactory.create(m_mapCanvas);
        m_barLayerRenderer = m_barLayerRendererFactory.create(m_mapCanvas);
        m_lineChartLayerRenderer = m_lineChartLayerRendererFactory.create(m_mapCanvas);
        m_lineLinkageLayerRenderer = m_lineLinkageLayerRendererFactory.create(m_mapCanvas);
        
        // fill the background
        DisplayOptions displayOption = mapCanvas.getMapView().getDisplayOptions();
        // With no display options there is neither a background fill nor a border, and layers are
        // drawn over whatever the canvas already holds.
        if ( displayOption != null) {

            IInterior interior = displayOption.getBackgroundColor();

            // Only the interior, taken from the background colour, is set; the other two style
            // parts are passed as null.
            IAreaStyle areaStyle = StyleFactory.createAreaStyle(interior, null, null);

            mapCanvas.setStyle(areaStyle);
            // The paper size is converted to pixels at the map resolution and the int casts
            // truncate it, so 800.6 by 600.2 pixels fills a rectangle of 800 by 600.
            PaperDimension pd = PaperDimension.convert(mapCanvas.getMapView().getPaperDimension(),PaperUnit.PIXEL,displayOption.getMapResolution());
            mapCanvas.fill(new Rectangle2D.Double(0,0,(int )pd.getWidth(),(int )pd.getHeight()),
                    null);

        }

        // The iterator starts past the last element, so walking backwards draws the last layer in
        // the list first and the first layer last, on top of the rest.
        ListIterator<ILayer> i = m_map.getLayers().listIterator(m_map.getLayers().size());

        while (i.hasPrevious()) {
            renderLayers(i.previous());
        }
        // Draw the border
        if ( (displayOption != null) && (displayOption.getBackgroundBorder() != ILineStyle.NONE))
        {
            // The border is drawn after all layers so it lies over them; it is skipped when the
            // border style is the ILineStyle.NONE instance.
            mapCanvas.setStyle(displayOption.getBackgroundBorder());
             PaperDimension pd = PaperDimension.convert(mapCanvas.getMapView().getPaperDimension(),PaperUnit.PIXEL,displayOption.getMapResolution());
            // One pixel is taken off each size so that, for an 800 by 600 area, the outline ends
            // at coordinates 799 and 599, the last pixel column and row.
            mapCanvas.draw(new Rectangle2D.Double(0,0,(int )pd.getWidth()-1,(int )pd.getHeight()-1),
                    null);
        }
    }

    /**
     * A layer that is not renderable or not visible in the current view is skipped; for a group
     * this test also hides all its children, and each child is then tested again on its own.
     */
    private void renderLayers (final ILayer layer) {
        if (layer.isRenderable() && layer.getVisibilityConstraints().isVisible(m_mapCanvas.getMapView())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Rendering (" + layer.getDescription() + ", " + layer.getLayerId() + ") : renderable = " + layer.isRenderable() 
                               + ", visibility constraints: " + layer.getVisibilityConstraints());
            }
            // The order of these checks decides which renderer handles a layer that implements
            // several of these interfaces: the first match wins, so a layer that is both a feature
            // layer and a label layer goes to the feature renderer.
            if (layer instanceof IFeatureLayer) {
                m_featureLayerRenderer.render((IFeatureLayer) layer);
            } else if (layer instanceof ILabelLayer) {
                m_labelLayerRenderer.render((ILabelLayer) layer);
            } else if (layer instanceof IGroupLayer) {
                // Groups recurse through renderLayers, so nested groups are handled at any depth
                // with the same visibility test and reverse order.
                renderGroupLayer((IGroupLayer) layer);
            } else if (layer instanceof IGraduatedSymbolLayer) {
                m_graduatedSymbolLayerRenderer.render((IGraduatedSymbolLayer) layer);
            } else if (layer instanceof IUserDrawLayer) {
                ((IUserDrawLayer) layer).draw(m_mapCanvas);
            }
            else if (layer instanceof IPieLayer) {
                m_pieLayerRenderer.render((IPieLayer)layer);                 
            }
            else if (layer instanceof IBarLayer) {
            	m_barLayerRenderer.render((IBarLayer)layer);
            }
            else if(layer instanceof ILineChartLayer){
            	m_lineChartLayerRenderer.render((ILineChartLayer) layer);
            }
            else if (layer instanceof ILineLinkageLayer) {
                
                m_lineLinkageLayerRenderer.render((ILineLinkageLayer) layer);
            }
            else {
                // Any other layer type stops the whole render with the class name in the
                // exception; layers drawn before it stay on the canvas.
                throw new MappingRuntimeException("MapEx_Unknown_ILayer", layer.getClass().getName());
            }
        } else if (LOG.isDebugEnabled()) {
            // Skipped layers are reported only at debug level.
            LOG.debug("Not rendering (" + layer.getDescription() + ", " + layer.getLayerId() 
                           + ") because it is not visible: renderable = " + layer.isRenderable() 
                           + ", visibility constraints: " + layer.getVisibilityConstraints());
        }
    }

    private void renderGroupLayer (IGroupLayer layerGroup) {
        // Children are drawn in reverse order, as at the top level; the start index comes from
        // layerGroup.size() and must not exceed the length of the returned list, or listIterator
        // throws.
        final ListIterator<ILayer> i = layerGroup.getGroupLayerList().listIterator(layerGroup.size());

        while (i.hasPrevious()) {
            ILayer layer = i.previous();
            renderLayers(layer);
        }
    }
}
