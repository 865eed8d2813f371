/*
 * Registers the base transverse Mercator factory under the single code projection34 of the
 * "mapinfo" code space, passing the EXTENDED modification to the base constructor.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.util.Code;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TransverseMercatorExtendedFactory extends TransverseMercatorFactory
    {
    private static final Set<Code> CODE_SET;

    static
        {
        Set<Code> result = new HashSet<Code>();
        result.add(new Code("mapinfo", "projection34"));   // Extended Transverse Mercator
        CODE_SET = Collections.unmodifiableSet(result);
        }

    public TransverseMercatorExtendedFactory()
        {
        super(Modification.EXTENDED);
        }

    /**
     * Overrides the base factory's codes, so this factory reports only its own set.
     */
    @Override
    public Set<Code> getSupportedCodes()
        {
        return CODE_SET;
        }
    }
