package com.zalberio.midev.mapping;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.mapping.thematics.GraduationMethod;
import com.zalberio.midev.style.IStyle;

/**
 * A layer that uses a graduated symbol theme to render a data-driven style symbol.
 */
public interface IGraduatedSymbolLayer extends IObjectThemeLayer<Integer> {
    /**
     * The expression of the field that is being rendered with this theme.
     *
     * @return the expression defining the field, not {@code null}
     */
    String getValueExpression();

    /**
     * Returns the spatial expression used for geometry.
     *
     * @return the spatial expression
     */
    String getSpatialExpression();


    /**
     * Sets the value used to generate the symbol at size.
     *
     * @param value a valid value, must be greater than 0
     */
    void setValueAtSize(double value);

    /**
     * Returns the value used to generate the symbol at size on.
     *
     * @return the value at size
     */
    double getValueAtSize();

    /**
     * Returns the symbol used to represent positive values.
     *
     * @return the positive symbol, not {@code null}
     */
    IStyle getPositiveSymbol();

    /**
     * Sets the symbol used to represent positive values.
     *
     * @param style the positive symbol, not {@code null}
     */
    void setPositiveSymbol(IStyle style);

    /**
     * Returns whether or not the positive symbol  is to be shown.
     *
     * @return {@code true} if the positive symbol is to be shown, otherwise {@code false}
     */
    boolean isPositiveSymbolVisible();

    /**
     * Sets whether to show the positive symbol or not.
     *
     * @param showPositiveSymbol {@code true} to show the positive symbol, otherwise {@code false}
     */
    void setPositiveSymbolVisible(boolean showPositiveSymbol);

    /**
     * Returns the symbol used to represent negative values.
     *
     * @return the negative symbol, not {@code null}
     */
    IStyle getNegativeSymbol();

    /**
     * Sets the symbol used to represent negative values.
     *
     * @param style the negative symbol, not {@code null}
     */
    void setNegativeSymbol(IStyle style);

    /**
     * Returns whether or not the negative symbol style is to be shown.
     *
     * @return {@code true} if the negative symbol style is to be shown, otherwise {@code false}
     */
    boolean isNegativeSymbolVisible();

    /**
     * Sets whether to show the negative symbol style or not.
     *
     * @param showNegativeSymbol {@code true} to show the negative symbol style, otherwise {@code false}
     */
    void setNegativeSymbolVisible(boolean showNegativeSymbol);

    /**
     * Returns whether the negative symbol style is default or not.
     *
     * @return {@code true} if the negative symbol is not the default, otherwise {@code  false}
     */
    boolean isNegativeSymbolStyleNonDefault();

    /**
     * Returns the value that will be ignored when computing graduated sizes.
     *
     * @return the value to ignore
     */
    double getIgnoredValue();

    /**
     * Sets the value that will be ignored when computing graduated sizes.
     *
     * @param ignoredValue the value to ignore
     */
    void setIgnoredValue(double ignoredValue);

    /**
     * Returns whether the value to be ignored will be ignored.
     *
     * @return {@code true} if values will be ignored, otherwise {@code false}
     */
    boolean isIgnoreEnabled();

    /**
     * Sets whether to ignore the ignored value.
     *
     * @param enable {@code true} to ignore the ignored value, otherwise {@code false}
     */
    void setIgnoreEnabled(boolean enable);

    /**
     * Sets the method for graduation.
     *
     * @param graduationMethod the graduation method, not {@code null}
     */
    void setGraduationMethod(GraduationMethod graduationMethod);

    /**
     * Returns the method for graduation.
     *
     * @return the graduation method, not {@code null}
     */
    GraduationMethod getGraduationMethod();

    /**
     * Returns a deep copy of this {@link IGraduatedSymbolLayer}.
     *
     * @return the copied layer, never {@code null}
     */
    IGraduatedSymbolLayer getCopy();


    /**
     * Returns the {@link Envelope}.
     *
     * @return the envelop, not {@code null}
     */
    Envelope getBounds();

    /**
     * Returns the reference scale.
     *
     * @return the reference scale
     */
    double getReferenceScale();

    /**
     * Sets the reference scale.
     *
     * @param referenceScale the reference scale
     */
    void setReferenceScale(double referenceScale);

    /**
     * Returns if the reference scale is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    boolean isReferenceScaleEnabled();

    /**
     * Sets if the reference scale is enabled.
     *
     * @param referenceScaleEnabled {@code true} if enable, otherwise {@code false}
     */
    void setReferenceScaleEnabled(boolean referenceScaleEnabled);

}
