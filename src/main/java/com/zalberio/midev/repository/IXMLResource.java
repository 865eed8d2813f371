package com.zalberio.midev.repository;

/**
 * Resource storing its value as string.
 */
public interface IXMLResource extends Resource {
	/**
	 * Returns the content as string.
	 * @return The string returned.
	 */
	String getContent();
}
