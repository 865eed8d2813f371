package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IMultiPolygon;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.PointInPolygonFactory;
import com.zalberio.midev.language.misql.MISqlSearch;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.IFeatureLayer;
import com.zalberio.midev.mapping.rendering.util.RendererUtilities;
import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.mapping.thematics.ApplyStylePart;
import com.zalberio.midev.mapping.thematics.DotDensityTheme;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.mapping.util.AttributeMapping;
import com.zalberio.midev.mapping.util.ExpressionBuilder;
import com.zalberio.midev.mapping.util.MappedFeature;
import com.zalberio.midev.mapping.util.RenderExpressionSupport;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.LineRendition;
import com.zalberio.midev.style.LineStyle;
import com.zalberio.midev.style.MarkerLineDirectionArrowPlacement;
import com.zalberio.midev.style.SimpleStyleFactory;
import com.zalberio.midev.style.rendering.CanvasDefaults;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * An {@link IFeatureLayer} renderer having a 1:1 relationship between
 * renderers and instance of map canvases.
 */
public final class FeatureLayerRenderer implements IFeatureLayerRenderer{

    private static final Logger LOG;

    private final IMapCanvas m_mapCanvas;

    static {
        LOG = Logger.getInstance(FeatureLayerRenderer.class);
    }

    /**
     * Holds the remaining interleaved style passes of a feature.<br>
     * These passes are drawn after all features of the layer have been rendered.
     */
    private static class InterleaveStylePassList {

        private final IFeature m_originalFeature;

        private final LinkedList<ICompositeStyle> m_remainderStyles;

        private IFeature m_featureCopy;

        private InterleaveStylePassList(final IFeature originalFeature){
            m_remainderStyles = new LinkedList<ICompositeStyle>();
            m_featureCopy = null;
            m_originalFeature = originalFeature;
        }

        public IFeature getFeatureCopy(){
            return m_featureCopy;
        }

        public void add(final ICompositeStyle pass){
            // The feature copy is taken on the first added pass only, so features without deferred
            // passes never pay for a copy.
            assertFeatureCopy();
            m_remainderStyles.add(pass);
        }

        public void add(final int location, final ICompositeStyle pass){
            assertFeatureCopy();
            m_remainderStyles.add(location, pass);
        }

        public ICompositeStyle removeFirst(){
            return m_remainderStyles.removeFirst();
        }

        public boolean isEmpty(){
            return m_remainderStyles.isEmpty();
        }

        private void assertFeatureCopy(){
            if (m_featureCopy == null) {
                // Transient features may be reused by the iterator after next(), so a copy is kept
                // for the deferred passes; persistent features are held as they are.
                m_featureCopy = (m_originalFeature.isTransient()) ?
                        m_originalFeature.getCopy() : m_originalFeature;
            }
        }

        public ICompositeStyle removeLast(){
            return m_remainderStyles.removeLast();
        }

        private LinkedList<ICompositeStyle> getStyles(){
            return m_remainderStyles;
        }

        /**
         * Inserts the other list's passes in front of this one's, keeping their order: with [a,b]
         * here and [x,y] given, the result is [x,y,a,b]. Returns this list.
         */
        public InterleaveStylePassList addAtFirst(final InterleaveStylePassList extraPassesForModifier){
            final LinkedList<ICompositeStyle>styles = extraPassesForModifier.getStyles();
            int insertPosition = 0;
            for (ICompositeStyle style : styles) {
                add(insertPosition, style);
                ++insertPosition;
            }

            return this;
        }
    }


    /**
     * Constructor.
     * @param mapCanvas map canvas. Not null.
     */
    public FeatureLayerRenderer(final IMapCanvas mapCanvas) {

        ArgumentValidator.assertNotNullReference("mapCanvas", mapCanvas);

        m_mapCanvas = mapCanvas;

    }

