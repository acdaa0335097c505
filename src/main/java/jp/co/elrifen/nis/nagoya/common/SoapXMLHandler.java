/*
 * Parses a datapacket-style XML document with SAX into field definitions, parameters and rows,
 * holds them for editing, and writes them back out as XML. While parsing, each FIELD element
 * becomes an XmlDataField appended to fieldlist, and its name is indexed in fieldnames. PARAMS
 * supplies the default-order tokens and LCID. Each ROW becomes a map from attribute name to a
 * typed value, converted using that field's type and MAXVALUE. ROW conversion looks up field types
 * by name, so FIELD elements must come before ROW elements, or values fall back to the string
 * type. Cell reads and writes use the same conversions, and getXmlData rebuilds the document from
 * the held state.
 */
package jp.co.elrifen.nis.nagoya.common;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX callback that builds up the parsed state; startElement only ever appends to its lists and
 * maps, so an instance holds the result of one parse.
 */
class SoapXMLHandler extends DefaultHandler {
    /**
     * One Map per ROW, keyed by attribute name, with the converted objects as values; an attribute
     * absent from a ROW is simply a missing key.
     */
    private ArrayList rowlist;
    private ArrayList fieldlist;
    /**
     * Tokens from PARAMS DEFAULT_ORDER; the only use is to write them back in getXmlData.
     */
    private ArrayList orderlist;
    /**
     * Maps each field name to its Integer position in fieldlist; a repeated attrname overwrites
     * the earlier entry, so name lookups find the later field.
     */
    private Map fieldnames;
    /**
     * An empty string means no LCID was read, and getXmlData then leaves the attribute out.
     */
    private String lcid;

    public SoapXMLHandler() {
        super();
        rowlist = new ArrayList();
        fieldlist = new ArrayList();
        orderlist = new ArrayList();
        fieldnames = new HashMap();
        lcid = "";
    }

    public void startElement(String namespaceURI, String localName, String qName, 
                             Attributes attrs) {
        // Attributes match by qualified name and by case: attrname, fieldtype and required are
        // lowercase, DECIMALS, SUBTYPE, WIDTH, MINVALUE and MAXVALUE uppercase; any not present
        // stay null and the XmlDataField string constructor gives them defaults.
        if (qName.equals("FIELD")) {
            String attrname = null;
            String fieldtype = null;
            String required = null;
            String decimal = null;
            String subtype = null;
            String width = null;
            String minvalue = null;
            String maxvalue = null;

            for (int idx = 0; idx < attrs.getLength(); idx++) {
                String aname = attrs.getQName(idx);
                if (aname.equals("attrname")) {
                    attrname = attrs.getValue(idx);
                }
                if (aname.equals("fieldtype")) {
                    fieldtype = attrs.getValue(idx);
                }
                if (aname.equals("required")) {
                    required = attrs.getValue(idx);
                }
                if (aname.equals("DECIMALS")) {
                    decimal = attrs.getValue(idx);
                }
                if (aname.equals("SUBTYPE")) {
                    subtype = attrs.getValue(idx);
                }
                if (aname.equals("WIDTH")) {
                    width = attrs.getValue(idx);
                }
                if (aname.equals("MINVALUE")) {
                    minvalue = attrs.getValue(idx);
                }
                if (aname.equals("MAXVALUE")) {
                    maxvalue = attrs.getValue(idx);
                }
            }
            // The constructor takes width before decimals, which is not the order the attributes
            // are scanned in.
            addFieldData(new XmlDataField(attrname, fieldtype, width, decimal,
                                          required, subtype, minvalue,
                                          maxvalue));
        }
        if (qName.equals("PARAMS")) {
            for (int idx = 0; idx < attrs.getLength(); idx++) {
                String aname = attrs.getQName(idx);
                if (aname.equals("DEFAULT_ORDER")) {
                    // A second PARAMS element would append more tokens rather than replace the
                    // earlier ones.
                    setOrder(attrs.getValue(idx));
                }
                if (aname.equals("LCID")) {
                    setLcid(attrs.getValue(idx));
                }
            }
        }
        if (qName.equals("ROW")) {
            Map map = new HashMap();
            for (int idx = 0; idx < attrs.getLength(); idx++) {
                String aname = attrs.getQName(idx);
                String value = attrs.getValue(idx);
                // An attribute with no matching FIELD gets the string type and a null max value,
                // so its raw text is stored unchanged.
                int ftype = getFieldType(aname);
                String maxvalue = getMaxvalue(aname);
                // A conversion failure, such as non-numeric text in an i4 column, is a runtime
                // exception and ends the parse.
                Object obj = StringToObject(value, ftype, maxvalue);
                map.put(aname, obj);
            }
            rowlist.add(map);
        }
    }

