/*
 * Covers features, feature collections and the wrappers around features. The metadata() and
 * feature() helpers build a five-attribute layout with an explicit integer primary key on ID, and
 * AllTypeTest uses them too. The tests check conversions when values are set and read,
 * case-insensitive attribute names, copies that stay independent, a collection that keeps one
 * layout and a running extent, deep copies of multi-collections, and how primary keys are turned
 * into the types of their key attributes.
 */
package com.zalberio.midev.feature.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.MetadataMismatchException;
import com.zalberio.midev.feature.AttributeNotFoundException;
import com.zalberio.midev.feature.CompositeKey;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.feature.InconvertableTypeException;
import com.zalberio.midev.feature.IntegerKey;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.LongKey;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.FeatureCopyUtilities;
import com.zalberio.midev.feature.util.PrimaryKeyUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.GeometryFactory;
import com.zalberio.midev.metadata.Metadata;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FeatureTest
{
    /**
     * One WGS 84 long/lat system, shared by every geometry these tests build.
     */
    static final SpatialInfo SPATIAL_INFO = new SpatialInfo(CoordSysConstants.longLatWGS84);

    static final IAttributeDefinition ID = AttributeDefinitionFactory.createIntegerAttributeDefinition("ID");

    /**
     * Each call returns new metadata. Attribute indexes are 0 ID, 1 Name, 2 Price, 3 Small and 4
     * Obj.
     */
    static IFeatureMetadata metadata()
    {
        return new FeatureMetadata(Arrays.asList(ID,
                AttributeDefinitionFactory.createStringAttributeDefinition("Name", 20),
                AttributeDefinitionFactory.createDoubleAttributeDefinition("Price"),
                AttributeDefinitionFactory.createByteAttributeDefinition("Small"),
                AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition("Obj", SPATIAL_INFO)),
                PrimaryKeyMetadata.create(KeyType.EXPLICIT, ID));
    }

    /**
     * The key is passed to the constructor separately from the ID attribute value. The lookups
     * "name" and "OBJ" show that attribute names match regardless of case.
     */
    static Feature feature(IFeatureMetadata metadata, int id, String name, double x, double y)
    {
        Feature feature = new Feature(metadata, IntegerKey.valueOf(id));
        feature.setInt(0, id);
        feature.setString("name", name);
        feature.setFeatureGeometry("OBJ", new GeometryFactory(SPATIAL_INFO).newPoint(new DirectPosition(x, y)));
        return feature;
    }

    @Test
    void featureValuesConvertToTheAttributeTypes()
    {
        Feature feature = feature(metadata(), 7, "Quay", 1, 2);
        assertEquals("Quay", feature.getString(1));
        assertEquals(IntegerKey.valueOf(7), feature.getKey());
        // Price is never set, so it stays null.
        assertTrue(feature.isNull("Price"));

        // whole numbers are widened into a DOUBLE attribute and narrowed back on reading
        feature.setInt("price", 3);
        assertEquals(3.0, feature.getDouble(2));
        // Reading the DOUBLE 3.0 as an int gives 3, again through a name in a different case.
        assertEquals(3, feature.getInt("PRICE"));
        // a BYTE attribute takes 127 but not 200; a STRING cannot go into a number
        feature.setLong(3, 127);
        assertEquals((byte) 127, feature.getByte(3));
        assertThrows(InconvertableTypeException.class, () -> feature.setLong(3, 200));
        // Setting the string "8" into the INTEGER attribute throws, although an AllType holding "
        // 42 " reads as an int. An unknown name throws rather than giving null.
        assertThrows(InconvertableTypeException.class, () -> feature.setString(0, "8"));
        assertThrows(AttributeNotFoundException.class, () -> feature.getString("Missing"));

        // Changing the copy's Name leaves the original as it was, and the copy's geometry equals
        // the original's.
        Feature copy = feature.getCopy();
        copy.setString(1, "Dock");
        assertEquals("Quay", feature.getString(1));
        assertEquals(feature.getFeatureGeometry(4), copy.getFeatureGeometry(4));
    }

    @Test
    void collectionKeepsOneLayoutAndItsExtent()
    {
        IFeatureMetadata metadata = metadata();
        FeatureCollection collection = new FeatureCollection("ports", metadata);
        Feature first = feature(metadata, 1, "A", 1, 5);
        // A plain Feature goes in as it is. The next one is wrapped as transient.
        collection.add(first);
        // a transient feature is copied on the way in, so later changes to it are not seen
        Feature reused = feature(metadata, 2, "B", -3, 2);
        collection.add(new TransientFeature(reused));
        reused.setString(1, "changed");

        assertEquals(2, collection.getMetadata().getCount());
        // Index 1 is the second feature added. It holds "B", the value at the moment of adding,
        // and is stored as a non-transient feature.
        IFeature stored = collection.get(1);
        assertEquals("B", stored.getString(1));
        assertFalse(stored.isTransient());
        // The extent is kept per geometry attribute. Points (1, 5) and (-3, 2) give a lower-left x
        // of -3 and an upper-right y of 5.
        Envelope extent = collection.getMetadata().getEnvelope("Obj");
        assertEquals(-3, extent.getLLX());
        assertEquals(5, extent.getURY());

        // another layout (here: a renamed attribute) is refused
        IFeatureMetadata other = new FeatureMetadata(Arrays.asList(ID,
                AttributeDefinitionFactory.createStringAttributeDefinition("Label", 20)));
        assertThrows(MetadataMismatchException.class, () -> collection.add(new Feature(other)));
    }

    @Test
    void wrappersReadThroughAndGuardWrites()
    {
        Feature feature = feature(metadata(), 1, "A", 0, 0);

        // Reads go through to the wrapped feature. Any setter throws
        // UnsupportedOperationException, and a copy is still read-only.
        ReadOnlyFeature readOnly = new ReadOnlyFeature(feature);
        assertEquals("A", readOnly.getString("Name"));
        assertThrows(UnsupportedOperationException.class, () -> readOnly.setString(1, "B"));
        assertTrue(readOnly.getCopy().isReadOnly());

        // A copy of a transient feature is an ordinary one.
        TransientFeature transientFeature = new TransientFeature(feature);
        assertTrue(transientFeature.isTransient());
        assertFalse(transientFeature.getCopy().isTransient());

        // The override key "NAME" matches the Name attribute regardless of case. Attributes with
        // no override, such as id, are read from the wrapped feature.
        Map<String, IAttributeValue> overrides = Map.of("NAME", new AllType("overridden"));
        OverrideFeature override = new OverrideFeature(feature, overrides);
        assertEquals("overridden", override.getString(1));
        assertEquals(1, override.getInt("id"));
        // The copy keeps the overridden value, and the wrapped feature still holds "A".
        IFeature overrideCopy = override.getCopy();
        assertEquals("overridden", overrideCopy.getString("Name"));
        assertEquals("A", feature.getString(1));
    }

    @Test
    void multiCollectionCopiesAreDetached()
    {
        IFeatureMetadata metadata = metadata();
        FeatureCollection collection = new FeatureCollection(metadata);
        collection.add(feature(metadata, 1, "A", 0, 0));
        Metadata custom = new Metadata();
        custom.put("source", "test");
        // The description, the list and the custom metadata given here are checked again on the
        // copy.
        MultiFeatureCollection multi = new MultiFeatureCollection("all", List.of("n1"), custom);
        multi.add(collection);

        // The copy carries the description, the custom metadata and a count of 1. Its collection
        // and features are new objects, so changing a copied feature leaves the source collection
        // alone.
        IMultiFeatureCollection copy = FeatureCopyUtilities.newMultiFeatureCollection(multi);
        assertEquals("all", copy.getMetadata().getDescription());
        assertEquals("test", copy.getMetadata().getMetadata().get("source").getValue());
        assertEquals(1, copy.getMetadata().getCount());
        IFeatureCollection copied = copy.iterator().next();
        assertNotSame(collection, copied);
        IFeature copiedFeature = copied.iterator().next();
        copiedFeature.setString(1, "Z");
        assertEquals("A", collection.get(0).getString(1));
    }

    @Test
    void primaryKeysTakeTheFormOfTheirAttributes()
    {
        // fixKey turns a key into the form of the ID attribute, which is INTEGER. Both the string
        // key "7" and a one-part composite long key become IntegerKey 7.
        PrimaryKeyMetadata single = PrimaryKeyMetadata.create(KeyType.EXPLICIT, ID);
        assertEquals(IntegerKey.valueOf(7), PrimaryKeyUtilities.fixKey(Key.valueOf("7"), single));
        assertEquals(IntegerKey.valueOf(7), PrimaryKeyUtilities.fixKey(new CompositeKey(List.of(LongKey.valueOf(7))), single));

        IAttributeDefinition code = AttributeDefinitionFactory.createStringAttributeDefinition("Code", 4);
        // Each part is converted to the type of its own attribute. "3" becomes an IntegerKey for
        // ID, and IntegerKey 12 becomes the string key "12" for Code.
        PrimaryKeyMetadata composite = PrimaryKeyMetadata.create(KeyType.EXPLICIT, ID, code);
        CompositeKey key = new CompositeKey(List.of(Key.valueOf("3"), IntegerKey.valueOf(12)));
        assertEquals(new CompositeKey(List.of(IntegerKey.valueOf(3), Key.valueOf("12"))), PrimaryKeyUtilities.fixKey(key, composite));
        // toAttributeValues gives one value per key attribute. A single key set against two
        // attributes throws IllegalArgumentException.
        List<IAttributeValue> values = PrimaryKeyUtilities.toAttributeValues(key, composite.getAttributes());
        assertEquals(3, values.get(0).getInt());
        assertThrows(IllegalArgumentException.class, () -> PrimaryKeyUtilities.toAttributeValues(IntegerKey.valueOf(1), composite.getAttributes()));

        // An IMPLICIT key over this generated definition is read-only. The explicit single key and
        // NONE are not.
        IAttributeDefinition generated = AttributeDefinitionFactory.createAttributeDefinition("OID", ID.getDataType(), false, true, 0, 0, true, null);
        assertTrue(PrimaryKeyUtilities.isKeyReadOnly(PrimaryKeyMetadata.create(KeyType.IMPLICIT, generated)));
        assertFalse(PrimaryKeyUtilities.isKeyReadOnly(single));
        assertFalse(PrimaryKeyUtilities.isKeyReadOnly(PrimaryKeyMetadata.NONE));
    }
}
