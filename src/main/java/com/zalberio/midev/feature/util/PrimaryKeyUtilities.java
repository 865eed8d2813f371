package com.zalberio.midev.feature.util;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.CompositeKey;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AllType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Primary key helpers. A key of one attribute is an IntegerKey, a LongKey or a Key (string);
 * a key of several attributes is a CompositeKey of those, in key order.
 */
public final class PrimaryKeyUtilities {

    private PrimaryKeyUtilities() {
    }

    /**
     * True when the key has attributes and all of them are read-only, as for keys the data source
     * generates.
     */
    public static boolean isKeyReadOnly(PrimaryKeyMetadata metadata) {
        List<IAttributeDefinition> attributes = metadata.getAttributes();
        // allMatch is true for an empty list, so an empty key needs the isEmpty check to count as
        // not read-only.
        return !attributes.isEmpty() && attributes.stream().allMatch(IAttributeDefinition::isReadOnly);
    }

    /**
     * The key attributes in the order they have in {@code definitions}.
     */
    public static List<IAttributeDefinition> getOrderedKeyColumns(List<IAttributeDefinition> keyColumns,
            AttributeDefinitionCollection definitions) {
        List<IAttributeDefinition> result = new ArrayList<>(keyColumns);
        // The key columns are ordered by their position in definitions. List.sort is stable, so
        // columns with equal positions keep their order. Keys [B, A] with definitions [A, X, B]
        // give [A, B].
        result.sort(Comparator.comparingInt(column -> definitions.indexOf(column.getName())));
        return result;
    }

    /**
     * The key in the form its attributes' types call for: a one-part CompositeKey of a one-attribute
     * key is unwrapped, and each part becomes an IntegerKey, LongKey or Key by the type of its
     * attribute.
     */
    public static IKey fixKey(IKey key, PrimaryKeyMetadata metadata) {
        List<IAttributeDefinition> attributes = metadata.getAttributes();
        if (attributes.size() == 1) {
            // Only a one-part composite is unwrapped; any other key goes to fixPart as given.
            if (key instanceof CompositeKey && ((CompositeKey) key).getKeys().size() == 1) {
                key = ((CompositeKey) key).getKeys().get(0);
            }
            return fixPart(key, attributes.get(0).getDataType());
        }
        // Parts are matched to key attributes by position. If the part count differs from the
        // attribute count, the key is returned unchanged.
        if (key instanceof CompositeKey && ((CompositeKey) key).getKeys().size() == attributes.size()) {
            List<IKey> parts = ((CompositeKey) key).getKeys();
            List<IKey> fixed = new ArrayList<>(parts.size());
            for (int i = 0; i < parts.size(); i++) {
                fixed.add(fixPart(parts.get(i), attributes.get(i).getDataType()));
            }
            // A new CompositeKey is built, and the given key is left as it was.
            return new CompositeKey(fixed);
        }
        return key;
    }

    private static IKey fixPart(IKey key, AttributeType type) {
        switch (type) {
            case BYTE:
            case SHORT_INTEGER:
            case INTEGER:
                // BYTE and SHORT_INTEGER also become an IntegerKey. Other key kinds are converted
                // through AllType's getInt.
                return key instanceof IntegerKey ? key : IntegerKey.valueOf(toAttributeValue(key).getInt());
            case LONG_INTEGER:
                return key instanceof LongKey ? key : LongKey.valueOf(toAttributeValue(key).getLong());
            case STRING:
                // Any part that is not a Key becomes a Key of its toString.
                return key instanceof Key ? key : Key.valueOf(key.toString());
            default:
                // Parts of other types are kept as given, whatever their key class.
                return key;
        }
    }

    private static IAttributeValue toAttributeValue(IKey key) {
        if (key instanceof IntegerKey) {
            return new AllType(((IntegerKey) key).getValue());
        }
        if (key instanceof LongKey) {
            return new AllType(((LongKey) key).getValue());
        }
        // Any key that is not an IntegerKey or LongKey, including a Key, is carried as its string.
        return new AllType(key.toString());
    }

    /**
     * One value per key attribute, in key order.
     */
    public static List<IAttributeValue> toAttributeValues(IKey key, List<IAttributeDefinition> keyAttributes) {
        List<IAttributeValue> values = new ArrayList<>(keyAttributes.size());
        // The parts of a composite are flattened one level and keep their order.
        if (key instanceof CompositeKey) {
            ((CompositeKey) key).getKeys().forEach(part -> values.add(toAttributeValue(part)));
        } else {
            values.add(toAttributeValue(key));
        }
        // The count is checked only after the values are built. A one-part key against a
        // two-attribute key throws "The key has 1 parts, the primary key 2".
        if (values.size() != keyAttributes.size()) {
            throw new IllegalArgumentException("The key has " + values.size() + " parts, the primary key " + keyAttributes.size());
        }
        return values;
    }
}
