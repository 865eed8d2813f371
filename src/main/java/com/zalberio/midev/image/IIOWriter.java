/*
 * Encodes a RenderedImage to an OutputStream through Image I/O by trying the supplied ImageWriter
 * candidates in order until one succeeds. The compression quality and the resolution handler are
 * set through chainable setters and kept as instance state. They apply to every later writeTo
 * call, where they shape each attempt's write parameters and default metadata.
 */
package com.zalberio.midev.image;

import com.zalberio.midev.logging.Logger;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

public final class IIOWriter {

	private static final Logger LOG = Logger.getInstance(IIOWriter.class);

	/**
	 * Null leaves each writer's default compression settings untouched.
	 */
	private Float m_compressionQuality;
	private IResolutionHandler m_resolutionHandler;

	public IIOWriter() {
		m_resolutionHandler = new ResolutionHandler();
	}
	
	public IIOWriter setCompressionQuality(Float compressionQuality) {
		m_compressionQuality = compressionQuality;
		return this;
	}
	
	public IIOWriter setResolutionHandler(IResolutionHandler resolutionHandler) {
		if (resolutionHandler == null) {
			// A null handler is replaced rather than stored, so writeTo can call setResolution
			// without a null check.
			resolutionHandler = new ResolutionHandler(null);
		}
		m_resolutionHandler = resolutionHandler;
		return this;
	}

	public void writeTo(RenderedImage image, Iterator<ImageWriter> imageWriters, OutputStream outputStream) {
		boolean bWritten = false;
		ImageTypeSpecifier imageTypeSpecifier = new ImageTypeSpecifier(image);
		while (!bWritten && imageWriters.hasNext()) {
			ImageWriter imageWriter = imageWriters.next();
			try {
				ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();
				if (m_compressionQuality != null) {
					// A writer that cannot compress rejects explicit mode with an exception, and
					// the catch below counts that as a failed attempt.
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionQuality(m_compressionQuality);
				}
				IIOMetadata imageMetadata = imageWriter.getDefaultImageMetadata(imageTypeSpecifier, writeParam);
				m_resolutionHandler.setResolution(imageMetadata);
				IIOImage iioImage = new IIOImage(image, null, imageMetadata);
				try (ImageOutputStream imageOut = ImageIO.createImageOutputStream(outputStream)) {
					imageWriter.setOutput(imageOut);
					imageWriter.write(iioImage);
					imageOut.flush();
					bWritten = true;
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			} catch (Throwable t) {
				LOG.debug("ImageWriter did not work. Trying another.", t);
			} finally {
				imageWriter.dispose();
			}
		}
		if (!bWritten) {
			throw new IllegalStateException("Could not find a suitable ImageWriter.");	
		}
	}
}
