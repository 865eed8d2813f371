/*
 * Maps the two integer codes the native side uses to enum constants and back: value() gives a
 * constant's code, and type(code) finds the constant for a code.
 */
package com.zalberio.midev.raster.mrr.jna;

public enum SMIR_GridClassificationType 
	{ 
		GridClassificationType_Numeric(0), 
		GridClassificationType_Classified(1);
	
		private final int value; 
	
		SMIR_GridClassificationType(int value) {
			this.value = value; 
		}
		
		public int value() { 
			return value; }
		
		/**
		 * Scans values() in order, so type(1) returns GridClassificationType_Classified; a code
		 * with no constant, such as 2, throws IllegalArgumentException rather than returning null.
		 */
		public static SMIR_GridClassificationType type(int code) { 
			for (SMIR_GridClassificationType type : SMIR_GridClassificationType.values()) {
				if (type.value() == code) return type; }
			throw new IllegalArgumentException("The given value doesn't match any type.");
		}
		
	}
