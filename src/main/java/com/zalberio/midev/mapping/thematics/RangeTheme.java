package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.data.range.IRangesBuilder;
import com.zalberio.midev.data.range.Range;
import com.zalberio.midev.data.range.RangeBin;
import com.zalberio.midev.data.range.RangeBinList;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.language.misql.IExpression;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IFillRendition;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IGridStyle;
import com.zalberio.midev.style.IInterior;
import com.zalberio.midev.style.ILineRendition;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IRasterStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.ITextStyle;
import com.zalberio.midev.style.ImagePaint;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Ranges Theme is created by calculating the ranges of values from a feature
 * dataset, and spreading a style across each of the ranges to create a
 * theme.
 */
public final class RangeTheme implements IFeatureStyleModifier<Range>, Serializable {

    private static final Logger LOG = Logger.getInstance(RangeTheme.class);

    private final RangeBinList<IStyle> m_rangeStyleBinList;
    private final FeatureStyleModifierSupport<Range> m_modifierSupport;
    private IRangesBuilder m_rangesBuilder;
    private MXTStyleSpreader m_styleSpreader;
    private AllOthers m_allOthers = null;
    private int m_numberOfBins;
    private ApplyStylePart m_applyStylePart = ApplyStylePart.ALL;

    /**
    * create a new range theme based on the supplied builder, and the
    * number of bins requested.
    *
    * @param rangesBuilder builder used to calculate ranges, must not be {@code null}
    * @param numberOfBins the number of range bins to create
    */
    public RangeTheme(String description, IRangesBuilder rangesBuilder, MXTStyleSpreader styleSpreader, int numberOfBins) {
        //
        //  Assert that we have been passed non-null objects
        ArgumentValidator.assertNotNullReference("rangesBuilder", rangesBuilder);
        // The spreader is stored and later cast-free used by recompute, so it must be present
        // before the first recompute call below.
        ArgumentValidator.assertNotNullReference("styleSpreader", styleSpreader);
        // A single bin is accepted here, while setNumberOfBins demands at least two.
        ArgumentValidator.assertNotOutOfRangeMinimum("numberOfBins", numberOfBins, 1);

        m_rangesBuilder = rangesBuilder;
        m_styleSpreader = styleSpreader;
        m_rangeStyleBinList = new RangeBinList<IStyle>();
        // Expressions are read from the ranges builder, so the builder must be assigned before
        // this line.
        m_modifierSupport = new FeatureStyleModifierSupport<Range>(description, this.getExpressions());
        m_numberOfBins = numberOfBins;
        // The bin list is still empty, so recompute takes its size-mismatch branch and builds
        // fresh bins with every one visible.
        recompute();
    }

    /**
    * create a new range theme based on the bins.
    *
    * @param rangesBuilder builder used to calculate ranges, must not be {@code null}
    * @param initialBins the initial range bins, may be {@code null}
    */
    public RangeTheme(String description,
                      IRangesBuilder rangesBuilder,
                      MXTStyleSpreader styleSpreader,
                      RangeBinList<IStyle> initialBins) {
        //
        //  Assert that we have been passed non-null objects
        ArgumentValidator.assertNotNullReference("rangesBuilder", rangesBuilder);
        ArgumentValidator.assertNotNullReference("styleSpreader", styleSpreader);

        m_rangesBuilder = rangesBuilder;
        m_styleSpreader = styleSpreader;
        if (initialBins == null) {
            m_rangeStyleBinList = new RangeBinList<IStyle>();
        } else {
            m_rangeStyleBinList = initialBins;
            // A non-null list must hold at least one bin; an empty list makes get(0) throw.
            final IStyle firstBinStyle = m_rangeStyleBinList.get(0).getStyle();
            if (firstBinStyle instanceof ICompositeStyle) {
                // Only the area part of the first bin seeds the spreader; point and line settings
                // are left as they were.
                m_styleSpreader.setStartAreaStyle(((ICompositeStyle) firstBinStyle).getAreaStyle());
            } else if (firstBinStyle instanceof IAreaStyle) {
                m_styleSpreader.setStartAreaStyle((IAreaStyle) firstBinStyle);
            }
        }
        m_modifierSupport = new FeatureStyleModifierSupport<Range>(description, this.getExpressions());
        // The bin count follows the supplied list, so it may be below two here even though
        // setNumberOfBins rejects that.
        m_numberOfBins = m_rangeStyleBinList.size();
        // Supplied bins are kept as given; only an absent list triggers a computation from the
        // builder.
        if (initialBins == null) {
            recompute();
        }
    }