    @Override
    public void render(final IFeatureLayer featureLayer) {
        ArgumentValidator.assertNotNullReference("featureLayer", featureLayer);

        if (LOG.isDebugEnabled()) {
            LOG.debug("Rendering IFeatureLayer (" +
                      featureLayer.getDescription() + ',' +
                      featureLayer.getLayerId() + ')');
        }
        
        final ITable table = featureLayer.getTable();


        // Builds the column list, where clause and style modifiers once per layer; the search and
        // every per-feature lookup below depend on it.
        RenderExpressionSupport renderExpressionSupport = new RenderExpressionSupport(featureLayer,
                																	  m_mapCanvas.getMapView(),
                																	  m_mapCanvas.getMapView().getView());
        renderExpressionSupport.addAllExpressions();
        //if we have to render any interleaved styles delay performing them until all other rendering is performed
        final List<InterleaveStylePassList>interleavedStyles = new LinkedList<InterleaveStylePassList>();

        //you need the attribute mapping to know the style value for each feature
        AttributeMapping builderMapping = renderExpressionSupport.getAttributeMapping();
        MISqlSearch miSqlSearch = MISqlSearch.search(renderExpressionSupport.getExpressionBuilder().getFinalColumnSpecificationList(), renderExpressionSupport.getWhereClause());

        IStyle defaultFeatureStyle = null;
        final IGeometryAttributeDefinition gad =
                (IGeometryAttributeDefinition)table.getMetadata().
                getAttributeDefinitions().get(featureLayer.getGeometryColumn());

        if (gad != null) {
            defaultFeatureStyle = gad.getDefaultStyle();
        }

        //create empty composite style and iterate over each feature
        ICompositeStyle compositeStyle = new CompositeStyle();
        IFeatureIterator featureIterator = table.search(miSqlSearch,null);

        try{
            if(LOG.isTraceEnabled()){
                if(featureIterator.hasNext()){
                    LOG.trace("Features found to render.");
                } else {
                    LOG.trace("No features found to render.");
                }
            }

            //Create mapped feature to wrap the feature while iterating.
            MappedFeature mappedFeature = null;
            //loop through the rows
            while(featureIterator.hasNext()){
                //flag to see if the current feature has interleaved styles
                boolean isFeatureInterleavedStyle = false;

                //counts the number of interleaved styles for an individual feature
                int interLeavedStyleCount = 0;
                final IFeature feature = featureIterator.next();

                //Create the MappedFeature on the first iteration
                if(mappedFeature == null) {
                    // The wrapper is built from the first feature's metadata and then only has its
                    // feature and mapping swapped, so all rows are assumed to share that metadata.
                    mappedFeature = new MappedFeature(feature.getMetadata());
                }

                //Set the underlying feature and mapping for the MapperFeature
                mappedFeature.setUnderlyingFeature(feature);
                mappedFeature.setMapping(builderMapping);

                IStyle featureStyle = null;
                final String styleColumn = featureLayer.getStyleColumn();

                //getting the style of the  feature
                if(styleColumn != null && !feature.isNull(styleColumn)){
                    featureStyle = feature.getStyle(styleColumn);
                }

                // A null or missing style column value falls back to the geometry column's default
                // style, which may itself be null.
                if(featureStyle == null){
                    featureStyle = defaultFeatureStyle;
                }

                StyleMergeUtilities.merge(compositeStyle, featureStyle);

                InterleaveStylePassList extraPasses = new InterleaveStylePassList(feature);
                List<ICompositeStyle> styles = getInterleavedStyles(compositeStyle);

                if(styles != null){

                    isFeatureInterleavedStyle = true;
                    final Iterator<ICompositeStyle> i = styles.iterator();
                    // The first split style is the base pass drawn now; the rest become deferred
                    // passes, so a line style with three interleaved renditions leaves two entries
                    // in extraPasses.
                    compositeStyle = i.next();

                    //if the feature is interleaved add any extra passes to the holding list
                    while(i.hasNext()){
                        ++interLeavedStyleCount;
                        extraPasses.add(i.next());
                    }
                }

                //TODO Optimisation: split out the modifier and DDT lookup to a seperate routine
                //if no modifiers render the feature with the displayed style
                if(renderExpressionSupport.getModifiers().isEmpty()) {
                   renderFeature(feature, compositeStyle, featureLayer);

                } else {//otherwise do a lookup to find the appropriate modifiers
                    // Every style returned is drawn as its own pass, in list order, so the feature
                    // is drawn once per apply-style modifier plus once for the base.
                    final List<ICompositeStyle> styleList = getStylesFromModifiers(renderExpressionSupport.getModifiers(), mappedFeature, compositeStyle, renderExpressionSupport.getExpressionBuilder());
                    final InterleaveStylePassList extraPassesForModifier = new InterleaveStylePassList(feature);

                    //flag to see whether a modifier has interleaved styles
                    boolean isModifierInterLeavedStyle = false;

                    //keeps track of the modifier style with the maximum
                    //number of interleaved styles
                    int modifierStyleInterLeavedCount = 0;

                    for(ICompositeStyle s:styleList){
                        //if there are interleaved styles get the base style and interleaved styles
                        //keep track of the modifier with the maximum number of interleaved styles
                        int currnetInterLeavedCount = 0;
                        styles = getInterleavedStyles(s);

                        //add the interleaved styles to the holding list and continue with the base style
                        if(styles != null){
                            isModifierInterLeavedStyle = true;
                            final Iterator<ICompositeStyle> i = styles.iterator();

                            //retreive the base style
                            s = i.next();

                            while(i.hasNext()){
                                extraPassesForModifier.add(i.next());
                                ++currnetInterLeavedCount;
                            }

                            if(currnetInterLeavedCount > modifierStyleInterLeavedCount){
                                modifierStyleInterLeavedCount = currnetInterLeavedCount;
                            }
                        }

                        renderFeature(feature, s, featureLayer);
                    }

                    // When the feature had interleaved passes but no modifier did, the deferred
                    // feature passes are dropped because the modifier passes already drew the
                    // feature; otherwise it would be drawn twice.
                    if(isFeatureInterleavedStyle && !isModifierInterLeavedStyle){
                        //remove the original from the end of the list other wise the feature would be drawn twice
                        for(int i = 0; i < interLeavedStyleCount; ++i){
                            extraPasses.removeLast();
                        }
                    }else if(isFeatureInterleavedStyle && isModifierInterLeavedStyle){
                        // Drops as many trailing feature passes as the modifier with the most
                        // extra passes contributes. Example: feature has 1 extra pass and the
                        // modifier 3, so diff is 2; a negative diff removes nothing.
                        final int diff = modifierStyleInterLeavedCount - interLeavedStyleCount;
                        for(int i = 0; i < diff && !extraPasses.isEmpty(); ++i){
                            extraPasses.removeLast();
                        }
                    }

                    //merge the feature list and the modifier list placing the modifier styles first
                    if(modifierStyleInterLeavedCount > 0){
                        extraPasses = extraPasses.addAtFirst(extraPassesForModifier);
                    }
                }



                //now render the dot density themes if any
                final String geometryColumn = featureLayer.getGeometryColumn();
                drawDotDensityThemes(renderExpressionSupport.getExpressionBuilder(), renderExpressionSupport.getDDTModifiers(), feature, mappedFeature, geometryColumn);

                // draw arrows to show line direction if the layer suggests so
               drawArrow(feature, compositeStyle, featureLayer);

                if(!extraPasses.isEmpty()){
                    interleavedStyles.add(extraPasses);
                }

                //need to clear out any fill and line details before starting the next passes
                //TODO Optimisation: CompositeStyle probably needs a method to clear all styles.
                compositeStyle.setAreaStyle(null);
                compositeStyle.setRasterStyle(null);
                compositeStyle.setLineStyle(null);
                compositeStyle.setPointStyle(null);
                compositeStyle.setTextStyle(null);
            }


        } finally{
            // Disposed even when drawing throws, so the search resources are released; the
            // deferred passes after this use feature copies, not the iterator.
            featureIterator.dispose();
        }



        /*
         * Draw interleaved styles
         * - each entry holds a feature and the styles still to be drawn for it
         * - on each round one style is taken from every entry and the feature is drawn with it
         * - entries without remaining styles are removed
         */

        //TODO Note this is a naive implementation as it will draw the features in an order rather than a proper neat order
        //TODO Some features may only be interleaved at fill (great) but others may be interleved only at edge (forget it)
        //TODO would be cool if we could iterate over them in the original order and switch states

        while(!interleavedStyles.isEmpty()){
            final Iterator<InterleaveStylePassList> i = interleavedStyles.iterator();

            //loop across each list
            while(i.hasNext()){
                final InterleaveStylePassList curList = i.next();

                //render the feature with the style
                renderFeature(curList.getFeatureCopy(), curList.removeFirst(), featureLayer);

                //there are no more interleaves for this feature so it can be removed from the list
                if(curList.isEmpty()){
                    i.remove();
                }
            }
        }

	}

