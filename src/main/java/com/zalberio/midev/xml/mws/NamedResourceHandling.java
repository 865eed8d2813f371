package com.zalberio.midev.xml.mws;

/**
 * This determines whether to write the definition of named resources
 * or only reference them.
 */
public enum NamedResourceHandling {
	
	/**
	 * Write a simple reference to the resource.
	 */
	REFERENCE,
	/**
	 * Write the definition of the resource.
	 */
	DEFINITION
}
