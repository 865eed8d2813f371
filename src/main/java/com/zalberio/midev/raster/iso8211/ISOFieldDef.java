/*
 * Parses one field description into a tag, a name and an ordered set of subfield definitions, each
 * with a type and a width taken from the field's format list. ISODDRRecord builds one of these per
 * directory entry, and ISOField.init later walks the definitions by index to decode data fields,
 * while lookups by name go through the map.
 */
package com.zalberio.midev.raster.iso8211;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class ISOFieldDef {
    private final List<ISOSubFieldDef> m_SubFields = new ArrayList<ISOSubFieldDef>();
    private final Map<String, ISOSubFieldDef> m_SubFieldsMap = new HashMap<String, ISOSubFieldDef>();

    private final String m_Tag;
    private final String m_Name;

    /**
     * Parse a field description from the buffer. The field name follows a 6-byte control
     * prefix and ends at the unit terminator (0x1f). Then come the subfield names separated
     * by '!', a unit terminator, and the subfield formats separated by ',' up to the field
     * terminator (0x1e). A format may carry a repeat count (e.g. 2A) and a width in
     * parentheses (e.g. A(5)).
     *
     * @param tag
     * @param buffer
     */
    public ISOFieldDef(String tag, byte[] buffer, int offset, int length) {
        m_Tag = tag;

        // name and number of subfields
        final int offs = 0;
        // Parsing always starts at index 0 and spans the whole buffer; ISORecord passes a copy
        // that holds just this field.
        int len = buffer.length;
        int sPos = ISOUtilities.find(buffer, (byte)0x1F, offs, len);

        if(sPos <= 0) {
            // there are no subfields, drop the field terminator
            if((byte)0x1E == buffer[offs + len - 1]) {
                len -= 1;
            }

            if(len < 6) {
                m_Name = new String(buffer, offs, len);
            }
            else {
                m_Name = new String(buffer, offs + 6, len - 6);
            }
        }
        else { // there are subfields subfieldnames
            // A name that ends before the six-byte prefix would is taken from index 0 instead.
            if(sPos < 6) {
                m_Name = new String(buffer, offs, sPos);
            }
            else {
                m_Name = new String(buffer, offs + 6, sPos - 6);
            }
            sPos++; // skip separator

            StringTokenizer types;
            StringTokenizer names;

            {
                int typesStart = 0;
                int typesLength = 0;
                int namesLength = 0;

                // Each find result is added to its search start, so it acts as a distance;
                // typesStart lands just past the second unit terminator, which closes the name
                // list.
                typesStart = ISOUtilities.find(buffer, (byte)0x1F, offs + sPos + 1, -1);
                typesStart = offs + sPos + 1 + typesStart + 1;
                typesLength = ISOUtilities.find(buffer, (byte)0x1E, typesStart, -1);
                namesLength = ISOUtilities.find(buffer, (byte)0x1F, offs + sPos, -1);

                types = new StringTokenizer(new String(buffer, typesStart, typesLength), ",");
                names = new StringTokenizer(new String(buffer, offs + sPos, namesLength), "!");
            }

            {
                ISOFieldType type = ISOFieldType.IFT_NONE;
                int size = 0;
                int repeat = 0;
                while(names.hasMoreTokens()) {
                    // While a repeat count lasts, the following names reuse the last type and size
                    // without taking a format token.
                    if(repeat > 0) {
                        repeat--;
                    }
                    else {
                        String t = types.nextToken();
                        // Leading '(' characters are dropped, so a list written as (A,I(3)) yields
                        // A for its first token.
                        for(; t.charAt(0) == '('; t = t.substring(1)) {
                            ;
                        }
                        if(Character.isDigit(t.charAt(0))) {
                            // i stops one past the first non-digit, so i - 1 marks where the
                            // digits end; for 3I(4), i is 2, repeat is 2 and t becomes I(4), so
                            // this name and the next two get IFT_LONG with size 4.
                            int i = 0;
                            while(i < t.length()) {
                                if(!Character.isDigit(t.charAt(i++))) {
                                    break;
                                }
                            }
                            repeat = Integer.parseInt(t.substring(0, i - 1)) - 1;
                            t = t.substring(i - 1);
                        }

                        switch(t.charAt(0)) {
                        case 'S':
                            type = ISOFieldType.IFT_FLOAT_SCALED;
                            break;
                        case 'R': // real
                            type = ISOFieldType.IFT_FLOAT;
                            break;
                        case 'I': // integer
                            type = ISOFieldType.IFT_LONG;
                            break;
                        case 'A':
                            type = ISOFieldType.IFT_STRING;
                            break;
                        case 'B': // bit string
                            type = ISOFieldType.IFT_BIT_FIELD;
                            break;
                        default:
                            type = ISOFieldType.IFT_NONE;
                        }

                        int startP = t.indexOf('(') + 1, endP = t.indexOf(')', startP);
                        // Without a (n) width the size is -1, as for A or for a last token like R)
                        // whose only parenthesis is the closing one.
                        if((startP <= 0) || (endP <= 0)) {
                            size = -1;
                        }
                        else {
                            String bytes = t.substring(startP, endP);
                            size = Integer.parseInt(bytes);
                        }
                    }

                    // make token subfield definition
                    String name = names.nextToken();
                    ISOSubFieldDef subFiledDef = new ISOSubFieldDef(name, type, size);
                    addSubFieldDef(subFiledDef);
                }
            }
        }
    }

    public void addSubFieldDef(ISOSubFieldDef subFieldDef) {
        // The list keeps file order for index lookup and the map keys by name; a repeated name
        // replaces its map entry but stays twice in the list.
        m_SubFields.add(subFieldDef);
        m_SubFieldsMap.put(subFieldDef.getName(), subFieldDef);
    }

    public ISOSubFieldDef getSubFieldDef(String tname) {
        return m_SubFieldsMap.get(tname);
    }

    public ISOSubFieldDef getSubFieldDef(int index) {
        return m_SubFields.get(index);
    }

    public String getTag() {
        return m_Tag;
    }

    public String getName() {
        return m_Name;
    }

    /**
     * Counts distinct names from the map, so with repeated names it is smaller than the list that
     * getSubFieldDef(int) reads.
     */
    public int getSubFieldsSize() {
        return m_SubFieldsMap.size();
    }

    /**
     * Override
     *
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Tag: " + m_Tag + "\n");
        sb.append("Name: " + m_Name + "\n");
        sb.append("SubFields: " + m_SubFieldsMap + "\n");
        return sb.toString();
    }
}