    /**
    * create a new range theme based on a copy,
    *
    */
    private RangeTheme(RangeTheme toCopy) {
        m_modifierSupport = new FeatureStyleModifierSupport<Range>(toCopy.m_modifierSupport);
        m_rangeStyleBinList = new RangeBinList<IStyle>();
        for (Iterator iter = toCopy.m_rangeStyleBinList.iterator(); iter.hasNext();) {
            final RangeBin<IStyle> styleRangeBin = (RangeBin<IStyle>) iter.next();
            // Bounds and styles are copied per bin so edits to the copy's bins do not reach the
            // source theme's bins.
            m_rangeStyleBinList.add(new RangeBin<IStyle>(styleRangeBin.getLowerBound().getCopy(),
                                                         styleRangeBin.getUpperBound().getCopy(),
                                                         styleRangeBin.getStyle().getCopy(),
                                                         styleRangeBin.isVisible()));
        }
        // The builder is copied, but the style spreader below is shared between the original and
        // the copy.
        m_rangesBuilder = toCopy.m_rangesBuilder.getCopy();
        m_allOthers = (toCopy.m_allOthers == null) ? null : toCopy.m_allOthers.getCopy();
        m_numberOfBins = toCopy.m_numberOfBins;
        m_styleSpreader = toCopy.m_styleSpreader;
        m_applyStylePart = toCopy.m_applyStylePart;
    }

    @Override
    public RangeTheme getCopy() {
        return new RangeTheme(this);
    }

    /**
     * set the <code>AllOthers</code> of this <code>RangeTheme</code>, may be {@code null}
     *
     * @param allOthers the <code>AllOthers</code>
     */
    public void setAllOthers(AllOthers allOthers) {
        m_allOthers = allOthers;
    }

    /**
     * return the <code>AllOthers</code> of this <code>RangeTheme</code>, may be {@code null}
     *
     * @return the <code>AllOthers</code> of this <code>RangeTheme</code>
     */
    public AllOthers getAllOthers() {
        return m_allOthers;
    }

    /**
     * return the <code>IStyleSpreader</code> of this <code>RangeTheme</code>
     *
     * @return the <code>IStyleSpreader</code> of this <code>RangeTheme</code>
     */
    public IStyleSpreader getStyleSpreader() {
        return m_styleSpreader;
    }

    /**
    * set the <code>IStyleSpreader</code> of this <code>RangeTheme</code>,
     *
    * @param styleSpreader the <code>IStyleSpreader</code> of this <code>RangeTheme</code>
    */
    public void setStyleSpreader(MXTStyleSpreader styleSpreader) {
        m_styleSpreader = styleSpreader;
    }

    /**
    * set the <code>RangesBuilder</code> of this <code>RangeTheme</code>,
     *
    * @param rangesBuilder the <code>RangesBuilder</code> of this <code>RangeTheme</code>
    */
    public void setRangesBuilder(IRangesBuilder rangesBuilder) {
        m_rangesBuilder = rangesBuilder;
    }

    /**
     * return the <code>IRangesBuilder</code> of this <code>RangeTheme</code>
     *
     * @return the <code>IRangesBuilder</code> of this <code>RangeTheme</code>
     */
    public IRangesBuilder getRangesBuilder() {
        return m_rangesBuilder;
    }