    /**
     * Returns the live list itself, so changes made through it alter what getXmlData writes.
     */
    public ArrayList getRowList() {
        return rowlist;
    }

    public int getRowCount() {
        return rowlist.size();
    }
    public int getFieldCount() {
        return fieldlist.size();
    }
    /**
     * StringTokenizer splits on whitespace, so "NAME CODE" adds NAME and then CODE.
     */
    private void setOrder(String order) {
        StringTokenizer st = new StringTokenizer(order);
        while (st.hasMoreTokens())
            orderlist.add(st.nextToken());
    }
    private void setLcid(String lcid) {
        this.lcid = lcid;
    }
    /**
     * An unknown name gives null here, while the int overload throws for an index out of range.
     */
    public XmlDataField getFieldData(String fieldname) {
        int index = getFieldIndex(fieldname);
        if (index == -1) return null;
        return getFieldData(index);
    }

    public XmlDataField getFieldData(int fieldindex) {
        return (XmlDataField)fieldlist.get(fieldindex);
    }

    private int getFieldIndex(String fieldname) {
        Integer colno = (Integer)fieldnames.get(fieldname);
        if (colno == null)
            return -1;
        else
            return colno.intValue();
    }
    
    /**
     * Unknown fields count as the string type, so conversions pass their values through as text.
     */
    public int getFieldType(String fieldname) {
        XmlDataField xdf = getFieldData(fieldname);
        if (xdf == null)
            return XmlDataField.XMLDATA_TYPE_CHAR;
        else
            return xdf.getFieldType();
    }
    public String getMinvalue(String fieldname){
        XmlDataField xdf = getFieldData(fieldname);
        if (xdf == null)
            return null;
        else
            return xdf.getMinvalue();
    }
    
    public String getMaxvalue(String fieldname){
        XmlDataField xdf = getFieldData(fieldname);
        if (xdf == null)
            return null;
        else
            return xdf.getMaxvalue();
    }
    
    /**
     * The index is read before the add, so it equals the new element's position; the third FIELD
     * gets index 2.
     */
    private void addFieldData(XmlDataField xdf) {
        int fieldindex = fieldlist.size();

        fieldlist.add(xdf);
        fieldnames.put(xdf.getFieldName(), new Integer(fieldindex));
    }
    
    /**
     * Gives null both for a missing key and for a stored null; a bad row index throws
     * IndexOutOfBoundsException.
     */
    public Object getCellData(int rowindex, String fieldname) {
        return ((Map)rowlist.get(rowindex)).get(fieldname);
    }
    
    public String getCellString(int rowindex, String fieldname) {
        int ftype = getFieldType(fieldname);
        Object obj = getCellData(rowindex, fieldname);
        return ObjectToString(obj, ftype);
    }
    
