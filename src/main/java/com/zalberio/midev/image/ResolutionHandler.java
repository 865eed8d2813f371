package com.zalberio.midev.image;

import com.zalberio.midev.unit.PaperUnit;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NodeList;

/**
 * Writes a resolution in dots per inch into image metadata: PNG's pHYs chunk, JPEG's JFIF header
 * and, through the standard metadata format (pixel sizes in millimetres), TIFF's resolution tags.
 */
public final class ResolutionHandler implements IResolutionHandler {

	private static final String PNG_FORMAT = "javax_imageio_png_1.0";

	private static final String JPEG_FORMAT = "javax_imageio_jpeg_image_1.0";

	private final Integer m_dotsPerInch;

	/**
	 * A handler for the default resolution of the SDK, 96 dots per inch.
	 */
	public ResolutionHandler() {
		this(Integer.valueOf(PaperUnit.DEFAULT_DPI));
	}

	/**
	 * @param dotsPerInch the resolution, or null to leave the metadata alone.
	 */
	public ResolutionHandler(Integer dotsPerInch) {
		m_dotsPerInch = dotsPerInch;
	}

	@Override
	public void setResolution(IIOMetadata metadata) {
		// Nothing is written for a null resolution, null metadata or read-only metadata.
		if (m_dotsPerInch == null || metadata == null || metadata.isReadOnly()) {
			return;
		}
		if (PNG_FORMAT.equals(metadata.getNativeMetadataFormatName())) {
			// The JDK's PNG writer reads the standard pixel size as pixels per millimetre, so
			// PNG gets its own pHYs chunk in pixels per metre.
			String pixelsPerMetre = Long.toString(Math.round(m_dotsPerInch / 0.0254));
			// 96 dpi gives 96 / 0.0254 = 3779.5, which rounds to 3780 pixels per metre on both
			// axes.
			IIOMetadataNode physical = new IIOMetadataNode("pHYs");
			physical.setAttribute("pixelsPerUnitXAxis", pixelsPerMetre);
			physical.setAttribute("pixelsPerUnitYAxis", pixelsPerMetre);
			physical.setAttribute("unitSpecifier", "meter");
			IIOMetadataNode root = new IIOMetadataNode(PNG_FORMAT);
			root.appendChild(physical);
			merge(metadata, PNG_FORMAT, root);
			return;
		}
		if (JPEG_FORMAT.equals(metadata.getNativeMetadataFormatName())) {
			// The JDK's JPEG writer turns the standard pixel size into whole dots per centimetre
			// (150 dpi gives 1), so the JFIF header, where the image has one, takes dots per inch.
			IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(JPEG_FORMAT);
			// getAsTree returns a tree of its own, so the changes below reach the metadata only
			// through the merge.
			NodeList headers = root.getElementsByTagName("app0JFIF");
			// An image without a JFIF header keeps its resolution as it is.
			if (headers.getLength() > 0) {
				IIOMetadataNode jfif = (IIOMetadataNode) headers.item(0);
				// In JFIF, resUnits 1 means the densities are in dots per inch.
				jfif.setAttribute("resUnits", "1");
				jfif.setAttribute("Xdensity", m_dotsPerInch.toString());
				jfif.setAttribute("Ydensity", m_dotsPerInch.toString());
				merge(metadata, JPEG_FORMAT, root);
			}
			return;
		}
		// Formats that are neither PNG nor JPEG and have no standard metadata are left alone.
		if (!metadata.isStandardMetadataFormatSupported()) {
			return;
		}
		// Millimetres per pixel: 96 dpi gives 25.4 / 96, about 0.2646.
		String pixelSize = Double.toString(25.4 / m_dotsPerInch);
		IIOMetadataNode horizontal = new IIOMetadataNode("HorizontalPixelSize");
		horizontal.setAttribute("value", pixelSize);
		IIOMetadataNode vertical = new IIOMetadataNode("VerticalPixelSize");
		vertical.setAttribute("value", pixelSize);
		IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
		dimension.appendChild(horizontal);
		dimension.appendChild(vertical);
		IIOMetadataNode root = new IIOMetadataNode(IIOMetadataFormatImpl.standardMetadataFormatName);
		root.appendChild(dimension);
		merge(metadata, IIOMetadataFormatImpl.standardMetadataFormatName, root);
	}

	private static void merge(IIOMetadata metadata, String format, IIOMetadataNode root) {
		try {
			// A tree the format rejects becomes an IllegalStateException and is not returned to
			// the caller as a checked exception.
			metadata.mergeTree(format, root);
		} catch (IIOInvalidTreeException e) {
			throw new IllegalStateException("The image metadata does not take a resolution", e);
		}
	}
}
