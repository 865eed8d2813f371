package com.zalberio.midev.raster.iso8211;

/**
 * The container record to hold a description for each of a logical record's fields. The loaded fields
 * are ISOFieldDef objects keyed by their tag.
 */
public class ISODDRRecord extends ISORecord {

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public boolean add(String tagName, byte[] buffer, int offset, int length) {
        // Every directory entry of the DDR becomes a definition, and the method always reports
        // success. A tag seen twice replaces the earlier definition.
        ISOFieldDef fieldDef = new ISOFieldDef(tagName, buffer, offset, length);
        addField(fieldDef);
        return true;
    }

    /**
     * Get ISOFieldDef representing a DDR field
     *
     * @param tag
     * @return
     */
    public ISOFieldDef getFieldDef(String tag) {
        // Returns null when the DDR holds no definition for the tag.
        return (ISOFieldDef)getFields().get(tag);
    }

    public void addField(ISOFieldDef fieldDef) {
        getFields().put(fieldDef.getTag(), fieldDef);
    }
}
