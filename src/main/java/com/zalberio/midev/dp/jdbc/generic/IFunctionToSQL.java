package com.zalberio.midev.dp.jdbc.generic;

/**
 * Functions for converting functions to query language specific representations.
 */
public interface IFunctionToSQL {

    /**
     * Builds the database specific substring expression for the given text and length.
     *
     * @return the substring expression
     */
    String subString(String text, int length);
}
