/*
 * Registers the Belgian Lambert 72 variant of the Lambert Conformal Conic factory: it passes the
 * Belgium1972 modification to the parent constructor and reports only the MapInfo projection19
 * code as supported.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.util.Code;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LambertConformalConicBelgium1972Factory extends LambertConformalConicFactory
    {
    private static final Set<Code> CODE_SET;

    static
        {
        Set<Code> result = new HashSet<Code>();
        result.add(new Code("mapinfo", "projection19"));   // Belgian Lambert 72
        CODE_SET = Collections.unmodifiableSet(result);
        }

    public LambertConformalConicBelgium1972Factory()
        {
        super(Modification.Belgium1972);
        }

    @Override
    public Set<Code> getSupportedCodes()
        {
        return CODE_SET;
        }
    }
