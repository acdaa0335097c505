package jp.co.elrifen.nis.nagoya.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

public class XmlDataTest {

    static final String FIELDS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<DATAPACKET Version=\"2.0\"><METADATA><FIELDS>"
            + "<FIELD attrname=\"ID\" fieldtype=\"i4\" required=\"true\"/>"
            + "<FIELD attrname=\"NAME\" fieldtype=\"string\" WIDTH=\"20\"/>"
            + "<FIELD attrname=\"PRICE\" fieldtype=\"fixed\" WIDTH=\"5\" DECIMALS=\"2\" MAXVALUE=\"999.99\"/>"
            + "<FIELD attrname=\"AMOUNT\" fieldtype=\"fixedFMT\" WIDTH=\"10\"/>"
            + "<FIELD attrname=\"RATE\" fieldtype=\"r8\"/>"
            + "<FIELD attrname=\"DAY\" fieldtype=\"SQLdateTime\"/>"
            + "<FIELD attrname=\"STAMP\" fieldtype=\"dateTime\"/>"
            + "<FIELD attrname=\"IMG\" fieldtype=\"bin.hex\" SUBTYPE=\"Binary\" WIDTH=\"6\"/>"
            + "</FIELDS><PARAMS DEFAULT_ORDER=\"ID NAME\" LCID=\"1041\"/></METADATA><ROWDATA>";

    static final String PACKET = FIELDS
            + "<ROW ID=\"1\" NAME=\"a &quot;&lt;b&gt;&amp;\" PRICE=\"12.3456\" AMOUNT=\"12.3400\" RATE=\"0.5\""
            + " DAY=\"20261217\" STAMP=\"20261217T10:20:30123\" IMG=\"AAEC/f7/\"/>"
            + "<ROW ID=\"\" NAME=\"b\" PRICE=\"-1.239\" AMOUNT=\"7\" RATE=\" \""
            + " DAY=\"20000101\" STAMP=\"20000101T00:00:00000\" IMG=\"\"/>"
            + "</ROWDATA></DATAPACKET>";

