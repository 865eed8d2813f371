/*
 * Orders IFeature objects by attribute values, either on one attribute index or on several in
 * priority order, each with its own direction. A null m_indices selects the single-index form;
 * otherwise the first non-zero per-column result decides. Each column comparison picks a typed
 * getter from the attribute's data type and maps the CompareResult to 1, 0 or -1, with nulls
 * sorting after any value.
 */
package com.zalberio.midev.dp.index.btree;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.util.Compare;
import com.zalberio.midev.feature.util.CompareResult;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.OrderByDirection;

import java.util.Comparator;

/*
 * Compares features over one column or set of columns. When performing
 * multi-column comparison, comparisons are performed on columns in
 * their position in the indices array.
 */
public class FeatureComparator implements Comparator<IFeature>
{
	private int m_idx;
	private int[] m_indices;
	private OrderByDirection[] m_sortTypes;
	
	public FeatureComparator(int idx)
	{
		m_idx = idx;
	}
	
	public FeatureComparator(int[] indices, OrderByDirection[] sortTypes)
	{
		ArgumentValidator.assertNotNullReference("indices", indices);
		ArgumentValidator.assertNotNullReference("sortTypes", sortTypes);

		// Each index needs a matching direction because both arrays are read at the same position.
		if(indices.length != sortTypes.length)
			throw new IllegalArgumentException();
		
		m_indices = indices;
		m_sortTypes = sortTypes;
	}
	
	@Override
	public int compare(IFeature f1, IFeature f2)
	{
		// Null m_indices means the single-index constructor was used.
		if(m_indices == null)
			return compare(f1, f2, m_idx);
		
		int result = 0;
		
		for(int i = 0; i < m_indices.length; i++)
		{
			// Descending swaps the arguments instead of negating, so for that column nulls come
			// first.
			if(m_sortTypes[i].equals(OrderByDirection.ASCENDING))
				result = compare(f1, f2, m_indices[i]);
			else
				result = compare(f2, f1, m_indices[i]);
			
			if(result != 0)
				return result;
		}
		// All columns equal gives 0, as does an empty indices array.
		return result;
	}
	
	private int compare(IFeature f1, IFeature f2, int idx)
	{
		// In argument order, null counts as greater than any value; e.g. f1 null and f2 holding 5
		// give 1.
		if(f1.isNull(idx))
		{
			if(f2.isNull(idx))
				return 0;
			else
				return 1;
		}
		else if(f2.isNull(idx))
			return -1;
		
		CompareResult r;

		// Only f1's metadata is read to choose how column idx is compared.
		switch(f1.getMetadata().getAttributeDefinitions().get(idx).getDataType())
		{
			case STRING:
				r = Compare.Compare(f1.getString(idx), f2.getString(idx));
				break;
			case LONG_INTEGER:
				r = Compare.Compare(f1.getLong(idx), f2.getLong(idx));
				break;
			case INTEGER:
				r = Compare.Compare(f1.getInt(idx), f2.getInt(idx));
				break;
			case SHORT_INTEGER:
				r = Compare.Compare(f1.getShort(idx), f2.getShort(idx));
				break;
			case BYTE:
				r = Compare.Compare(f1.getByte(idx), f2.getByte(idx));
				break;
			case DOUBLE:
				r = Compare.Compare(f1.getDouble(idx), f2.getDouble(idx));
				break;
			case FLOAT:
				r = Compare.Compare(f1.getFloat(idx), f2.getFloat(idx));
				break;
			case BOOLEAN:
				r = Compare.Compare(f1.getBoolean(idx), f2.getBoolean(idx));
				break;
			case DATE:
				r = Compare.Compare(f1.getDate(idx), f2.getDate(idx));
				break;
			case TIME:
				r = Compare.Compare(f1.getTime(idx), f2.getTime(idx));
				break;
			case DATE_TIME:
				r = Compare.Compare(f1.getDateTime(idx), f2.getDateTime(idx));
				break;
			case DATE_TIME_ZONE:
				r = Compare.Compare(f1.getDateTimeZone(idx), f2.getDateTimeZone(idx));
				break;
			case TIMESPAN:
				r = Compare.Compare(f1.getTimespan(idx), f2.getTimespan(idx));
				break;
			case FEATURE_GEOMETRY:
				r = Compare.Compare(f1.getFeatureGeometry(idx), f2.getFeatureGeometry(idx));
				break;
			case RASTER:
				r = Compare.Compare(f1.getRasterDataset(idx), f2.getRasterDataset(idx));
				break;
			case BINARY:
				r = Compare.Compare(f1.getBinary(idx), f2.getBinary(idx));
				break;
			case CHAR:
				r = Compare.Compare(f1.getChar(idx), f2.getChar(idx));
				break;
			// DBASE_DECIMAL values are compared through getDouble.
			case DBASE_DECIMAL:
				r = Compare.Compare(f1.getDouble(idx), f2.getDouble(idx));
				break;
			case STYLE:				
				r = Compare.Compare(f1.getStyle(idx), f2.getStyle(idx));
				break;
			default:
				throw new UnsupportedOperationException();
		}

		// Any result other than GREATER_THAN or EQUAL becomes -1.
		if(r == CompareResult.GREATER_THAN)
			return 1;
		else if(r == CompareResult.EQUAL)
			return 0;
		else
			return -1;
	}
}
