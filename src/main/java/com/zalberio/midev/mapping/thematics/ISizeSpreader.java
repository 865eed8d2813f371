package com.zalberio.midev.mapping.thematics;

import com.zalberio.midev.util.ISeries;

/**
 * ISizeSpreader generates a ranged collection of sizes.
 */

public interface ISizeSpreader extends ISeries<Integer> {

}
