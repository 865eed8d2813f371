package com.zalberio.midev.type;

import org.joda.time.IllegalFieldValueException;

/**
 * Helpers shared by the date and time types.
 */
final class MIDateTimeUtils {

	private MIDateTimeUtils() {
	}

	/**
	 * Turns Joda-Time's field exception into the {@link IllegalArgumentException} the date and time
	 * constructors document, naming the field, the value and its range.
	 * @param e the Joda-Time exception
	 * @return the exception to throw
	 */
	static RuntimeException buildException(IllegalFieldValueException e) {
		final StringBuilder sb = new StringBuilder();
		sb.append(e.getFieldName()).append(" value ");
		sb.append(e.getIllegalValueAsString());
		// Joda may report no bounds for a field. The message then says the value is not valid
		// instead of giving a range.
		if (e.getLowerBound() != null || e.getUpperBound() != null) {
			sb.append(" must be in the range [");
			// For example: "monthOfYear value 13 must be in the range [1,12]".
			sb.append(e.getLowerBound()).append(',').append(e.getUpperBound()).append(']');
		} else {
			sb.append(" is not valid");
		}
		// The Joda exception is kept as the cause.
		return new IllegalArgumentException(sb.toString(), e);
	}
}
