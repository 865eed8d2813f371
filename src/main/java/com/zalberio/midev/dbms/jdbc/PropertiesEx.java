/*
 * Reads typed values from a Properties object, matching keys without regard to case and falling
 * back to a default when no key matches. getString scans every entry, and the Boolean and Integer
 * getters parse whatever string it finds.
 */
package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.util.ArgumentValidator;

import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class PropertiesEx
{

	private final Properties m_properties;

	public PropertiesEx(final Properties properties)
	{
		ArgumentValidator.assertNotNullReference("properties", properties);

		m_properties = properties;
	}

	public String getString(final String key)
	{
		return this.getString(key, null);
	}

	public String getString(final String key, final String defaultValue)
	{
		ArgumentValidator.assertNotNullReference("key", key);

		// A linear scan replaces getProperty so that "MaxActive" and "maxactive" both match. If
		// two keys differ only in case, the first one the entry set yields wins.
		final Set<Map.Entry<Object, Object>> entries = m_properties.entrySet();
		for (final Map.Entry<Object, Object> entry : entries)
		{
			// Every key reached in the scan must be a String, and so must the matched value. Any
			// other type throws ClassCastException.
			final String entryKey = (String)entry.getKey();
			if (entryKey.equalsIgnoreCase(key))
			{
				return (String)entry.getValue();
			}
		}
		return defaultValue;
	}

	public Boolean getBoolean(final String key)
	{
		return this.getBoolean(key, null);
	}

	public Boolean getBoolean(final String key, final Boolean defaultValue)
	{
		final String strValue = getString(key);
		if (strValue == null)
		{
			return defaultValue;
		}
		// Any text other than "true" in any case, for example "yes", yields false rather than the
		// default.
		return Boolean.parseBoolean(strValue);
	}

	public Integer getInt(final String key)
	{
		final String strValue = getString(key);
		if (strValue == null)
		{
			return null;
		}
		return Integer.parseInt(strValue);
	}

	public Integer getInt(final String key, final Integer defaultValue)
	{
		final String strValue = getString(key);
		if (strValue == null)
		{
			return defaultValue;
		}
		// The default only covers an absent key. A present but non-numeric value such as "abc"
		// throws NumberFormatException.
		return Integer.parseInt(strValue);
	}
}
