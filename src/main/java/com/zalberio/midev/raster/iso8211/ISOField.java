package com.zalberio.midev.raster.iso8211;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The object describing data field that is loaded to current DR record
 */
public class ISOField {
    private ISOFieldDef m_FieldDef;
    /**
     * Maps each subfield name to its ISOSubField objects in decode order. Repeats of a name are
     * appended to the same list.
     */
    private Map m_SubFieldsMap = new HashMap();

    /**
     * The buffer offset, in the bytes, to start data manipulations
     */
    private int m_Offset;

    public int getOffset() {
        return m_Offset;
    }

    public ISOField() {
    }

    /**
     * Decode the field's data from the buffer
     *
     * @param fieldDef
     * @param buffer
     * @param offset
     */
    public void init(ISOFieldDef fieldDef, byte[] buffer, int offset) throws ISOFormatException {
        m_FieldDef = fieldDef;
        m_Offset = offset;

        // Decoding starts at 0 rather than at offset, because buffer is the field's own copy made
        // by ISORecord. The offset is only kept for getOffset.
        int pos = 0;
        int incr = 0;
        // The whole definition list is decoded again while bytes remain, so a field holding
        // repeated groups gives several subfields per name. The loop stops when buffer is null,
        // when pos reaches the last byte, or when the last subfield consumed nothing; that last
        // case would otherwise loop forever.
        do {
            for(int i = 0; i < getFieldDef().getSubFieldsSize(); i++) {
                try {
                    ISOSubField subField = new ISOSubField();
                    incr = subField.init(getFieldDef().getSubFieldDef(i), buffer, pos);
                    addSubField(subField);
                    pos += incr;
                } catch (ISOFormatException ex) {
                    // Tags the exception with the index of the failing subfield definition before
                    // rethrowing.
                    ex.setSubField(i);
                    throw ex;
                }
            }
        } while(buffer != null && pos < buffer.length - 1 && incr > 0);
    }

    /**
     * Clear the contents
     */
    public void clear() {
        // After this call getFieldDef returns null, so amI throws NullPointerException until init
        // runs again.
        m_FieldDef = null;
        m_SubFieldsMap.clear();
    }

    /**
     * Add a subfield to the list kept under its name
     *
     * @param subField
     */
    public void addSubField(ISOSubField subField) {
        String tname = subField.getSubFieldDef().getName();
        List<ISOSubField> sflds = (List)m_SubFieldsMap.get(tname);
        if(sflds == null) {
            sflds = new ArrayList<ISOSubField>();
        }
        sflds.add(subField);
        // The put is only needed for the first subfield of a name; later ones reuse the same list.
        m_SubFieldsMap.put(tname, sflds);
    }

    /**
     * Get the first subfield with the given name
     *
     * @param tname
     * @return
     */
    public ISOSubField getSubField(String tname) {
        return getSubField(tname, 0);
    }

    /**
     * Get the subfield with the given name at the given position
     *
     * @param tname
     * @param pos
     * @return
     */
    public ISOSubField getSubField(String tname, int pos) {
        // Throws NullPointerException when no subfield has this name, and
        // IndexOutOfBoundsException when pos is past the last repeat.
        return (ISOSubField)((List)m_SubFieldsMap.get(tname)).get(pos);
    }

    /**
     * Get all subfields with the given name
     *
     * @param tname
     * @return
     */
    public List getSubFieldList(String tname) {
        // Returns null when no subfield has this name.
        return (List)m_SubFieldsMap.get(tname);
    }

    /**
     * Check whether this field has the given tag
     *
     * @param tname
     * @return
     */
    public boolean amI(String tname) {
        // A null tag matches only a definition whose own tag is null.
        if(tname == null) {
            return getFieldDef().getTag() == null;
        }
        return tname.equals(getFieldDef().getTag());
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ISOFieldDef: " + getFieldDef() + "\n");
        sb.append("SubFields: " + getSubFields() + "\n");
        return sb.toString();
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public ISOFieldDef getFieldDef() {
        return m_FieldDef;
    }

    /**
     * Get method for the field
     *
     * @return
     */
    public Map getSubFields() {
        return m_SubFieldsMap;
    }
}
