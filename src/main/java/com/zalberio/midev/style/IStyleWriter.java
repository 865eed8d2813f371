package com.zalberio.midev.style;

/**
 * An interface describing the operations available to a style writer.
 */
public interface IStyleWriter {
    /**
     * Writes the provided font.
     * @param font the font to write.
     */
    public void write(IFont font);

    /**
     * Writes the provided style.
     * @param style the style to write.
     */
    public void write(IStyle style);
}
