/*
 * Maps a pixel data type to the strategy that decodes its bytes and passes the alpha flag through.
 * Only RGBA, RGB and BGR can be rendered.
 */
package com.zalberio.midev.raster.mrr.display;

import com.zalberio.midev.raster.mrr.jna.MIR_DataType;

public class DisplayStrategyFactory {
    public static IColorDisplayStrategy getDisplayStrategy(MIR_DataType NumType, boolean showAlpha) {
        switch (NumType) {
            case RGBA:
                return new RGBADisplayStrategy(showAlpha);
            case RGB:
                return new RGBDisplayStrategy(showAlpha);
            case BGR:
                return new BGRDisplayStrategy(showAlpha);
            // Any other type gets an IllegalArgumentException naming it. A null NumType fails
            // earlier, in the switch itself.
            default:
                throw new IllegalArgumentException("Data type not supported for rendering " + NumType);
        }
    }
}