    /**
     * Turns stored objects back into attribute text; null always gives "". Dates are written as
     * eight digits of year, month and day, a 'T', hours:minutes:seconds, and then three
     * millisecond digits with no separator, which is the layout StringToObject reads.
     */
    private String ObjectToString(Object obj, int ftype) {
        if (obj == null)
            return "";
        switch (ftype) {
        case XmlDataField.XMLDATA_TYPE_DECIMAL:
        case XmlDataField.XMLDATA_TYPE_DECIMAL2:
        case XmlDataField.XMLDATA_TYPE_DOUBLE:
        case XmlDataField.XMLDATA_TYPE_INTEGER:
            return obj.toString();
        case XmlDataField.XMLDATA_TYPE_CHAR:
            return obj.toString();
        case XmlDataField.XMLDATA_TYPE_DATETIME:
        case XmlDataField.XMLDATA_TYPE_DATETIME2:
            return new SimpleDateFormat("yyyyMMdd'T'HH':'mm':'ssSSS").format((Date)obj);
        case XmlDataField.XMLDATA_TYPE_BINARY:
            return Base64.encodeBase64((String)obj);
        default:
            return "";
        }
    }
    
    /**
     * Turns attribute text into the stored object for a type code: numbers become Double or
     * Integer, strings are kept, binary goes through Base64.decodeBase64, and dates become
     * java.util.Date in the default time zone. Null text returns null here for every type.
     */
    private Object StringToObject(String str, int ftype, String maxvalue) {
        if (str == null)
            return null;
        
        switch (ftype) {
        case XmlDataField.XMLDATA_TYPE_DECIMAL:
        case XmlDataField.XMLDATA_TYPE_DECIMAL2:
            // Unlike r8, blank text has no special case here and goes straight to GetDblValue.
            return GetDblValue(str, maxvalue);
        case XmlDataField.XMLDATA_TYPE_DOUBLE:
            if ((str == null) || (str.trim().equals("")))
                return new Double(0);
            else
                return GetDblValue(str, maxvalue);
        // Blank or whitespace-only text becomes 0; any other text is parsed as given, so
        // surrounding spaces make new Integer throw NumberFormatException.
        case XmlDataField.XMLDATA_TYPE_INTEGER:
            if ((str == null) || (str.trim().equals("")))
                return new Integer(0);
            else
                return new Integer(str);
        case XmlDataField.XMLDATA_TYPE_CHAR:
            if (str == null)
                return "";
            return str;
        case XmlDataField.XMLDATA_TYPE_BINARY:
            if (str == null)
                return null;
            return Base64.decodeBase64(str);
        case XmlDataField.XMLDATA_TYPE_DATETIME:
        case XmlDataField.XMLDATA_TYPE_DATETIME2: {
            if (str == null) {
                return new Date(0);
            } else {
                int year = 0;
                int month = 0;
                int day = 0;
                int hour = 0;
                int minute = 0;
                int second = 0;
                int millisec = 0;
                // Reads fixed positions: year from 0-3, month 4-5 and day 6-7; longer text must
                // hold the hour at 9-10, minute at 12-13, second at 15-16 and milliseconds at
                // 17-19, the 20-character layout ObjectToString writes. Text longer than 8 but
                // shorter than 20 throws StringIndexOutOfBoundsException.
                year = (new Integer(str.substring(0, 4))).intValue();
                month = (new Integer(str.substring(4, 6))).intValue();
                day = (new Integer(str.substring(6, 8))).intValue();
                if (str.length() > 8) {
                    hour = (new Integer(str.substring(9, 11))).intValue();
                    minute = (new Integer(str.substring(12, 14))).intValue();
                    second = (new Integer(str.substring(15, 17))).intValue();
                    millisec = (new Integer(str.substring(17, 20))).intValue();
                } else {
                    hour = 0;
                    minute = 0;
                    second = 0;
                    millisec = 0;
                }
                // getInstance starts from the current time in the default zone; the six-argument
                // set leaves milliseconds as they were, so MILLISECOND is set separately. Calendar
                // months start at zero, so text month 03 is passed as 2.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month - 1, day, hour, minute, second);
                calendar.set(Calendar.MILLISECOND, millisec);
                return calendar.getTime();
            }
        }
        default:
            return null;
        }
    }
    