    /**
     * Draws arrows for line direction if the layer requires so
     * @param feature feature whose geometry has to be drawn with arrow heads.
     * @param compositeStyle style to be used to draw the line. We use same line style and add an arrow head
     * @param featureLayer layer that this feature belongs to.
     */
    private void drawArrow(final IFeature feature, final ICompositeStyle compositeStyle,
                              final IFeatureLayer featureLayer) {
        // A null setting counts as off.
        if((featureLayer.showLineDirection() == null) || (!featureLayer.showLineDirection()))
            return;

        final String geometryColumn = featureLayer.getGeometryColumn();
        if(feature.isNull(geometryColumn))
            return;

        final IFeatureGeometry featureGeometry = feature.getFeatureGeometry(geometryColumn);

        final GeometryType geometryType = featureGeometry.getType();
        if ((geometryType != GeometryType.LINE_STRING) && (geometryType != GeometryType.MULTI_CURVE))
            return;

        final ILineStyle style = CanvasSupport.getLineStyle(compositeStyle);

        if((style == null) || (style == ILineStyle.NONE))
            return;

        //safe guard from crash. line width could be null
        if(style.getWidth() == null)
            return;

        // The arrow marker is sized from the line style and the canvas DPI.
        final IPointStyle pointStyle = SimpleStyleFactory.createFilledTrianglePointStyleForLineDirection(Color.BLUE, style, m_mapCanvas.getDPI());

        final MarkerLineDirectionArrowPlacement placement = new MarkerLineDirectionArrowPlacement(pointStyle);

        final ILineRendition lineRendition = new LineRendition();

        //set opacity so that nothing is drawn except the arrow
        lineRendition.setOpacity(0);

        //add our new placement
        lineRendition.setMarkerPlacement(placement);

        //add the arrow placement to a new line style
        final ILineStyle lineStyle = new LineStyle();
        lineStyle.add(lineRendition);

        //set the line style we just created to the canvas and draw the line.
        //the same line will be drawn twice on canvas, once with existing style and once with arrow styling
        m_mapCanvas.setStyle(lineStyle);

        m_mapCanvas.drawFeatureGeometry(feature, geometryColumn);


    }

