package com.zalberio.midev.image.spi;

/**
 * What an image is written as: a MIME type and, optionally, a resolution in dots per inch.
 */
public final class ImageWriterParam {

	private final String m_mimeType;

	/**
	 * Null means no resolution. The writers then leave the image metadata's resolution as it is.
	 */
	private final Integer m_resolution;

	public ImageWriterParam(String mimeType) {
		this(mimeType, null);
	}

	/**
	 * Any int is stored as given, including zero or a negative number.
	 */
	public ImageWriterParam(String mimeType, int resolution) {
		this(mimeType, Integer.valueOf(resolution));
	}

	private ImageWriterParam(String mimeType, Integer resolution) {
		m_mimeType = mimeType;
		m_resolution = resolution;
	}

	public String getMimeType() {
		return m_mimeType;
	}

	/**
	 * @return the resolution in dots per inch, or null when none is given.
	 */
	public Integer getResolution() {
		return m_resolution;
	}
}
