package com.zalberio.midev.image.spi;

import com.zalberio.midev.image.IIOWriter;
import com.zalberio.midev.image.ResolutionHandler;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Writes images in the format a MIME type names, through the image I/O writers registered for it.
 */
public final class ImageWriters {

	private ImageWriters() {
	}

	public static byte[] toByteArray(ImageWriterParam param, RenderedImage image) {
		// The whole encoded image is held in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(param, image, out);
		return out.toByteArray();
	}

	/**
	 * @throws IllegalStateException if no writer for the MIME type can write the image.
	 */
	public static void write(ImageWriterParam param, RenderedImage image, OutputStream out) {
		// Every call builds a new writer and a new handler. No state is shared between calls.
		new IIOWriter()
				.setResolutionHandler(new ResolutionHandler(param.getResolution()))
				.writeTo(image, ImageIO.getImageWritersByMIMEType(param.getMimeType()), out);
	}
}