    /**
     * return the list of <code>RangeBins</code> used for computing this <code>IStyle</code>
     *
     * @return the list of <code>RangeBins</code> used for computing this <code>IStyle</code>
     */
    public RangeBinList<IStyle> getRangeStyleBinList() {
        return m_rangeStyleBinList;
    }

    @Override
    public String getDescription() {
        return m_modifierSupport.getDescription();
    }

    @Override
    public void setDescription(String description) {
        m_modifierSupport.setDescription(description);
    }

    @Override
    public boolean isRenderable() {
        return m_modifierSupport.isRenderable();
    }

    @Override
    public void setRenderable(boolean isRenderable) {
        m_modifierSupport.setRenderable(isRenderable);
    }

    @Override
    public boolean mergeStyle() {
        return true;
    }

    @Override
    public List<IExpression> getExpressions() {
        // Called from the constructors, where the builder is already set; the null check covers a
        // later setRangesBuilder(null).
        return m_rangesBuilder == null ? Collections.<IExpression>emptyList() : m_rangesBuilder.getResolvedExpressions();
    }

    @Override
    public List<String> getExpressionStrings() {
        return m_rangesBuilder == null ? Collections.<String>emptyList() : Collections.singletonList(m_rangesBuilder.getExpression());
    }

    /**
     * return an <code>IStyle</code> for the supplied <code>Feature</code>
     *
     * @param feature <code>Feature</code> to lookup the <code>IStyle</code> for, must not be {@code null}.
     * @return an <code>IStyle</code> for the supplied <code>Feature</code>
     */
    @Override
    public IStyle lookup(IFeature feature) {
        ArgumentValidator.assertNotNullReference("feature", feature);
        final AttributeDefinitionCollection attributeDefs = feature.getMetadata().getAttributeDefinitions();
        if (attributeDefs != null && !attributeDefs.isEmpty()) {
            // Only attribute index 0 is matched against the bins; a feature with no attributes
            // gets no style at all.
            final RangeBin<IStyle> rangeBin = m_rangeStyleBinList.lookup(new FeatureAttributeValue(feature, 0));
            // A value outside every bin falls back to the all-others style, which is null when
            // none is set.
            return (rangeBin == null) ? getAllOthersStyle() : rangeBin.getStyle();
        }
        return null;
    }

    private IStyle getAllOthersStyle() {
        return (m_allOthers == null) ? null : m_allOthers.getStyle();
    }

    /**
     * recompute the ranges and the styles associated with it.
     */
    public void recompute() {
        if (m_rangesBuilder != null) {
            // The builder is told the current bin count, so setNumberOfBins takes effect only when
            // recompute runs.
            LOG.debug(("Recomputing Ranges ... " + m_numberOfBins));
            m_rangesBuilder.setNumRanges(m_numberOfBins);
            final List<Range> ranges = m_rangesBuilder.compute();
            final List<IStyle> styles;
            if (m_styleSpreader == null) {
                styles = Collections.emptyList();
            } else {
                // Start and end are taken from the current first and last bins before the spread
                // is recomputed; with fewer than two bins the spreader keeps its previous
                // settings.
                setStartAndEnd();
                m_styleSpreader.setSize(m_numberOfBins);
                m_styleSpreader.recomputeStyles();
                styles = m_styleSpreader.getStyles();
            }
            // When the new range count equals the old bin count, each bin's visibility is carried
            // over by position; otherwise all new bins start visible.
            if (ranges.size() == m_rangeStyleBinList.size()) {
                List<RangeBin<IStyle>> rangeStyleBinList = new ArrayList<RangeBin<IStyle>>();
                for (int i = 0; i < ranges.size(); i++) {
                    final Range range = ranges.get(i);
                    // With a spreader, styles are indexed by range position, so the spreader must
                    // yield at least as many styles as the builder yields ranges.
                    final IStyle style = (styles.isEmpty() ? null : styles.get(i));
                    rangeStyleBinList.add(new RangeBin<IStyle>(range.getLowerBound(), range.getUpperBound(), style, m_rangeStyleBinList.get(i).isVisible()));
                }
                // New bins are collected first because the old list is read for visibility inside
                // the loop.
                m_rangeStyleBinList.clear();
                for (RangeBin<IStyle> rangeBin : rangeStyleBinList) {
                    m_rangeStyleBinList.add(rangeBin);
                }
            } else {
                m_rangeStyleBinList.clear();
                for (int i = 0; i < ranges.size(); i++) {
                    final Range range = ranges.get(i);
                    final IStyle style = (styles.isEmpty() ? null : styles.get(i));
                    m_rangeStyleBinList.add(new RangeBin<IStyle>(range.getLowerBound(), range.getUpperBound(), style));
                }
            }
        }
    }