    static Date date(int y, int m, int d, int h, int mi, int s, int ms) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, mi, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTime();
    }

    @Test
    public void parsesFieldsParamsAndRowsByType() throws Exception {
        XmlData xd = new XmlData(PACKET);
        assertEquals(2, xd.getRowCount());
        assertEquals(8, xd.getFieldCount());
        assertEquals("PRICE", xd.getFieldName(2));
        assertEquals(new Integer(1), xd.getCellData(0, "ID"));
        assertEquals("a \"<b>&", xd.getCellData(0, "NAME"));
        assertEquals(new Double(12.34), xd.getCellData(0, "PRICE"));
        assertEquals(new Double(12.34), xd.getCellData(0, "AMOUNT"));
        assertEquals(new Double(0.5), xd.getRowDataValue(0, 4));
        assertEquals(date(2026, 12, 17, 0, 0, 0, 0), xd.getCellData(0, "DAY"));
        assertEquals(date(2026, 12, 17, 10, 20, 30, 123), xd.getCellData(0, "STAMP"));
        assertEquals("\u0000\u0001\u0002\u00fd\u00fe\u00ff", xd.getCellData(0, "IMG"));
        assertEquals("12.34", xd.getCellString(0, "PRICE"));
        // blank i4 and r8 read as 0; MAXVALUE cuts toward zero
        assertEquals(new Integer(0), xd.getCellData(1, "ID"));
        assertEquals(new Double(0), xd.getCellData(1, "RATE"));
        assertEquals(new Double(-1.23), xd.getCellData(1, "PRICE"));
        Map row = xd.getRowDataValue(1);
        assertEquals(8, row.size());
        assertEquals("b", row.get("NAME"));
        assertEquals("", xd.getCellString(1, "NOSUCH"));

        String out = xd.getXmlData();
        assertTrue(out, out.contains("<PARAMS DEFAULT_ORDER=\"ID NAME\" LCID=\"1041\"/>"));
        assertTrue(out, out.contains("<FIELD attrname=\"PRICE\" fieldtype=\"fixed\" DECIMALS=\"2\" WIDTH=\"5\" MAXVALUE=\"999.99\"/>"));
        assertTrue(out, out.contains("<FIELD attrname=\"IMG\" fieldtype=\"bin.hex\" SUBTYPE=\"Binary\" WIDTH=\"6\"/>"));
        assertTrue(out, out.contains("NAME=\"a &quot;&lt;b&gt;&amp;\""));
        assertTrue(out, out.contains("STAMP=\"20261217T10:20:30123\""));
    }

    @Test
    public void editedPacketWritesBackToTheSameValues() throws Exception {
        XmlData xd = new XmlData(PACKET);
        xd.InsertRow(1);
        xd.setCellString(1, "ID", "3");
        xd.setCellString(1, "NAME", "c");
        xd.setCellString(1, "PRICE", "5.678");
        xd.setCellString(1, "AMOUNT", "1.500");
        xd.setCellString(1, "RATE", "2.25");
        xd.setCellString(1, "DAY", "20261231");
        xd.setCellString(1, "STAMP", "20261231T23:59:59999");
        xd.setCellString(1, "IMG", "/w==");
        assertEquals(new Double(5.67), xd.getCellData(1, "PRICE"));
        xd.DeleteRow(2);

        String out = xd.getXmlData();
        XmlData back = new XmlData(out);
        assertEquals(2, back.getRowCount());
        for (int row = 0; row < 2; row++) {
            for (int f = 0; f < xd.getFieldCount(); f++) {
                String name = xd.getFieldName(f);
                assertEquals(name, xd.getCellData(row, name), back.getCellData(row, name));
            }
        }
        assertTrue(out.contains("IMG=\"AAEC/f7/\""));
        assertTrue(out.contains("IMG=\"/w==\""));
        assertEquals(out, back.getXmlData());
    }

    @Test
    public void readsUtf8TextAndFiles() throws Exception {
        String packet = FIELDS + "<ROW ID=\"9\" NAME=\"\u540d\u53e4\u5c4b\"/></ROWDATA></DATAPACKET>";
        XmlData xd = new XmlData();
        xd.setXmlDataUtf8(packet);
        assertEquals("\u540d\u53e4\u5c4b", xd.getCellData(0, "NAME"));

        File file = File.createTempFile("packet", ".xml");
        file.deleteOnExit();
        FileOutputStream os = new FileOutputStream(file);
        os.write(packet.getBytes("UTF-8"));
        os.close();
        XmlData fromFile = new XmlData(file);
        assertEquals("\u540d\u53e4\u5c4b", fromFile.getCellData(0, "NAME"));
        assertEquals(new Integer(9), fromFile.getCellData(0, "ID"));
    }

    @Test
    public void conversionRulesAndErrorPaths() throws Exception {
        XmlData xd = new XmlData(FIELDS + "<ROW/></ROWDATA></DATAPACKET>");
        // without MAXVALUE trailing zeros are trimmed; from 15 decimals on the last digit goes first
        xd.setCellString(0, "AMOUNT", "0.100000000000001");
        assertEquals(new Double(0.1), xd.getCellData(0, "AMOUNT"));
        xd.setCellString(0, "AMOUNT", "12.000");
        assertEquals(new Double(12), xd.getCellData(0, "AMOUNT"));
        xd.setCellString(0, "ID", " ");
        assertEquals(new Integer(0), xd.getCellData(0, "ID"));
        xd.setCellString(0, "NAME", null);
        assertNull(xd.getCellData(0, "NAME"));
        try {
            xd.setCellString(0, "PRICE", "");
            fail("blank fixed text has no number");
        } catch (NumberFormatException expected) {
        }
        try {
            xd.setCellData(0, "NOSUCH", "x");
            fail("undeclared field");
        } catch (IndexOutOfBoundsException expected) {
        }
        xd.ClearRow();
        assertEquals(0, xd.getRowCount());
        assertTrue(xd.getXmlData().endsWith("<ROWDATA></ROWDATA></DATAPACKET>"));

        XmlData empty = new XmlData();
        assertEquals(0, empty.getRowCount());
        assertNull(empty.getXmlData());
        assertEquals("", empty.getCellString(0, "ID"));
    }
}
