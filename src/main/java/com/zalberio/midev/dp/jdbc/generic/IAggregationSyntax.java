package com.zalberio.midev.dp.jdbc.generic;

import com.zalberio.midev.language.aggregation.AggregatingQueryAttribute;

/**
 * Functions for converting aggregation operations to query language specific representations.
 */
public interface IAggregationSyntax {

    /**
     * Formats aggregating attribute to query language snippets.
     *
     * @param operation the operation to be converted.
     * @return the converted operation.
     */
    String operationToSQL(AggregatingQueryAttribute operation);
}