	/**
	 * With a MAXVALUE, the value is cut toward zero to as many decimals as MAXVALUE has: for a
	 * MAXVALUE of 999.99 (scale 2), 12.349 becomes 12.34 and -1.239 becomes -1.23. Without one,
	 * GetRightStrValue trims trailing fractional zeros. The resulting text is then parsed as a
	 * Double.
	 */
	public Double GetDblValue(String strvalue ,String maxvalue){
  	  String strConvert = null;
  	  
  	  if (maxvalue != null){
    	    BigDecimal bdmax    = new BigDecimal(maxvalue);     //最大値
    	    BigDecimal bdvalue  = new BigDecimal(strvalue);     //実際値
    	    strConvert = bdvalue.setScale(bdmax.scale() , BigDecimal.ROUND_DOWN).toString();
  	  }else{
  	  	strConvert = GetRightStrValue(strvalue);
  	  }
  	  if (strConvert == null || strConvert.equals("")) 
  	  	return new Double(0);
  	  else
  	  	return new Double(strConvert);
    }
    
    /**
     * Trims trailing zeros from the fraction by scanning back to the last character that is not
     * '0': "12.3400" gives "12.34" and "5.000" gives "5.", keeping the point. With 15 or more
     * decimals the scan starts one character earlier, so the last digit is always dropped:
     * "0.1234567890123456" gives "0.123456789012345". Text with no fraction is returned as given.
     */
    public String GetRightStrValue( String strInString){
    	int intDigit = 0 ;
    	String strConvert = null;
        BigDecimal bdvalue  = new BigDecimal(strInString);     //変換後
        if (bdvalue.scale() > 0){
        	int        intLength = strInString.length();    //文字数を取得
        	char        c;                                   //1文字を設定
        	char        cZero     = '0';                      //数値
        	int staIdx=0;
        	if (bdvalue.scale() >= 15){
        		staIdx=intLength-2;
        	}else{
        		staIdx=intLength-1;
        	}
        	for (int i=staIdx; i >= 0; i--){
        		c=strInString.charAt(i);
        		if(c != cZero){
        			intDigit = i+1;
        			break;
        		}
        	} //Endof for
        	strConvert = strInString.substring(0, intDigit);
      //Endof if
        }
        else
        {
        	strConvert = strInString;
        } 
        return strConvert;
    }
    /**
     * A negative index appends at the end; any other index inserts the empty row there and moves
     * later rows down, and an index above the row count throws.
     */
    public void InsertRow(int index) {
        if (index < 0) {
            rowlist.add(new HashMap());
        } else {
            rowlist.add(index, new HashMap());
        }
    }

    public void DeleteRow(int index) {
        rowlist.remove(index);
    }

    public void ClearRow() {
        rowlist.clear();
    }
    
    /**
     * Converts text the same way parsing does, so setting "" on an i4 field stores 0.
     */
    public void setCellString(int rowindex, String fieldname, String str) {
        int ftype = getFieldType(fieldname);
        String maxvalue = getMaxvalue(fieldname);
        Object obj = StringToObject(str, ftype, maxvalue);
        setCellData(rowindex, fieldname, obj);
    }
    
    /**
     * Only names with a FIELD definition are accepted, so a row can gain only declared columns;
     * the row index must already exist.
     */
    public void setCellData(int rowindex, String fieldname, Object obj) {
        if (getFieldIndex(fieldname) < 0)
            throw new IndexOutOfBoundsException("filename not found(" + fieldname + ")");
        Map map = (Map)rowlist.get(rowindex);
        map.remove(fieldname);
        map.put(fieldname, obj);
    }
    
