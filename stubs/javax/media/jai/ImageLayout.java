/*
 * Stand-in for Java Advanced Imaging's javax.media.jai.ImageLayout (JAI is served by no
 * registry). Only the full constructor the SDK's tiled images call: the bounds, the tile grid and
 * the sample and colour models of an image.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

public class ImageLayout {

    /**
     * Fields only, without the getters JAI's ImageLayout has.
     */
    final int m_minX;
    final int m_minY;
    final int m_width;
    final int m_height;
    final int m_tileGridXOffset;
    final int m_tileGridYOffset;
    final int m_tileWidth;
    final int m_tileHeight;
    final SampleModel m_sampleModel;
    final ColorModel m_colorModel;

    public ImageLayout(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
            int tileWidth, int tileHeight, SampleModel sampleModel, ColorModel colorModel) {
        m_minX = minX;
        m_minY = minY;
        m_width = width;
        m_height = height;
        m_tileGridXOffset = tileGridXOffset;
        m_tileGridYOffset = tileGridYOffset;
        m_tileWidth = tileWidth;
        m_tileHeight = tileHeight;
        m_sampleModel = sampleModel;
        m_colorModel = colorModel;
    }
}
