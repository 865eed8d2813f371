package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.style.MarkerContinuousPlacement;

/**
 * This class provide support to build a draw instance, which includes the main draw imformation after initialize.
 */
public final class BlockDrawFactory {
	
	/**
	 * private constructor for BlockDrawFactory to prevent instantiation
	 */
	private BlockDrawFactory()throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Static factory method for creating a BlockDraw.
	 **/ 
	public static BlockDraw createInstance(MarkerContinuousPlacement placement, int dotsPerInch) {
		// Every call builds a new BlockDraw; nothing is cached.
		return new BlockDraw(placement,dotsPerInch);
	}

}