    /**
     * METADATA lists the fields in definition order, writing optional attributes only when they
     * are set; PARAMS carries the order and LCID, and ROWDATA writes one ROW per map. Row
     * attributes follow HashMap iteration order, not field order, and keys missing from a map are
     * left out.
     */
    public String getXmlData() {
        StringBuffer sb = new StringBuffer();
        // The declaration says Shift_JIS, but the result is a Java String; its bytes are in that
        // encoding only if the caller encodes them that way.
        sb.append("<?xml version=\"1.0\" encoding=\"Shift_JIS\" standalone=\"yes\"?>");
        sb.append("<DATAPACKET Version=\"2.0\">");
        sb.append("<METADATA><FIELDS>");
        for (int idx=0; idx < getFieldCount(); idx++) {
            XmlDataField xdc = getFieldData(idx);
            sb.append("<FIELD attrname=\"").append(xdc.getFieldName()).append("\"");
            sb.append(" fieldtype=\"").append(xdc.getFieldTypeName()).append("\"");
            if (xdc.isRequired())
                sb.append(" required=\"true\"");
            // A decimal count of zero and a null subtype, min or max count as absent, so a FIELD
            // read without them is written back without them.
            if (xdc.getFloatPoint() != 0)
                sb.append(" DECIMALS=\"").append(xdc.getFloatPoint()).append("\"");
            if (xdc.getSubtype() != null)
                sb.append(" SUBTYPE=\"").append(xdc.getSubtype()).append("\"");
            // WIDTH is written for every type except the two date types, r8 and i4, even when it
            // is 0.
            if (xdc.getFieldType() != XmlDataField.XMLDATA_TYPE_DATETIME && xdc.getFieldType() != XmlDataField.XMLDATA_TYPE_DOUBLE && xdc.getFieldType() != XmlDataField.XMLDATA_TYPE_INTEGER && xdc.getFieldType() != XmlDataField.XMLDATA_TYPE_DATETIME2)
                sb.append(" WIDTH=\"").append(xdc.getWidth()).append("\"");
            if (xdc.getMinvalue() != null)
                sb.append(" MINVALUE=\"").append(xdc.getMinvalue()).append("\"");
            if (xdc.getMaxvalue() != null)
                sb.append(" MAXVALUE=\"").append(xdc.getMaxvalue()).append("\"");
            sb.append("/>");
        }
        sb.append("</FIELDS>");
        sb.append("<PARAMS");
        if (orderlist.size() != 0) {
            sb.append(" DEFAULT_ORDER=\"");
            for (int idx=0; idx < orderlist.size(); idx++) {
                if (idx != 0)
                    sb.append(" ");
                sb.append(orderlist.get(idx));
            }
            sb.append("\"");
        }
        if (! (lcid.equals(""))) {
            sb.append(" LCID=\"");
            sb.append(lcid);
            sb.append("\"");
        }
        sb.append("/>");
        sb.append("</METADATA>");

        sb.append("<ROWDATA>");
        for (int rowidx=0; rowidx < getRowCount(); rowidx++) {
            Map map = (Map)rowlist.get(rowidx);
            sb.append("<ROW");
            Iterator ite = map.keySet().iterator();
            while (ite.hasNext()) {
                String attrname = (String)ite.next();
                int ftype = getFieldType(attrname);
                Object obj = map.get(attrname);
                // A null value becomes an empty attribute, and dates are written in the fixed
                // layout the parser reads.
                String str = ObjectToString(obj, ftype);
                sb.append(" ");
                sb.append(attrname);
                sb.append("=\"");
                sb.append(escapeAttr(str));
                sb.append("\"");
            }
            sb.append("/>");
        }

        sb.append("</ROWDATA>");
        sb.append("</DATAPACKET>");
        return sb.toString();
    }    

    // Escapes characters that would break a double-quoted XML attribute value
    private static String escapeAttr(String str) {
        if (str == null)
            return null;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            default: buf.append(c);
            }
        }
        return buf.toString();
    }
}
