package example;

import java.util.HashMap;
import java.util.Map;

import jp.co.elrifen.nis.nagoya.common.XmlData;
import jp.co.elrifen.nis.nagoya.common.XmlDataModel;
import jp.co.elrifen.nis.nagoya.common.jsfLib;
import jp.co.elrifen.nis.nagoya.common.nagoyaPageBean;

/**
 * Page bean of page.jsp: an order table filled from a datapacket, and what the library's message
 * helpers give for a submitted page.
 */
public class OrderPage extends nagoyaPageBean {

    private static final String PACKET = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<DATAPACKET Version=\"2.0\"><METADATA><FIELDS>"
            + "<FIELD attrname=\"NAME\" fieldtype=\"string\" WIDTH=\"20\"/>"
            + "<FIELD attrname=\"QTY\" fieldtype=\"i4\"/>"
            + "</FIELDS><PARAMS/></METADATA><ROWDATA>"
            + "<ROW NAME=\"Apple\" QTY=\"3\"/><ROW NAME=\"Pear\" QTY=\"5\"/>"
            + "</ROWDATA></DATAPACKET>";

    private XmlDataModel model;
    private String code;
    private Map report;

    public XmlDataModel getModel() throws Exception {
        if (model == null) {
            model = new XmlDataModel(new XmlData(PACKET));
        }
        return model;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Runs the message helpers once, while the page renders: the top message into f:top, then
     * the title appended to every message that h:messages shows below it.
     */
    public Map getReport() {
        if (report == null) {
            report = new HashMap();
            Map top = jsfLib.getContextTopMessage(true);
            report.put("message", jsfLib.getContextTopMessage().get("message"));
            report.put("titled", top.get("message"));
            report.put("submittedValue", top.get("submittedValue"));
            report.put("filled", jsfLib.getTopMassageString());
            report.put("indexes", jsfLib.getContextMessages().toString());
            jsfLib.outputTopMessage("f:top");
            jsfLib.changeContextMessage();
        }
        return report;
    }
}
