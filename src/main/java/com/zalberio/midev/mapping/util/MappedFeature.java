/*
 * Presents an underlying feature through an attribute mapping, so callers read and write
 * attributes by alias position or column name instead of by the underlying feature's own indexes.
 * A MappedFeatureMetadata adapter holds the current AttributeMapping and turns each alias index or
 * name into a real attribute index. Every typed getter and setter checks that a feature is set,
 * asks the adapter for the real index, and forwards the call with that index. Callers must supply
 * both a mapping (setMapping) and a feature (setUnderlyingFeature) before any attribute access.
 * Either can be replaced later, so one wrapper can be reused over many features that share a
 * schema.
 */
package com.zalberio.midev.mapping.util;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.IKey;
import com.zalberio.midev.feature.IMultiFeatureCollection;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.raster.core.IRasterDataset;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.type.MIDate;
import com.zalberio.midev.type.MIDateTime;
import com.zalberio.midev.type.MIDateTimeZone;
import com.zalberio.midev.type.MITime;
import com.zalberio.midev.type.MITimespan;

import java.util.Collection;

/**
 * Objects of this class represent features that are mapped to another feature.
 */
public final class MappedFeature implements IFeature {
   /**
    * Final adapter that owns the current mapping. getMetadata hands out this same object, so its
    * attribute definitions follow alias order rather than the underlying feature's order.
    */
   private final MappedFeatureMetadata m_metadata;
   /**
    * Not final because setUnderlyingFeature may replace it for each row. It stays null until the
    * first call, and assertFeature guards every attribute access against that.
    */
   private IFeature m_feature;

   /**
    * Construct a new MappedFeature around the given metadata.
    * @param metadata The metadata of a feature (mapped metadata is itself
    * metadata and not a feature).
    * @throws MappingRuntimeException if metadata is null.
    */
   public MappedFeature(IFeatureMetadata metadata) {
      // The adapter throws MappingRuntimeException for null metadata. No mapping is set yet, so
      // any index translation throws IllegalStateException until setMapping is called.
      m_metadata = new MappedFeatureMetadata(metadata);
   }

   /**
    * Sets the feature that underlies this mapping.
    * @param feature The actual feature containing the data.
    */
   public void setUnderlyingFeature(IFeature feature) {
      // Only the feature is swapped and the mapping is kept. Because the mapping stores underlying
      // attribute positions, each feature passed in must lay out its attributes like the metadata
      // the mapping was built against, or aliases would point at other attributes.
      m_feature = feature;
   }

   /**
    * Sets the new mapping. This method should be called before any get / set
    * methods are called.
    * @param mapping The mapping between the inputted attributes and 
    * attributes in the feature.
    */
   public void setMapping(AttributeMapping mapping) {
      // The adapter also drops its cached attribute definition collection, so the next
      // getAttributeDefinitions call rebuilds it from the new mapping. Names resolved by lookup
      // are cached inside the AttributeMapping object itself, so a new mapping starts with its own
      // name cache.
      m_metadata.setCurrentMapping(mapping);
   }
   
   /** 
    * {@inheritDoc}
    */
   public IFeatureMetadata getMetadata() {
      // With mapping [2, 0], definition 0 of the returned metadata is underlying definition 2 and
      // definition 1 is underlying definition 0. Primary key metadata is passed through unchanged.
      return m_metadata;
   }   
   
   /**
    * {@inheritDoc}
    */
   public Collection<String> getNames() {
      // Names are not tied to an attribute index, so no translation takes place here.
      assertFeature();
      return m_feature.getNames();
   }

   /**
    * {@inheritDoc}
    */
   public String getDescription() {
      assertFeature();
      return m_feature.getDescription();
   }
   
   /**
    * A Mapped Feature is considered transient.
    */
   public boolean isTransient() {
      // This value is fixed whatever the underlying feature reports.
      return true;
   }
   
   /** 
    * {@inheritDoc}
    */
   public boolean isReadOnly() {
      // Read-only state is taken from the underlying feature, because every write through this
      // wrapper lands there.
      assertFeature();
      return m_feature.isReadOnly();
   }
   
   /**
    * Currently not supported.
    */
   public MappedFeature getCopy() {
      throw new UnsupportedOperationException();
   }
   
   /**
    * Validate that an actual feature underlies this mapping.
    * @throws IllegalStateException If the underlying feature has not been set.
    */
   private void assertFeature() {
      // Every mapped accessor calls this first. A missing feature then shows up as
      // IllegalStateException instead of a NullPointerException on the forwarded call.
      if (m_feature == null) {
         throw new IllegalStateException();
      }
   }
   
