/*
 * Checks XmlDataModel as a JSF DataModel over an XmlData packet. It covers row count and index
 * before and after data is wrapped, the rowSelected events, the range errors, and cell edits made
 * through the model showing up in the row maps. One listener records each event as
 * "index=rowData", so the event count shows which calls fire one.
 */
package jp.co.elrifen.nis.nagoya.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.model.DataModelEvent;
import javax.faces.model.DataModelListener;

import org.junit.Test;

public class XmlDataModelTest {

    @Test
    public void walksRowsAndTellsListeners() throws Exception {
        final List events = new ArrayList();
        XmlDataModel model = new XmlDataModel();
        model.addDataModelListener(new DataModelListener() {
            public void rowSelected(DataModelEvent event) {
                events.add(event.getRowIndex() + "=" + event.getRowData());
            }
        });
        // With no data wrapped, the row count is -1 and no row is available.
        assertEquals(-1, model.getRowCount());
        assertFalse(model.isRowAvailable());

        model.setWrappedData(new XmlData(XmlDataTest.PACKET));
        assertEquals(2, model.getRowCount());
        assertEquals(8, model.getFieldCount());
        // Wrapping data moves the index to 0 and fires the first event, which is "0={...}".
        assertEquals(0, model.getRowIndex());
        model.setRowIndex(1);
        assertEquals("b", ((Map) model.getRowData()).get("NAME"));
        model.setRowIndex(1);
        // Index 2 is past the last of the two rows. It is accepted, fires "2=null" and leaves no
        // row available.
        model.setRowIndex(2);
        assertFalse(model.isRowAvailable());
        try {
            model.getRowData();
            fail("no row 2");
        } catch (IllegalArgumentException expected) {
        }
        try {
            model.setRowIndex(-2);
            fail("below -1");
        } catch (IllegalArgumentException expected) {
        }
        // the repeated setRowIndex(1) is no change and sends nothing
        assertEquals(3, events.size());
        assertTrue(events.get(0).toString().startsWith("0={"));
        assertEquals("2=null", events.get(2));

        // Replacing the packet resets the index to -1 without firing an event, so the count stays
        // at 3.
        model.setXmlString(XmlDataTest.PACKET);
        assertEquals(-1, model.getRowIndex());
        assertEquals(3, events.size());
        // Inserting at 0 raises the row count to 3. The text "7" set on the i4 field ID reads back
        // as Integer 7.
        model.InsertRow(0);
        model.setCellString(0, "ID", "7");
        model.setCellData(0, "NAME", "new");
        model.setRowIndex(0);
        assertEquals(3, model.getRowCount());
        assertEquals(new Integer(7), ((Map) model.getRowData()).get("ID"));
        assertEquals("new", ((Map) model.getRowData()).get("NAME"));
    }
}
