/*
 * Static helpers that convert between AWT Image, RenderedImage and BufferedImage and read images
 * through ImageIO. Writing builds an ImageWriterParam from a MIME type and hands it to
 * ImageWriters. The JAI helpers build a scale parameter block and drop alpha by band selection.
 * The only shared state is the default Toolkit and the fixed RGB band indices.
 */
package com.zalberio.midev.image;

import com.zalberio.midev.graphics.RasterInterpolationMode;
import com.zalberio.midev.image.spi.ImageWriterParam;
import com.zalberio.midev.image.spi.ImageWriters;
import com.zalberio.midev.util.ArgumentValidator;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.media.jai.Interpolation;
import javax.media.jai.JAI;

/**
 * This class provides a utility to read and write images.
 */
public final class ImageUtilities {

	private static final Toolkit TOOLKIT = Toolkit.getDefaultToolkit();
    private static final int[] RGB_BANDS = new int[] { 0, 1, 2 } ;

	private ImageUtilities() {
	}
	
	/**
	 * Returns the argument itself when it is already a BufferedImage of the requested type;
	 * otherwise it draws it into a new one, so the image must be loaded, since getWidth and
	 * getHeight give -1 while unknown and the constructor rejects that.
	 */
	public static BufferedImage toBufferedImage(Image image, int imageType) {
		if (image instanceof BufferedImage) {
			BufferedImage bufferedImage = (BufferedImage) image;
			if (bufferedImage.getType() == imageType) {
				return bufferedImage;
			}
		}
		
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		BufferedImage bufferedImage = new BufferedImage(width, height, imageType);
		bufferedImage.getGraphics().drawImage(image, 0, 0, null);
		return bufferedImage;
	}
	
	/**
	 * ImageIO returns null rather than throwing when no reader recognises the data.
	 */
	public static RenderedImage read(File file) throws IOException {
		return ImageIO.read(file);
	}
	
	public static RenderedImage read(InputStream is) throws IOException {
		return ImageIO.read(is);
	}
	
	public static byte[] toByteArray(RenderedImage image, String mimeType) {
		ImageWriterParam param = new ImageWriterParam(mimeType);
		return ImageWriters.toByteArray(param, image);
	}
	
	public static void write(RenderedImage image, OutputStream out, String mimeType, int resolution) {
		ImageWriterParam param = new ImageWriterParam(mimeType, resolution);
		ImageWriters.write(param, image, out);
	}
	
	/**
	 * Blocks until the tracker reports the image loaded, then returns the same instance; a failed
	 * load ends in a RuntimeException.
	 */
	public static Image waitForImage(Image image) {
		ImageTracker tracker = new ImageTracker(TOOLKIT);
	    if (tracker.waitForImage(image)) {
	    	return image;
	    }
	    throw new RuntimeException("Unable to load image.");
	}
	
	public static BufferedImage toBufferedImage(RenderedImage renderedImage) {
		ArgumentValidator.assertNotNullReference("renderedImage", renderedImage);
		// An existing BufferedImage is returned as is, without a copy.
		if (renderedImage instanceof BufferedImage) {
			return (BufferedImage) renderedImage;
		} else {
			ColorModel cm = renderedImage.getColorModel();
			// Copies every pixel into a new raster so the result does not depend on the source
			// image; a BufferedImage numbers its pixels from (0, 0) wherever the source starts.
			WritableRaster wRaster = renderedImage.copyData(null).createWritableTranslatedChild(0, 0);
			boolean isRasterPremultiplied = cm.isAlphaPremultiplied();
			return new BufferedImage(cm, wRaster, isRasterPremultiplied, null);
		}		
	}

	public static ParameterBlock createScaleParameterBlock(double scaleX, double scaleY, RasterInterpolationMode rasterInterpolationMode, RenderedImage image) {
		// A null mode falls back to nearest neighbour; every mode other than NEAREST maps to
		// bilinear.
		int type = (rasterInterpolationMode == RasterInterpolationMode.NEAREST || rasterInterpolationMode == null) ? Interpolation.INTERP_NEAREST  : Interpolation.INTERP_BILINEAR;
        Interpolation interpolation = Interpolation.getInstance(type);
		ParameterBlock pb = new ParameterBlock();
	    pb.addSource(image);
	    // The order follows the JAI Scale operation: x and y scale, x and y translation (both zero
	    // here), then the interpolation; the doubles are narrowed to float.
	    pb.add((float) scaleX);
	    pb.add((float) scaleY);
	    pb.add(0.0f);
	    pb.add(0.0f);
	    pb.add(interpolation);	
	    return pb;
	}
	
    public static RenderedImage stripAlpha(RenderedImage image) {
        if (image.getColorModel().hasAlpha()) {
            ParameterBlock params = new ParameterBlock() ;
            params.addSource(image) ;
            // Keeps bands 0, 1 and 2, so the fourth (alpha) band of a four-band RGBA image is
            // dropped; images without alpha come back unchanged.
            params.add(RGB_BANDS) ;
            image = JAI.create("BandSelect", params) ;
        }        
        return image ;
    }
    
    public static String getImageType(String type) {
    	// For example "image/png" gives "png"; a string with no slash has no second element and
    	// throws ArrayIndexOutOfBoundsException.
    	return type.split("/")[1];    	
    }

}
