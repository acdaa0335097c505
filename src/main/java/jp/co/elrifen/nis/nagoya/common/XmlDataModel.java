/*
 * Adapts XmlData to the JSF DataModel contract so components can iterate its rows. The row index
 * selects a row, getRowData returns that row as a map of field names to values, and changing the
 * index notifies registered listeners. Wrapping non-null data selects row 0, whether or not that
 * row exists; with no data the index is -1 and both counts return -1.
 */
package jp.co.elrifen.nis.nagoya.common;

import java.io.IOException;

import javax.faces.model.DataModel;
import javax.faces.model.DataModelEvent;
import javax.faces.model.DataModelListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XmlDataModel extends DataModel {
    private XmlData xmldata = null;
    /**
     * -1 means no row is selected; only setRowIndex checks the lower bound.
     */
    private int rowindex = -1;

    public XmlDataModel() {
        this(null);
    }
    
    /**
     * setWrappedData casts its argument, so anything other than XmlData or null throws
     * ClassCastException.
     */
    public XmlDataModel(XmlData xmldata) {
        super();
        setWrappedData(xmldata);
    }

    /**
     * Replaces the data without notifying listeners and without selecting row 0, unlike
     * setWrappedData.
     */
    public void setXmlString(String xml) throws ParserConfigurationException, SAXException, IOException {
        this.xmldata = new XmlData(xml);
        rowindex = -1;
    }
    
    public boolean isRowAvailable() {
        if (this.xmldata == null)
            return false;
        if (this.rowindex >= 0 && this.rowindex < this.xmldata.getRowCount())
            return true;
        else
            return false;
    }

    public int getRowCount() {
        if (this.xmldata == null)
            return -1;
        else
            return this.xmldata.getRowCount();
    }

    /**
     * An unavailable row, such as index -1 or one past the end, throws IllegalArgumentException;
     * each call returns a new map.
     */
    public Object getRowData() {
        if (this.xmldata == null) return null;
        if (!isRowAvailable()) {
            throw new IllegalArgumentException();
        }
        else {
            return this.xmldata.getRowDataValue(this.rowindex);
        }
    }

    public int getRowIndex() {
        return this.rowindex;
    }

    /**
     * The index is stored even when no row exists there; listeners are called only when the index
     * changes and data is present, and they get null row data for an unavailable row.
     */
    public void setRowIndex(int rowIndex) {
        if (rowIndex < -1) {
            throw new IllegalArgumentException();
        }

        int old = this.rowindex;
        this.rowindex = rowIndex;
        if (xmldata == null)
            return;

        DataModelListener[] listeners = getDataModelListeners();

        if ((old != this.rowindex) && (listeners != null)) {
            Object rowData = null;
            if (isRowAvailable())
                rowData = getRowData();
            DataModelEvent event = new DataModelEvent(this, this.rowindex, rowData);
            int n = listeners.length;
            for (int i = 0; i < n; i++) {
                if (null != listeners[i]) {
                    listeners[i].rowSelected(event);
                }
            }
        }
    }

    public Object getWrappedData() {
        return this.xmldata;
    }

    public void setWrappedData(Object data) {
        if (data == null) {
            xmldata = null;
            setRowIndex(-1);
        } else {
            xmldata = (XmlData)data;
            // Reset to -1 first so that setRowIndex(0) counts as a change and listeners are told
            // row 0 is selected.
            rowindex = -1;
            setRowIndex(0);
        }
    }    

    public int getFieldCount() {
        if (this.xmldata == null)
            return -1;
        else
            return this.xmldata.getFieldCount();
    }

    /**
     * This and the edit methods call xmldata without a null check, so they need wrapped data.
     */
    public String getFieldName(int index) {
        return this.xmldata.getFieldName(index);
    }
    
    public void InsertRow( int index) {
        this.xmldata.InsertRow(index);
    }
    
    public void setCellString(int rowindex, String fieldname, String str) {
        this.xmldata.setCellString(rowindex, fieldname, str);
    }
    
    public void setCellData(int rowindex, String fieldname, Object obj) {
        this.xmldata.setCellData(rowindex, fieldname, obj);
    }
}