    /**
     * Draws dot dense theming style displays if the layer requires so
     * @param expressionBuilder used to generate mapped features for ddt expression building
     * @param ddtModifiers ddt modifiers for this style
     * @param feature feature whose geometry has to be drawn with dot dense points.
     * @param mappedFeature mapped feature for ddt expression building
     * @param geometryColumn geometry column to render.
     */
    private void drawDotDensityThemes(final ExpressionBuilder expressionBuilder, final List<IFeatureStyleModifier> ddtModifiers,
                                              final IFeature feature, final MappedFeature mappedFeature, final String geometryColumn) {

        // DDT points are drawn only for multi-polygon geometry with a non-null value in the first
        // mapped expression.
        if(ddtModifiers.isEmpty()) {
            return;
        }

        if(feature.isNull(geometryColumn))
            return;

        final IFeatureGeometry featureGeometry = feature.getFeatureGeometry(geometryColumn);

        if (featureGeometry.getType() != GeometryType.MULTI_POLYGON)
            return;

        final Iterator<IFeatureStyleModifier> ddtIter = ddtModifiers.iterator();

        while (ddtIter.hasNext()) {
            final IFeatureStyleModifier ddt = ddtIter.next();

            final DotDensityTheme dotDensityTheme = (DotDensityTheme) ddt;

            // Replaces the feature mapping on the shared wrapper; render resets it before the next
            // feature's modifiers are used.
            mappedFeature.setMapping(expressionBuilder.createMapping(ddt.getExpressions()));

            if(mappedFeature.isNull(0))
                continue;

            m_mapCanvas.setStyle(dotDensityTheme.getPointStyle());

            final double featureValue = mappedFeature.getDouble(0);

            // A zero or negative count draws no points.
            final long numPoints = dotDensityTheme.getNumPoints(featureValue);

            final PointInPolygonFactory pointInPolygonFactory = new PointInPolygonFactory((IMultiPolygon) featureGeometry);

            for (long i=0; i < numPoints; i++) {
                final IPoint point = pointInPolygonFactory.next();

                m_mapCanvas.drawSymbol(point);
            }
          }
    }

