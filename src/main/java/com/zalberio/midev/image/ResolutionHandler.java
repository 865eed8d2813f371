package com.zalberio.midev.image;

import com.zalberio.midev.unit.PaperUnit;

import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * Writes a resolution in dots per inch into image metadata through the standard metadata format
 * (pixel sizes in millimetres), which the PNG, JPEG, BMP and TIFF writers carry into their files.
 */
public final class ResolutionHandler implements IResolutionHandler {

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
		if (m_dotsPerInch == null || metadata == null || metadata.isReadOnly()
				|| !metadata.isStandardMetadataFormatSupported()) {
			return;
		}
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
		try {
			metadata.mergeTree(IIOMetadataFormatImpl.standardMetadataFormatName, root);
		} catch (IIOInvalidTreeException e) {
			throw new IllegalStateException("The image metadata does not take a resolution", e);
		}
	}
}
