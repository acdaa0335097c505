/*
 * Describes one column of the packet: its name, type code, width, decimal count, required flag,
 * subtype and min/max text. Type codes map both ways to the names used in the fieldtype attribute.
 * An unknown or null name maps to the string code, and an unknown code maps back to "string".
 * Parsing uses the String constructor, which turns absent attributes into 0 or false.
 */
package jp.co.elrifen.nis.nagoya.common;

public class XmlDataField {

    /**
     * Codes SoapXMLHandler switches on to choose a conversion; DECIMAL and DECIMAL2 convert the
     * same way, as do DATETIME and DATETIME2.
     */
    public static final int XMLDATA_TYPE_DECIMAL = 0;
    public static final int XMLDATA_TYPE_DECIMAL2 = 1;
    public static final int XMLDATA_TYPE_CHAR = 2;
    public static final int XMLDATA_TYPE_DATETIME = 3;
    public static final int XMLDATA_TYPE_BINARY = 4;
    public static final int XMLDATA_TYPE_DOUBLE = 5;
    public static final int XMLDATA_TYPE_INTEGER = 6;
    public static final int XMLDATA_TYPE_DATETIME2 = 7;

    /**
     * Type names as they appear in the fieldtype attribute; matching is exact and case-sensitive.
     */
    private static final String XMLDATA_TYPESTR_DECIMAL = "fixed";
    private static final String XMLDATA_TYPESTR_DECIMAL2 = "fixedFMT";
    private static final String XMLDATA_TYPESTR_CHAR = "string";
    private static final String XMLDATA_TYPESTR_DATETIME = "SQLdateTime";
    private static final String XMLDATA_TYPESTR_DOUBLE = "r8";
    private static final String XMLDATA_TYPESTR_BINARY = "bin.hex";
    private static final String XMLDATA_TYPESTR_INTEGER = "i4";
    private static final String XMLDATA_TYPESTR_DATETIME2 = "dateTime";

    private String fieldname;
    private int fieldtype;
    private int width;
    private int fpoint;
    private boolean required;
    private String subtype;
    /**
     * Stored as text; in SoapXMLHandler only maxvalue affects conversion, its decimal scale
     * setting how far values are truncated, while minvalue is just stored and written back.
     */
    private String minvalue;
    private String maxvalue;

    
    /**
     * Leaves every field at its default: a null name and type code 0, which is the fixed type.
     */
    public XmlDataField() {
        super();
    }
    
    public XmlDataField(String fieldname, String typename, int width, int fpoint, boolean required, String subtype, String minvalue, String maxvalue) {
        super();
        this.fieldname = fieldname;
        this.fieldtype = getFieldTypeNameToType(typename);
        this.width = width;
        this.fpoint = fpoint;
        this.required = required;
        this.subtype = subtype;
        this.minvalue = minvalue;
        this.maxvalue = maxvalue;
    }

    public XmlDataField(String fieldname, String typename, String width, String fpoint, String required, String subtype, String minvalue, String maxvalue) {
        super();
        this.fieldname = fieldname;
        this.fieldtype = getFieldTypeNameToType(typename);
        // A non-numeric WIDTH or DECIMALS throws NumberFormatException.
        if (width == null)
            this.width = 0;
        else
            this.width = Integer.parseInt(width);
        if (fpoint == null)
            this.fpoint = 0;
        else
            this.fpoint = Integer.parseInt(fpoint);
        // Boolean.valueOf(String) is true only for "true" in any letter case, so null or "yes"
        // give false; the result is unboxed into the primitive field.
        this.required = Boolean.valueOf(required);
        this.subtype = subtype;
        this.minvalue = minvalue;
        this.maxvalue = maxvalue;
    }

    /**
     * Each name is tested with its own if; the names all differ, so at most one matches and
     * anything else stays the string code.
     */
    public int getFieldTypeNameToType(String typename) {
        int ftype = XmlDataField.XMLDATA_TYPE_CHAR;
        if (typename != null) {
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_DECIMAL))
                ftype = XmlDataField.XMLDATA_TYPE_DECIMAL;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_DECIMAL2))
                ftype = XmlDataField.XMLDATA_TYPE_DECIMAL2;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_CHAR))
                ftype = XmlDataField.XMLDATA_TYPE_CHAR;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_DATETIME))
                ftype = XmlDataField.XMLDATA_TYPE_DATETIME;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_DOUBLE))
                ftype = XmlDataField.XMLDATA_TYPE_DOUBLE;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_BINARY))
                ftype = XmlDataField.XMLDATA_TYPE_BINARY;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_INTEGER))
                ftype = XmlDataField.XMLDATA_TYPE_INTEGER;
            if (typename.equals(XmlDataField.XMLDATA_TYPESTR_DATETIME2))
                ftype = XmlDataField.XMLDATA_TYPE_DATETIME2;
        }
        return ftype;
    }

    /**
     * Codes outside 0-7 miss every case and keep the "string" default.
     */
    public String getFieldTypeToTypeName(int fieldtype) {
        String typestr = XMLDATA_TYPESTR_CHAR;

        switch (fieldtype) {
        case XMLDATA_TYPE_DECIMAL:
            typestr = XMLDATA_TYPESTR_DECIMAL;
            break;
        case XMLDATA_TYPE_DECIMAL2:
            typestr = XMLDATA_TYPESTR_DECIMAL2;
            break;
        case XMLDATA_TYPE_CHAR:
            typestr = XMLDATA_TYPESTR_CHAR;
            break;
        case XMLDATA_TYPE_DATETIME:
            typestr = XMLDATA_TYPESTR_DATETIME;
            break;
        case XMLDATA_TYPE_DOUBLE:
            typestr = XMLDATA_TYPESTR_DOUBLE;
            break;
        case XMLDATA_TYPE_BINARY:
            typestr = XMLDATA_TYPESTR_BINARY;
            break;
        case XMLDATA_TYPE_INTEGER:
            typestr = XMLDATA_TYPESTR_INTEGER;
            break;
        case XMLDATA_TYPE_DATETIME2:
            typestr = XMLDATA_TYPESTR_DATETIME2;
            break;
        }
        return typestr;
    }
    
    public String getFieldName() {
        return this.fieldname;
    }

    public int getFieldType() {
        return this.fieldtype;
    }
    
    public String getFieldTypeName() {
        return getFieldTypeToTypeName(this.fieldtype);
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getFloatPoint() {
        return this.fpoint;
    }

    public boolean isRequired() {
        return this.required;
    }
    
    public String getSubtype() {
        return this.subtype;
    }

    public String getMinvalue() {
        return this.minvalue;
    }
    
    public String getMaxvalue() {
        return this.maxvalue;
    }

}
