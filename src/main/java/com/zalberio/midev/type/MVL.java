package com.zalberio.midev.type;

import com.zalberio.midev.util.PublicAPI;

/**
 * A multi-valued logic value: true, false, or not known (e.g. without reading every record).
 */
@PublicAPI
public enum MVL {
	TRUE,
	FALSE,
	/**
	 * This value is neither TRUE nor FALSE, so callers must handle it apart from both.
	 */
	UNKNOWN
}
