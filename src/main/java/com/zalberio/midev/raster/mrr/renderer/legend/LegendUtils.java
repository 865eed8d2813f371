package com.zalberio.midev.raster.mrr.renderer.legend;

import com.zalberio.midev.raster.mrr.PointerToStringHandle;
import com.zalberio.midev.raster.mrr.jna.MRRLibrary;
import com.zalberio.midev.raster.mrr.utils.MRRUtilities;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.LongByReference;

import java.awt.Color;

/**
 * The {@code LegendUtils} class represents utility methods for the MRRInflectionBuilder class.
 *
 */
class LegendUtils {

	/**
	 * Returns the Legend Item Count.
	 *
	 * @param nAlgBldHandle
	 *            the Algorithm Builder handle.
	 * @param nLegendHandle
	 *            the pointer returned from MIR_Legend_Create.
	 * @return the Legend Item Count.
	 */
	static long getLegendCount(LongByReference nAlgBldHandle, LongByReference nLegendHandle) {
		// Get number of legend Entries.
		LongByReference nCount = new LongByReference();
		// The native call writes the count into nCount; a failing result code goes to
		// MRRUtilities.handleResult before the value is read, so a zero left in nCount is never
		// returned as a real count.
		MRRUtilities.handleResult(MRRLibrary.MIR_Legend_GetItemCount(nAlgBldHandle, nLegendHandle, nCount));
		return nCount.getValue();
	}

	/**
	 * Returns the Legend Item Label.
	 *
	 * @param nAlgBldHandle
	 *            the Algorithm Builder handle.
	 * @param nLegendHandle
	 *            the pointer returned from MIR_Legend_Create.
	 * @param itemIndex
	 *            the item index of the Legend Item.
	 * @return the Legend Item Label.
	 */
	static String getLegendLabel(LongByReference nAlgBldHandle, LongByReference nLegendHandle, long itemIndex) {
		// The string handle is closed when the block ends, so the label is copied out with
		// getString before the return leaves the block.
		try (PointerToStringHandle stringHandle = new PointerToStringHandle()) {
			LongByReference index = new LongByReference(itemIndex);
			MRRUtilities.handleResult(
					MRRLibrary.MIR_Legend_GetItemLabel(nAlgBldHandle, nLegendHandle, index, stringHandle.getNativeHandle()));
			return stringHandle.getString();
		} 
	}

	/**
	 * Returns the Legend Item RGB value.
	 *
	 * @param nAlgBldHandle
	 *            the Algorithm Builder handle.
	 * @param nLegendHandle
	 *            the pointer returned from MIR_Legend_Create.
	 * @param itemIndex
	 *            the item index of the Legend Item.
	 * @return the Legend Item RGB value.
	 */
	static long getLegendColor(LongByReference nAlgBldHandle, LongByReference nLegendHandle, long itemIndex) {
		LongByReference nColor = new LongByReference();
		// The index is passed by reference because the native signature takes a pointer, not a
		// value.
		MRRUtilities.handleResult(MRRLibrary.MIR_Legend_GetItemColor(nAlgBldHandle, nLegendHandle,
				new LongByReference(itemIndex), nColor));
		return nColor.getValue();
	}

	/**
	 * Returns the Legend Item value.
	 *
	 * @param nAlgBldHandle
	 *            the Algorithm Builder handle.
	 * @param nLegendHandle
	 *            the pointer returned from MIR_Legend_Create.
	 * @param itemIndex
	 *            the item index of the Legend Item.
	 * @return the Legend Item value.
	 */
	static double getLegendValue(LongByReference nAlgBldHandle, LongByReference nLegendHandle, long itemIndex) {
		DoubleByReference dMin = new DoubleByReference();
		DoubleByReference dMid = new DoubleByReference();
		DoubleByReference dMax = new DoubleByReference();
		// The native call fills minimum, middle and maximum, but only the minimum is returned as
		// the item's value.
		MRRUtilities.handleResult(MRRLibrary.MIR_Legend_GetItemValue(nAlgBldHandle, nLegendHandle,
				new LongByReference(itemIndex), dMin, dMid, dMax));
		return dMin.getValue();
	}

	/**
	 * Converts the Color value to RGB equivalent value.
	 *
	 * @param color
	 *            the Color Value.
	 * @return the Color value in RGB form.
	 */
	static Color toColor(long color) {
		// The native colour keeps red in the low byte, green in the next and blue in the third, so
		// 0x00FF8040 gives r=0x40, g=0x80, b=0xFF. Bits above the third byte are ignored.
		int b = (int) ((color >> 16) & 0x000000FF);
		int g = (int) ((color >> 8) & 0x000000FF);
		int r = (int) (color & 0x000000FF);
		return new Color(r, g, b);
	}
}