    public void recomputeStyles() {
        if (m_styleSpreader != null && !m_rangeStyleBinList.isEmpty()) {
            setStartAndEnd();
            //
            // Stash a copy of the style from the first bin. This will be used to retrieve
            // null symbology properties.
            //
            final IStyle styleFromFirstBin = m_rangeStyleBinList.get(0).getStyle().getCopy();
            m_styleSpreader.setSize(m_numberOfBins);
            // Every bin style used here must be a composite style, or this cast and the one in the
            // loop throw.
            m_styleSpreader.setModelStyle((ICompositeStyle) m_rangeStyleBinList.get(0).getStyle());
            m_styleSpreader.recomputeStyles();
            final List<IStyle> styles = m_styleSpreader.getStyles();
            // Styles only as many bins as there are, when the builder gave fewer ranges than
            // m_numberOfBins or setNumberOfBins raised it without a recompute.
            for (int i = 0; i < Math.min(m_numberOfBins, m_rangeStyleBinList.size()); i++) {
                final ICompositeStyle styleToApply = (ICompositeStyle) styles.get(i);
                // A part switched off (NONE) in the first bin is switched off in every spread
                // style as well.
                applyNullStyles(styleToApply, styleFromFirstBin);
                m_rangeStyleBinList.get(i).setStyle(styleToApply);
            }
        }
    }

    private void applyNullStyles(ICompositeStyle target, IStyle source) {
        if (target == null || source == null) {
            return;
        } else if (source instanceof ILineStyle) {
            applyNullStyles(target, (ILineStyle) source);
        } else if (source instanceof IAreaStyle) {
            applyNullStyles(target, (IAreaStyle) source);
        } else if (source instanceof IPointStyle) {
            applyNullStyles(target, (IPointStyle) source);
        } else if (source instanceof IRasterStyle) {
            applyNullStyles(target, (IRasterStyle) source);
        } else if (source instanceof ITextStyle) {
            applyNullStyles(target, (ITextStyle) source);
        } else if (source instanceof ICompositeStyle) {
            // Composite sources are split into their parts and each part is handled by its own
            // overload.
            applyNullStyles(target, (ICompositeStyle) source);
        } else if (source instanceof IGridStyle) {
            // grid styles are left unchanged
        } else {
            // Any style type not listed above is rejected rather than ignored.
            throw new UnsupportedOperationException(source.getClass().getName());
        }
    }

    private void applyNullStyles(ICompositeStyle target, ICompositeStyle source) {
        if (source == null) {
            return;
        }
        applyNullStyles(target, source.getLineStyle());
        applyNullStyles(target, source.getAreaStyle());
        applyNullStyles(target, source.getPointStyle());
        applyNullStyles(target, source.getRasterStyle());
        applyNullStyles(target, source.getTextStyle());
    }

    private void applyNullStyles(ICompositeStyle target, ILineStyle source) {
        // NONE is compared by identity, so only the shared NONE instance counts as switched off.
        if (source != null && (source == ILineStyle.NONE)) {
            target.setLineStyle(ILineStyle.NONE);
        }
    }