   ///////////////////////////////////////////////////////////////////
   //
   // Get / Set methods for this feature.
   //
   ///////////////////////////////////////////////////////////////////
   
   /**
    * {@inheritDoc}
    */
   public boolean isNull(int index) {
      assertFeature();
      // Alias positions are translated by an array lookup. If ExpressionBuilder.createMapping
      // received expressions [a, b, a], the repeated a was stored once, giving mapping [0, 1, 0].
      // Then isNull(2) asks underlying attribute 0.
      return m_feature.isNull(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public boolean isNull(String columnName) {
      assertFeature();
      // A name is looked up first in the mapping's name cache. If it is not there, it is compared
      // without regard to case against the underlying definition names of the mapped attributes. A
      // name that matches none of them yields -1, which is forwarded to the underlying feature as
      // the index.
      return m_feature.isNull(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean getBoolean(int index) {
      assertFeature();
      return m_feature.getBoolean(m_metadata.getMappedIndex(index));
   }
   
   /**
    * {@inheritDoc}
    */
   public boolean getBoolean(String columnName) {
      assertFeature();
      return m_feature.getBoolean(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public int getInt(int index) {
      assertFeature();
      // An alias index outside 0 to size minus 1 throws ArrayIndexOutOfBoundsException from the
      // mapping array before the underlying feature is touched.
      return m_feature.getInt(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public int getInt(String columnName) {
      assertFeature();
      // For a first call with "POP", the adapter walks alias positions 0, 1, 2 and so on. If
      // underlying attribute 3 is named "pop", it returns 3 and caches POP to 3, so later calls
      // skip the scan.
      return m_feature.getInt(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public short getShort(int index) {
      assertFeature();
      return m_feature.getShort(m_metadata.getMappedIndex(index));
   }
   
   /**
    * {@inheritDoc}
    */
   public short getShort(String columnName) {
      assertFeature();
      return m_feature.getShort(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public long getLong(int index) {
      assertFeature();
      return m_feature.getLong(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public long getLong(String columnName) {
      assertFeature();
      return m_feature.getLong(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public float getFloat(int index) {
      assertFeature();
      return m_feature.getFloat(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public float getFloat(String columnName) {
      assertFeature();
      return m_feature.getFloat(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public double getDouble(int index) {
      assertFeature();
      // The mapping changes only which attribute is read. The value and its type conversion come
      // entirely from the underlying feature.
      return m_feature.getDouble(m_metadata.getMappedIndex(index));
   }
   
   /**
    * {@inheritDoc}
    */
   public double getDouble(String columnName) {
      assertFeature();
      return m_feature.getDouble(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public String getString(int index) {
      assertFeature();
      return m_feature.getString(m_metadata.getMappedIndex(index));
   }
   
   /**
    * {@inheritDoc}
    */
   public String getString(String columnName) {
      assertFeature();
      // Name lookups compare only against attributes reachable through the mapping. An underlying
      // attribute that no alias position points to cannot be reached by name, even if the name
      // matches.
      return m_feature.getString(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public MIDate getDate(int index) {
      assertFeature();
      return m_feature.getDate(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public MIDate getDate(String columnName) {
      assertFeature();
      return m_feature.getDate(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public MIDateTime getDateTime(int index) {
      assertFeature();
      return m_feature.getDateTime(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public MIDateTime getDateTime(String columnName) {
      assertFeature();
      return m_feature.getDateTime(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public MITime getTime(int index) {
      assertFeature();
      return m_feature.getTime(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public MITime getTime(String columnName) {
      assertFeature();
      return m_feature.getTime(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public MIDateTimeZone getDateTimeZone(int index) {
      assertFeature();
      return m_feature.getDateTimeZone(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public MIDateTimeZone getDateTimeZone(String columnName) {
      assertFeature();
      return m_feature.getDateTimeZone(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public MITimespan getTimespan(int index) {
      assertFeature();
      return m_feature.getTimespan(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public MITimespan getTimespan(String columnName) {
      assertFeature();
      return m_feature.getTimespan(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public IFeatureGeometry getFeatureGeometry(int index) {
      assertFeature();
      // Geometry is read from whichever underlying attribute the alias resolves to. Two aliases
      // mapped to the same attribute therefore return the same geometry.
      return m_feature.getFeatureGeometry(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public IFeatureGeometry getFeatureGeometry(String columnName) {
      assertFeature();
      return m_feature.getFeatureGeometry(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public IStyle getStyle(int index) {
      assertFeature();
      return m_feature.getStyle(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public IStyle getStyle(String columnName) {
      assertFeature();
      return m_feature.getStyle(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public char getChar(int index) {
      assertFeature();
      return m_feature.getChar(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public char getChar(String columnName) {
      assertFeature();
      return m_feature.getChar(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public byte getByte(int index) {
      assertFeature();
      return m_feature.getByte(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public byte getByte(String columnName) {
      assertFeature();
      return m_feature.getByte(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public byte[] getBinary(int index) {
      assertFeature();
      return m_feature.getBinary(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public byte[] getBinary(String columnName) {
      assertFeature();
      return m_feature.getBinary(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public IRasterDataset getRasterDataset(int index) {
      assertFeature();
      return m_feature.getRasterDataset(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public IRasterDataset getRasterDataset(String columnName) {
      assertFeature();
      return m_feature.getRasterDataset(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public IFeature getFeature(int index) {
      assertFeature();
      // Only this feature's attribute index is translated. The returned nested feature comes back
      // as the underlying feature gives it, without a mapping applied.
      return m_feature.getFeature(m_metadata.getMappedIndex(index));
   }
   /**
    * {@inheritDoc}
    */
   public IFeature getFeature(String columnName) {
      assertFeature();
      return m_feature.getFeature(m_metadata.getMappedIndex(columnName));
   }

   /**
    * {@inheritDoc}
    */
   public IFeatureCollection getFeatureCollection(int index) {
      assertFeature();
      return m_feature.getFeatureCollection(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public IFeatureCollection getFeatureCollection(String columnName) {
      assertFeature();
      return m_feature.getFeatureCollection(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public IMultiFeatureCollection getMultiFeatureCollection(int index) {
      assertFeature();
      return m_feature.getMultiFeatureCollection(m_metadata.getMappedIndex(index));
   }

   /**
    * {@inheritDoc}
    */
   public IMultiFeatureCollection getMultiFeatureCollection(String columnName) {
      assertFeature();
      return m_feature.getMultiFeatureCollection(m_metadata.getMappedIndex(columnName));
   }
   
   //========== SETTERS =====================
   
   /**
    * {@inheritDoc}
    */
   public void setNull(int index) {
      assertFeature();
      // Writes use the same translation as reads. With mapping [0, 1, 0], setNull(0) and
      // setNull(2) both clear underlying attribute 0, and the change shows through both aliases.
      m_feature.setNull(m_metadata.getMappedIndex(index));
   }
   
   /**
    * {@inheritDoc}
    */
   public void setNull(String columnName) {
      assertFeature();
      // Resolving a name during a write also fills the name cache. A name that does not resolve
      // passes -1 to the underlying setter.
      m_feature.setNull(m_metadata.getMappedIndex(columnName));
   }
   
   /**
    * {@inheritDoc}
    */
   public void setBoolean(int index, boolean value) {
      assertFeature();
      m_feature.setBoolean(m_metadata.getMappedIndex(index), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setBoolean(String columnName, boolean value) {
      assertFeature();
      m_feature.setBoolean(m_metadata.getMappedIndex(columnName), value);
   }


   /**
    * {@inheritDoc}
    */
   public void setInt(int index, int value) {
      assertFeature();
      m_feature.setInt(m_metadata.getMappedIndex(index), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setInt(String columnName, int value) {
      assertFeature();
      // The first setInt by a given name scans the mapped definitions, and later writes and reads
      // by that name use the cached index.
      m_feature.setInt(m_metadata.getMappedIndex(columnName), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setShort(int index, short value) {
      assertFeature();
      m_feature.setShort(m_metadata.getMappedIndex(index), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setShort(String columnName, short value) {
      assertFeature();
      m_feature.setShort(m_metadata.getMappedIndex(columnName), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setLong(int index, long value) {
      assertFeature();
      m_feature.setLong(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setLong(String columnName, long value) {
      assertFeature();
      m_feature.setLong(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setFloat(int index, float value) {
      assertFeature();
      m_feature.setFloat(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setFloat(String columnName, float value) {
      assertFeature();
      m_feature.setFloat(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDouble(int index, double value) {
      assertFeature();
      // The alias index is resolved before the write, so an index outside the mapping throws
      // ArrayIndexOutOfBoundsException and leaves the underlying feature unchanged.
      m_feature.setDouble(m_metadata.getMappedIndex(index), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setDouble(String columnName, double value) {
      assertFeature();
      m_feature.setDouble(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setString(int index, String value) {
      assertFeature();
      m_feature.setString(m_metadata.getMappedIndex(index), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setString(String columnName, String value) {
      assertFeature();
      m_feature.setString(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setFeatureGeometry(int index, IFeatureGeometry value) {
      assertFeature();
      // The geometry value is forwarded to the resolved underlying attribute, and what the wrapper
      // keeps is only the mapping.
      m_feature.setFeatureGeometry(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setFeatureGeometry(String columnName, IFeatureGeometry value) {
      assertFeature();
      m_feature.setFeatureGeometry(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setStyle(int index, IStyle value) {
      assertFeature();
      m_feature.setStyle(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setStyle(String columnName, IStyle value) {
      assertFeature();
      m_feature.setStyle(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setRasterDataset(int index, IRasterDataset value) {
      assertFeature();
      m_feature.setRasterDataset(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setRasterDataset(String columnName, IRasterDataset value) {
      assertFeature();
      m_feature.setRasterDataset(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDate(int index, MIDate value) {
      assertFeature();
      m_feature.setDate(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDate(String columnName, MIDate value) {
      assertFeature();
      m_feature.setDate(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDateTime(int index, MIDateTime value) {
      assertFeature();
      m_feature.setDateTime(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDateTime(String columnName, MIDateTime value) {
      assertFeature();
      m_feature.setDateTime(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDateTimeZone(int index, MIDateTimeZone value) {
      assertFeature();
      m_feature.setDateTimeZone(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setDateTimeZone(String columnName, MIDateTimeZone value) {
      assertFeature();
      m_feature.setDateTimeZone(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setTime(int index, MITime value) {
      assertFeature();
      m_feature.setTime(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setTime(String columnName, MITime value) {
      assertFeature();
      m_feature.setTime(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setTimespan(int index, MITimespan value) {
      assertFeature();
      m_feature.setTimespan(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setTimespan(String columnName, MITimespan value) {
      assertFeature();
      m_feature.setTimespan(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setChar(int index, char value) {
      assertFeature();
      m_feature.setChar(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setChar(String columnName, char value) {
      assertFeature();
      m_feature.setChar(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setByte(int index, byte value) {
      assertFeature();
      m_feature.setByte(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setByte(String columnName, byte value) {
      assertFeature();
      m_feature.setByte(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setBinary(int index, byte[] buffer) {
      assertFeature();
      // The buffer is forwarded as given, and its handling is left to the underlying feature.
      m_feature.setBinary(m_metadata.getMappedIndex(index), buffer);
   }

   /**
    * {@inheritDoc}
    */
   public void setBinary(String columnName, byte[] buffer) {
      assertFeature();
      m_feature.setBinary(m_metadata.getMappedIndex(columnName), buffer);
   }
   
   /**
    * {@inheritDoc}
    */
   public void setFeature(int index, IFeature value) {
      assertFeature();
      // Only the target attribute index is translated. The nested feature value is stored in the
      // underlying feature as given.
      m_feature.setFeature(m_metadata.getMappedIndex(index), value);
      
   }

   /**
    * {@inheritDoc}
    */
   public void setFeature(String columnName, IFeature value) {
      assertFeature();
      m_feature.setFeature(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setFeatureCollection(int index, IFeatureCollection value) {
      assertFeature();
      m_feature.setFeatureCollection(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setFeatureCollection(String columnName, IFeatureCollection value) {
      assertFeature();
      m_feature.setFeatureCollection(m_metadata.getMappedIndex(columnName), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setMultiFeatureCollection(int index, IMultiFeatureCollection value) {
      assertFeature();
      // Like every setter here, this writes into the current underlying feature. After
      // setUnderlyingFeature swaps the feature, later writes go to the new one.
      m_feature.setMultiFeatureCollection(m_metadata.getMappedIndex(index), value);
   }

   /**
    * {@inheritDoc}
    */
   public void setMultiFeatureCollection(String columnName, IMultiFeatureCollection value) {
      assertFeature();
      m_feature.setMultiFeatureCollection(m_metadata.getMappedIndex(columnName), value);
   }
   
   /**
    * {@inheritDoc}
    */
   public IKey getKey() {
      // No attribute index is involved, so the key is taken straight from the underlying feature.
      return m_feature.getKey();
   }
   
}
