package com.zalberio.midev.data;

import com.zalberio.midev.language.BoundParameter;
import com.zalberio.midev.language.ISearch;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.misql.TableSpecificationList;

import java.util.List;
import java.util.Map;

/**
 * A data source that runs a search over several of its own tables at once (a join) itself.
 */
public interface IDataSourceSearchable
{
    /**
     * True when the data source can run one search over all of {@code tables}.
     */
    boolean supportsSearch(List<IDataSourceTable> tables);

    /**
     * Run only after supportsSearch has returned true for the tables involved. The data source
     * searches the whole join itself and gives back one cursor for the result.
     */
    ICursor search(ISearch search, TableSpecificationList tableSpecifications, List<BoundParameter> parameters,
            Map<CursorProperties, Object> cursorProperties, List<ITable> tables, Map<String, IDataSourceTable> tableMap);

    /**
     * The filter capabilities of a search over the data source's tables, given those of one table.
     */
    FilterCapabilities modifyFilterCapabilities(FilterCapabilities filterCapabilities);
}