    private void applyNullStyles(ICompositeStyle target, IAreaStyle source) {
        if (source == null) {
            return;
        }
        if (source == IAreaStyle.NONE) {
            target.setAreaStyle(IAreaStyle.NONE);
        } else {
            final ILineStyle border = source.getBorder();
            if (border != null && border == ILineStyle.NONE) {
                // Needs the target to already have an area style; a border of NONE is copied only
                // onto an existing area style.
                target.getAreaStyle().setBorder(ILineStyle.NONE);
            }
        }
    }

    private void applyNullStyles(ICompositeStyle target, IPointStyle source) {
        if (source != null && (source == IPointStyle.NONE)) {
            target.setPointStyle(IPointStyle.NONE);
        }
    }

    private void applyNullStyles(ICompositeStyle target, IRasterStyle source) {
        if (source != null && (source == IRasterStyle.NONE)) {
            target.setRasterStyle(IRasterStyle.NONE);
        }
    }

    private void applyNullStyles(ICompositeStyle target, ITextStyle source) {
        if (source != null && (source == ITextStyle.NONE)) {
            target.setTextStyle(ITextStyle.NONE);
        }
    }

    private void setStartAndEnd() {
        // Both ends are needed to define a spread, so with fewer than two bins the spreader is
        // left as it is.
        if (m_rangeStyleBinList != null
            && !m_rangeStyleBinList.isEmpty()
            && m_rangeStyleBinList.size() >= 2) {
            final RangeBin<IStyle> styleRangeBin = m_rangeStyleBinList.get(0);
            // The first and last bin styles must be composite styles, or the casts here throw.
            final ICompositeStyle style = (ICompositeStyle) styleRangeBin.getStyle();
            setStart(style);
            final RangeBin<IStyle> endStyleRangeBin = m_rangeStyleBinList.get(m_rangeStyleBinList.size() - 1);
            final ICompositeStyle endStyle = (ICompositeStyle) endStyleRangeBin.getStyle();
            setEnd(endStyle);
        }
    }

    private void setStart(ICompositeStyle style) {
        final IPointStyle pointStyle = style.getPointStyle();
        m_styleSpreader.setPointStartColor(getColor(pointStyle));
        m_styleSpreader.setPointStartSize(getSize(pointStyle));
        final ILineStyle lineStyle = style.getLineStyle();
        m_styleSpreader.setLineStartColor(getColor(lineStyle));
        m_styleSpreader.setLineStartSize(getSize(lineStyle));
        final IAreaStyle areaStyle = style.getAreaStyle();
        m_styleSpreader.setStartAreaStyle(areaStyle);
    }

    private void setEnd(ICompositeStyle style) {
        final IPointStyle pointStyle = style.getPointStyle();
        m_styleSpreader.setPointEndColor(getColor(pointStyle));
        m_styleSpreader.setPointEndSize(getSize(pointStyle));
        final ILineStyle lineStyle = style.getLineStyle();
        m_styleSpreader.setLineEndColor(getColor(lineStyle));
        m_styleSpreader.setLineEndSize(getSize(lineStyle));
        final IAreaStyle areaStyle = style.getAreaStyle();
        m_styleSpreader.setAreaEndColor(getColor(areaStyle));
    }

    private Color getColor(IAreaStyle style) {
        if (style != null) {
            final IInterior interior = style.getInterior();
            if (interior != null && !interior.isEmpty()) {
                final IFillRendition fillRendition = interior.get(0);
                if (fillRendition != null) {
                    final Object fill = fillRendition.getFill();
                    if (fill != null) {
                        return getColor(fill);
                    }
                }
            }
        }
        // Black is the fallback whenever no fill colour can be found.
        return Color.BLACK;
    }

