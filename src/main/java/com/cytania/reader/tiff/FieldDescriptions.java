package com.cytania.reader.tiff;

import com.cytania.util.BitField;

import java.util.Vector;

/**
 * The bit fields of a tag's value (as in Flash or NewSubfileType), each with the descriptions of its values.
 */
public class FieldDescriptions extends BitField {
    Vector described = new Vector();

    static class Field extends BitField.BitHelper {
        int[] values;
        String[] descriptions;

        Field(int start, int length, String name, int[] values, String[] descriptions) {
            super(start, length, name);
            this.values = values;
            this.descriptions = descriptions;
        }

        int valueIn(int value) {
            // Field bits shifted down and masked, e.g. start 3, length 2 of 29 (11101) gives 3.
            return (value >>> getStart()) & ((1 << getLength()) - 1);
        }
    }

    public FieldDescriptions() {
        super(0L);
    }

    /**
     * Adds the field of {@code length} bits from bit {@code start}; a field value {@code values[i]}
     * is described by {@code descriptions[i]}.
     */
    public FieldDescriptions addField(int start, int length, String name, int[] values, String[] descriptions) {
        // Returns this so that fields can be added in a chain.
        described.addElement(new Field(start, length, name, values, descriptions));
        return this;
    }

    /**
     * @return the descriptions of the values of all fields in {@code value}, joined by ", "
     */
    public String getDescription(int value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < described.size(); i++) {
            Field f = (Field) described.elementAt(i);
            int v = f.valueIn(value);
            for (int k = 0; k < f.values.length; k++) {
                // Empty descriptions add nothing. Fields are described in the order they were
                // added, and a value listed twice is described twice.
                if (f.values[k] == v && f.descriptions[k].length() > 0) {
                    sb.append(sb.length() > 0 ? ", " : "").append(f.descriptions[k]);
                }
            }
        }
        return sb.toString();
    }
}
