package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.mapping.labeling.LabelProperties;
import com.zalberio.midev.mapping.labeling.TextLabelInfo;
import com.zalberio.midev.mapping.labeling.TextLabelProperties;
import com.zalberio.midev.mapping.rendering.util.StyleMergeUtilities;
import com.zalberio.midev.style.HorizontalAlignment;
import com.zalberio.midev.style.IFont;
import com.zalberio.midev.style.Justification;
import com.zalberio.midev.style.StyledText;
import com.zalberio.midev.style.VerticalAlignment;
import com.zalberio.midev.style.rendering.CanvasDefaults;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;

/**
 * Provides generic utility function for the renderer to use concerning styles and labels.
 */
public class LabelUtilities {
    private LabelUtilities() {
    }


    /**
     * Gets the horizontal justification of a label.  Defaults to LEFT if the property has not been set.
     * @param labelProperties label properties.
     * @return The horizontal justification.
     */
    public static HorizontalAlignment getHorizontalAlignment(LabelProperties labelProperties) {
        HorizontalAlignment def = null;
        if (labelProperties != null) {
            def = labelProperties.getHorizontalAlignment();
        }
        if (def == null) {
            def = HorizontalAlignment.LEFT;
        }
        return def;
    }


    /**
     * Gets the vertical justification of a label.  Defaults to BASELINE if the property has not been set.
     * @param labelProperties label properties.
     * @return The vertical justification.
     */
    public static VerticalAlignment getVerticalAlignment(LabelProperties labelProperties) {
        VerticalAlignment def = null;
        if (labelProperties != null) {
            def = labelProperties.getVerticalAlignment();
        }
        if (def == null) {
            def = VerticalAlignment.BASELINE;
        }
        return def;
    }


    /**
     * Gets the paragraph justification of a label.  Defaults to LEFT if the property has not been set.
     * @param labelProperties label properties.
     * @return The paragraph justification.
     */
    public static Justification getJustification(TextLabelProperties labelProperties) {
        Justification def = null;
        if (labelProperties != null) {
            def = labelProperties.getJustification();
        }
        if (def == null) {
            def = Justification.LEFT;
        }
        return def;
    }


    /**
     * Gets the rotation of a label.  Defaults to 0 degrees if the property has not been set.
     * @param labelProperties label properties.
     * @return The rotation angle.
     */
    public static Angle getRotation(LabelProperties labelProperties) {
        Angle def = null;
        if (labelProperties != null) {
            def = labelProperties.getRotation();
        }
        if (def == null) {
            def = new Angle(0, AngularUnit.DEGREE);
        }
        return def;
    }


    /**
     * Gets a merged array of styled text using the properties in the parent TextLabelInfo.
     * @param label TextLabelInfo
     * @return An array of styled text.
     */
    public static StyledText[] getMergedText(TextLabelInfo label) {
        StyledText[] text = label.getText();
        IFont headerFont = null;
        // The label's own style font is used as the base; without one, the canvas default font is
        // used.
        if (label.getProperties() != null && label.getProperties().getStyle() != null && label.getProperties().getStyle().getFont() != null){
        		headerFont = label.getProperties().getStyle().getFont();
        }else {
	        headerFont = CanvasDefaults.getDefaultIFont();
        }
        
        StyledText[] mergedStyledText = new StyledText[text.length];
        for (int n = 0; n < text.length; n++) {
            IFont font;
            if(headerFont != null){
            	if(text[n].getFont() != null) {
            		// The header font is copied before the merge so that the label's shared font
            		// object is not changed by merging per-run fonts into it.
            		IFont clonedHeaderFont = headerFont.getCopy();
            		font = StyleMergeUtilities.merge(clonedHeaderFont, text[n].getFont());
            	}else {
            		// With no run font, the header font object itself is reused by every such run.
            		font = headerFont;
            	}
            } else {
            	// Only reached if the canvas default font is also null; the run keeps its own
            	// font, which may be null.
            	font = text[n].getFont();
            }
            // Builds a new StyledText per run, so the label's original text array is left
            // untouched.
            mergedStyledText[n] = new StyledText(text[n].getText(), font, text[n].getLocale());
        }
        return mergedStyledText;
    }
}
