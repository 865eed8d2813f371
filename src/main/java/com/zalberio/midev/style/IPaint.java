package com.zalberio.midev.style;

import com.zalberio.midev.util.PublicAPI;

import java.io.Serializable;

/**
 * A paint that is not a plain color: an image ({@code ImagePaint}) or a tiled symbol
 * ({@code SymbolPaint}). Paint-valued properties of the style model hold either a
 * {@code java.awt.Color} or an {@code IPaint}.
 */
@PublicAPI
public interface IPaint extends Serializable {
}
