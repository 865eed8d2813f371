package com.zalberio.midev.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds decimal formats that do not depend on the default locale, so numbers written with them
 * always use '.' as decimal separator.
 */
public final class DecimalFormatUtility
{
    private DecimalFormatUtility()
    {
    }

    public static DecimalFormat toDecimalFormat(String pattern)
    {
        // ROOT symbols keep output independent of the default locale: with pattern "0.0", 1.5 is
        // written "1.5", never "1,5".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
    }
}