    private int getSize(IPointStyle style) {
        double size = 0;
        if (style != null && style.size() > 0) {
            // Only the first entry is read, and it must be a font symbol or the cast throws.
            final IFontSymbol fontSymbol = (IFontSymbol) style.get(0);
            final IFont font = fontSymbol.getFont();
            if (font != null) {
                // The size is read in the font's own unit and truncated toward zero, so 10.7
                // becomes 10.
                size = font.getSize().getValue(font.getSize().getUnit(), null);
            }
        }
        return (int) size;
    }

    private Color getColor(IPointStyle style) {
        if (style != null && style.size() > 0) {
            final IFontSymbol fontSymbol = (IFontSymbol) style.get(0);
            final IFont font = fontSymbol.getFont();
            if (font != null) {
                final Object paint = font.getPaint();
                if (paint != null) {
                    return getColor(paint);
                }
            }
        }
        return Color.BLACK;
    }

    private Color getColor(ILineStyle style) {
        if (style != null && style.size() > 0) {
            final ILineRendition rendition = style.get(0);
            if (rendition != null) {
                final Object stroke = rendition.getStroke();
                if (stroke != null) {
                    return getColor(stroke);
                }
            }
        }
        return Color.BLACK;
    }

    private int getSize(ILineStyle style) {
        if (style != null && !style.isEmpty()) {
            final ILineRendition rendition = style.get(0);
            if (rendition != null) {
                final PaperLength width = rendition.getWidth();
                if (width != null) {
                    return (int) width.getValue();
                }
            }
        }
        // A line without a usable width is treated as width 12.
        return 12;
    }

    private Color getColor(Object paint) {
        if (paint instanceof Color) {
            return (Color) paint;
        } else {
            // Any paint that is not a Color must be an ImagePaint; its non-white adjustment colour
            // stands for it.
            return ((ImagePaint) paint).getColorAdjustmentSet().getNonWhite();
        }
    }

    @Override
    public VisibilityConstraintList getVisibilityConstraints() {
        return m_modifierSupport.getVisibilityConstraints();
    }

    /**
     * set the number of range bins.
     *
     * @param numberOfBins the number of range bins.
     */
    public void setNumberOfBins(int numberOfBins) {
        // Only stores the count; the bins and styles stay unchanged until recompute or
        // recomputeStyles runs.
        ArgumentValidator.assertNotOutOfRangeMinimum("numberOfBins", numberOfBins, 2);
        m_numberOfBins = numberOfBins;
    }

    /**
     * return the number of range bins.
     *
     * @return the number of range bins.
     */
    public int getNumberOfBins() {
        return m_numberOfBins;
    }

    @Override
    public ApplyStylePart getThemeStylePart() {
        return m_applyStylePart;
    }

    public void setThemeStylePart(ApplyStylePart applyStylePart) {
        ArgumentValidator.assertNotNullReference("applyStylePart", applyStylePart);
        m_applyStylePart = applyStylePart;
    }

    /**
     * return a map of the legend row overrides against the individual ranges of the theme.
     * @return Map<Range, LegendRowOverride> of the overrides on the theme.
     */
    @Override
    public Map<Range, LegendRowOverride> getLegendRowOverride() {
        return m_modifierSupport.getLegendRowOverride();
    }

    /**
     * return the LegendRowOrder which will be applied to the legend rows
     * representing the theme.
     *
     * @return LegendRowOrder to apply to the legend rows of the theme.
     */
    @Override
    public LegendRowOrder getLegendRowOrder() {
        return m_modifierSupport.getLegendRowOrder();
    }

    /**
     * set the LegendRowOrder which will be applied to the legend rows
     * representing the theme.
     *
     * @param legendRowOrder the LegendRowOrder to apply to the legend rows of the theme.
     */
    @Override
    public void setLegendRowOrder(LegendRowOrder legendRowOrder) {
        m_modifierSupport.setLegendRowOrder(legendRowOrder);
    }

    @Override
    public String getRefId() {
        return m_modifierSupport.getRefId();
    }

    @Override
    public void setRefId(String refId) {
        m_modifierSupport.setRefId(refId);
    }

}