    /**
     * Splits an interleaved line style into one composite style per line rendition.
     * @param style ICompositeStyle containing the line style to interrogate
     * @return List of ICompositeStyles, one per line rendition, or null if the line style is not interleaved
     */
    private static List<ICompositeStyle> getInterleavedStyles(final ICompositeStyle style){
        //retrieve the line style to check for interleaved lines
        ILineStyle ls = CanvasSupport.getLineStyle(style);
        ls = RendererUtilities.updateLineStyle(ls);
        // Only a line style with at least two renditions in interleave mode is split; anything
        // else returns null and is drawn in one pass.
        if(ls.size() >= 2 && ls.getDrawMode() == ILineStyle.DrawMode.INTERLEAVE){

           final List<ICompositeStyle> result = new ArrayList<ICompositeStyle>(ls.size());

            //add each ICompositeStyle to the list by retreiving the line style and creating a new composite style
            for(ILineRendition lr:ls){
                // Each pass is a full copy of the composite with a single rendition in default
                // draw mode, so area and other parts are drawn again in every pass.
                final ICompositeStyle csCopy = style.getCopy();

                final LineStyle newLineStyle = new LineStyle();
                newLineStyle.setDrawMode(ILineStyle.DrawMode.DEFAULT);
                newLineStyle.add(lr);
                csCopy.setLineStyle(newLineStyle);

                result.add(csCopy);
            }

            return result;
        }

        return null;
    }

