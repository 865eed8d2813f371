/*
 * Holds mutable font settings as a plain bean: each setter stores its argument without checks, and
 * each getter returns the stored value. Style and size are int and read 0 until set. Name,
 * opacity, background opacity and both colors are objects and read null until set.
 */
package com.zalberio.midev.style.mapbasic;

public class MapBasicFontProperties {
    private String m_fontName;
    private int m_style;
    private int m_size;
    private Number m_opacity;
    private Number m_backgroundOpacity;
    /**
     * Colors are stored as Integer values rather than Color objects. A null value means the color
     * was never set.
     */
    private Integer m_foreground_color;
    private Integer m_background_color;


    public void setFontName(String fontName) {
        m_fontName = fontName;
    }
    public String getFontName() {
        return m_fontName;
    }
    public void setSize(int size) {
        m_size = size;
    }
    public int getSize() {
        return m_size;
    }
    /**
     * No range is enforced, so any Number, including null, is stored as given.
     */
    public void setOpacity(Number opacity) {
        m_opacity = opacity;
    }
    public Number getOpacity() {
        return m_opacity;
    }
    public void setBackgroundOpacity(Number backgroundOpacity) {
        m_backgroundOpacity = backgroundOpacity;
    }
    public Number getBackgroundOpacity() {
        return m_backgroundOpacity;
    }
    public void setStyle(int style) {
        m_style = style;
    }
    public int getStyle() {
        return m_style;
    }
    public void setForeground_color(Integer fColor) {
        m_foreground_color = fColor;
    }
    public Integer getForeground_color() {
        return m_foreground_color;
    }
    public void setBackground_color(Integer bColor) {
        m_background_color = bColor;
    }
    public Integer getBackground_color() {
        return m_background_color;
    }
}
