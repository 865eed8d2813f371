package com.zalberio.midev.data;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.misql.TableSpecificationList;

import java.util.List;
import java.util.Map;

/**
 * A data source that runs one search across several of its own tables itself (a join), instead of
 * the data engine joining them.
 */
public interface IDataSourceSearchable
{
    /** @return whether {@link #search} can run a search over these tables. */
    boolean supportsSearch(List<IDataSourceTable> tables);

    /**
     * Runs the search over the tables named by the table specifications.
     *
     * @param tableList the tables in the order of the specifications
     * @param tableMap  the tables by the names the search uses
     */
    ICursor search(ISearch search, TableSpecificationList tableSpecifications, List<BoundParameter> parameters,
                   Map<CursorProperties, Object> cursorProperties, List<ITable> tableList,
                   Map<String, IDataSourceTable> tableMap);

    /** @return the filter capabilities of the tables, widened by what a search here can do more. */
    FilterCapabilities modifyFilterCapabilities(FilterCapabilities filterCapabilities);
}
