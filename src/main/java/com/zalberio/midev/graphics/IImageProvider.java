/*
 * Contract for a source that turns a URI into an image.
 */
package com.zalberio.midev.graphics;

import java.awt.image.BufferedImage;
import java.net.URI;

public interface IImageProvider
{
   BufferedImage getImage(URI uri);
}