    /**
     * Retreives a List of styles for the feature, interogates the feature against the modifiers returning a list of composite styles as described in the algorithm below
     *
     * Algorithm
     * Step 1. Generate list of modifier styles starting with the bottom modifier
     * 	Step 1a. Execute lookup
     *  Step 1b. If lookup succeeds
     *   -bottom of list:search list (from start) for instance of first applied style in the array (apply)
     *   -all other entries: create a copy of the composite (duplicate tree structure)  (append)
     *   Step 1bi. cope entries applying only the specified parts of the style as detailed in the modifier
     *   Step 1bii. if apply has success then apply specified parts of style as above
     *   Step 1biii. if append then append styles
     * Step 2, send composite passes in list order to be drawn
     *
     * @param modifiers list of the style modifiers from the layer
     * @param mappedFeature MappedFeature to use for retrieving expression values that match the layer
     * @param compositeStyle ICompositeStyle to merge into the series of styles
     * @param expressionBuilder Expression builder that has the correct column specification for the mapping
     * @return List of ICompositeStyles that needs to be drawn to display the feature with style modifiers applied as well as possible
     */
    private static List<ICompositeStyle> getStylesFromModifiers(final List<IFeatureStyleModifier> modifiers, final MappedFeature mappedFeature, final ICompositeStyle compositeStyle, final ExpressionBuilder expressionBuilder) {
        final LinkedList<ICompositeStyle> result = new LinkedList<ICompositeStyle>();
        result.add(compositeStyle);

        //process the modifiers from the bottom one to the top one
        if(!modifiers.isEmpty()){
            // Walks from the last modifier to the first, so the bottom modifier is applied before
            // the ones above it.
            final ListIterator<IFeatureStyleModifier> listIterator = modifiers.listIterator(modifiers.size());

            while(listIterator.hasPrevious()){
                final IFeatureStyleModifier modifier = listIterator.previous();
                mappedFeature.setMapping(expressionBuilder.createMapping(modifier.getExpressions()));

                IStyle style = modifier.lookup(mappedFeature);

                // For partial themes the current last style gets default line or area parts first,
                // so the chosen part has something to merge into.
                if(style != null && modifier.getThemeStylePart() != ApplyStylePart.ALL) {
                    //TODO is it necessary to remove the expressions from the builder?
                    populateFeatureStyleWithDefaults(result.getLast(), style);
                    style = StyleMergeUtilities.applyThemeModifierPart(modifier.getThemeStylePart(), style, result.getLast());
                }

                // Append merges into the latest pass; apply starts a new pass from a fresh copy of
                // the base style, adding one more draw.
                if(modifier.mergeStyle()){ //append
                    StyleMergeUtilities.merge(result.getLast(), style);
                } else {//apply
                    result.add(StyleMergeUtilities.merge(compositeStyle.getCopy(), style));
                }
            }
        }

        return result;
    }

    /**
     * Fills only the parts the modifier style supplies and the feature style lacks; existing parts
     * are left unchanged. Returns the same object.
     */
    private static ICompositeStyle populateFeatureStyleWithDefaults(final ICompositeStyle featureStyle, final IStyle modifierStyle){
        if(modifierStyle instanceof ICompositeStyle) {
            if((((ICompositeStyle)modifierStyle).getLineStyle() != null) && (featureStyle.getLineStyle() == null)){
                featureStyle.setLineStyle(CanvasDefaults.getDefaultLineStyle());
            }

            if((((ICompositeStyle)modifierStyle).getAreaStyle() != null) && (featureStyle.getAreaStyle() == null)){
                featureStyle.setAreaStyle(CanvasDefaults.getDefaultAreaStyle());
            }
       } else if(modifierStyle instanceof ILineStyle && featureStyle.getLineStyle() == null) {
            featureStyle.setLineStyle(CanvasDefaults.getDefaultLineStyle());

       } else if(modifierStyle instanceof IAreaStyle && featureStyle.getAreaStyle() == null) {
           featureStyle.setAreaStyle(CanvasDefaults.getDefaultAreaStyle());
       }

       return featureStyle;
    }

    private void renderFeature(final IFeature feature, final ICompositeStyle compositeStyle, final IFeatureLayer featureLayer) {
        m_mapCanvas.setStyle(compositeStyle);
        // When a raster column is set, only the raster is drawn and the geometry column is
        // ignored; a null raster value draws nothing.
        if(featureLayer.getRasterColumn() != null) {
            if (!feature.isNull(featureLayer.getRasterColumn())) {
                final IRasterDataset raster = feature.getRasterDataset(featureLayer.getRasterColumn());
                try {
                    m_mapCanvas.drawRaster(raster);
                } finally {
                    // The raster is disposed even if drawing fails.
                    raster.dispose();
                }
            }
        } else {
            m_mapCanvas.drawFeatureGeometry(feature, featureLayer.getGeometryColumn());
        }
    }
}
