/*
 * Wraps a SoapXMLHandler behind a public API. Each setXmlData variant builds a new SAX parser with
 * external entities and external DTD loading turned off, parses the input, and replaces the held
 * handler, dropping any earlier data. Until something has been parsed, reads return null, 0 or "",
 * but row edits call the handler directly and need a prior parse. The two string variants differ
 * only in how the text becomes bytes: the platform default charset or UTF-8.
 */
package jp.co.elrifen.nis.nagoya.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlData {
    /**
     * Null until a setXmlData call; it is replaced before parsing starts, so a parse that throws
     * leaves a partly filled handler here.
     */
    SoapXMLHandler sh;
    
    public XmlData() throws ParserConfigurationException {
        sh = null;
    }

    public XmlData(String xmldata) throws ParserConfigurationException, IOException, SAXException {
        sh = null;
        setXmlData(xmldata);
    }

    public XmlData(File file) throws ParserConfigurationException, IOException, SAXException {
        sh = null;
        setXmlData(file);
    }

    // Keeps the parser from resolving external entities and DTDs
    private static void disableExternalEntities(SAXParserFactory spf) throws ParserConfigurationException, SAXException {
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    public void setXmlData(String xmldata) throws ParserConfigurationException, IOException, SAXException{
        SAXParserFactory spf;
        SAXParser sp;
        InputStream is;

        spf = SAXParserFactory.newInstance();
        disableExternalEntities(spf);
        sp = spf.newSAXParser();
        is = new ByteArrayInputStream(xmldata.getBytes());
        sh = new SoapXMLHandler();
        sp.parse(is, sh);
    }

    public void setXmlDataUtf8(String xmldata) throws ParserConfigurationException, IOException, SAXException{
        SAXParserFactory spf;
        SAXParser sp;
        InputStream is;

        spf = SAXParserFactory.newInstance();
        disableExternalEntities(spf);
        sp = spf.newSAXParser();
        is = new ByteArrayInputStream(xmldata.getBytes("UTF-8"));
        sh = new SoapXMLHandler();
        sp.parse(is, sh);
    }
    
    public void setXmlData(File file) throws ParserConfigurationException, IOException, SAXException{
        SAXParserFactory spf;
        SAXParser sp;

        spf = SAXParserFactory.newInstance();
        disableExternalEntities(spf);
        sp = spf.newSAXParser();
        sh = new SoapXMLHandler();
        // Parsing a File lets the parser work out the encoding from the file's own declaration.
        sp.parse(file, sh);
    }

    public String getXmlData() {
        if (sh == null)
            return null;
        else
            return sh.getXmlData();
    }

    public int getRowCount() {
        if (sh == null)
            return 0;
        else
            return sh.getRowCount();
    }

    public int getFieldCount() {
        if (sh == null)
            return 0;
        else
            return sh.getFieldCount();
    }
    /**
     * With a handler present, an index out of range throws IndexOutOfBoundsException instead of
     * giving null.
     */
    public String getFieldName(int index) {
        if (sh == null)
            return null;
        else
            return sh.getFieldData(index).getFieldName();
    }

    public Object getRowDataValue(int index, String fieldname) {
        return getCellData(index, fieldname);
    }

    public Object getRowDataValue(int index, int fieldno) {
        String fieldname = getFieldName(fieldno);
        return getRowDataValue(index, fieldname);
    }
    
    /**
     * Builds a new map on each call, in field definition order, skipping null cells; row
     * attributes with no FIELD definition are not included.
     */
    public Map getRowDataValue(int index) {
        Map map = new HashMap();
        for (int idx=0; idx < getFieldCount(); idx++) {
            String fieldname = getFieldName(idx);
            Object obj = getRowDataValue(index, fieldname);
            if (obj != null)
                map.put(fieldname, obj);
        }
        return map;
    }
    
    /**
     * Uses toString directly, unlike the handler's getCellString, so dates come out in
     * Date.toString form rather than the packet layout.
     */
    public String getCellString(int index, String fieldname) {
        if (sh == null)
            return "";
        Object obj = getCellData(index, fieldname);
        if (obj == null)
            return "";
        return obj.toString();
    }

    public Object getCellData(int index, String fieldname) {
        if (sh == null)
            return null;
        else
            return sh.getCellData(index, fieldname);
    }

    /**
     * No null check here: calling before any parse throws NullPointerException.
     */
    public void InsertRow( int index) {
        sh.InsertRow(index);
    }
    
    public void DeleteRow( int index) {
        sh.DeleteRow(index);
    }

    public void ClearRow() {
        sh.ClearRow();
    }
    
    public void setCellString(int rowindex, String fieldname, String str) {
        sh.setCellString(rowindex, fieldname, str);
    }    
    public void setCellData(int rowindex, String fieldname, Object obj) {
        sh.setCellData(rowindex, fieldname, obj);
    }
    
}
