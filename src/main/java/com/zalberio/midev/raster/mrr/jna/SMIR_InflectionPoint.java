package com.zalberio.midev.raster.mrr.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

/**
*  This structure is used to get information about remaped inflection point combining <i>szValue</i> and <i>nColor</i>
 *
 */
public class SMIR_InflectionPoint extends Structure {
	/**   Start value of interval */
	public char[/*256*/] value = new char[256];
	/**   RGB color value */
	public int color;
	/**   number of cells having this inflection point */
	public long count;

	public SMIR_InflectionPoint() {
		super();
	}

	@Override
	protected List<String> getFieldOrder() {
		return Arrays.asList("value", "color", "count");
	}

	/**
	* @param value (   Start value of interval ) Note: The size of <code>value</code> must be 256<br>
	* @param color (   RGB color value  )<br>
	* @param count (   number of cells having this inflection point  )<br>
	*/
	public SMIR_InflectionPoint(char value[], int color, long count) {
		// The value buffer has to stay exactly 256 long so that color and count keep their native
		// offsets.
		if (value.length != this.value.length){ 
			 throw new IllegalArgumentException("Wrong array size !");
		} else {
			// The array is stored as given, not copied.
			this.value = value;
		}
		this.color = color;
		this.count = count;
	}

	public SMIR_InflectionPoint(Pointer peer) {
		super(peer);
	}

	public static class ByReference extends SMIR_InflectionPoint implements Structure.ByReference {
		
	}

	public static class ByValue extends SMIR_InflectionPoint implements Structure.ByValue {
		
	}
}
