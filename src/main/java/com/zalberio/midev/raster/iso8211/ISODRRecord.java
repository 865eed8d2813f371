package com.zalberio.midev.raster.iso8211;

/**
 * Is a record object that can hold any kind of data described by the DDR record above
 */
public class ISODRRecord extends ISORecord {
    private final ISODDRRecord m_DDRRecord;

    /**
     * Construct an object
     *
     * @param dDRRecord
     */
    public ISODRRecord(ISODDRRecord dDRRecord) {
        m_DDRRecord = dDRRecord;
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public boolean add(String tagName, byte[] buffer, int offset, int length) throws ISOFormatException {
        // The DDR must already hold a definition for this tag, because ISOField.init dereferences
        // it.
        ISOFieldDef fieldDef = m_DDRRecord.getFieldDef(tagName);
        // A tag repeated within one record reuses the same field object, so its subfields
        // accumulate in the per-name lists.
        ISOField field = getField(tagName);
        if(field == null) {
            field = new ISOField();
        }
        field.init(fieldDef, buffer, offset);
        addField(field);
        return true;
    }

    /**
     * Get the loaded field by its tag
     *
     * @param tag
     * @return
     */
    public ISOField getField(String tag) {
        return (ISOField)getFields().get(tag);
    }

    /**
     * Add a loaded field, keyed by the tag of its definition
     *
     * @param field
     */
    public void addField(ISOField field) {
        // The key comes from the definition's tag, which matches tagName whenever the DDR lookup
        // succeeded.
        getFields().put(field.getFieldDef().getTag(), field);
    }
}
