/*
 * Sends HTTP requests to the running example page and checks the HTML it returns. Each test starts
 * with a new default cookie store, so its requests share one session cookie and its first request
 * comes without one. request keeps its connection in last so a test can read the status and
 * headers afterwards. submit scrapes the page's named inputs, overrides some and posts them all
 * back. span and messages cut parts out of the response for the assertions, which cover the
 * first-request redirect, the table rows and which validation message ends up as the top message.
 */
package jp.co.elrifen.nis.nagoya.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the example page (example/), served by Jetty during the build, as a browser would.
 */
public class JsfJobsIT {

    /**
     * The port comes from the jetty.port system property and falls back to 8080.
     */
    static final String BASE = "http://localhost:" + System.getProperty("jetty.port", "8080") + "/";
    static final String RANGE = "Validation Error: Specified attribute is not between the expected values of 1 and 99.";
    static final String REQUIRED = "{0}: a value is required.";

    HttpURLConnection last;

    @Before
    public void newSession() {
        // A fresh CookieManager drops the session cookie of the previous test, which is why each
        // test's first request is expected to be redirected.
        CookieHandler.setDefault(new CookieManager());
    }

    String request(String path, String form) throws Exception {
        last = (HttpURLConnection) new URL(BASE + path).openConnection();
        // Redirects are not followed, so the 302 status and its Location header stay visible to
        // the test.
        last.setInstanceFollowRedirects(false);
        if (form != null) {
            // With output enabled, HttpURLConnection sends the form body as a POST.
            last.setDoOutput(true);
            OutputStream os = last.getOutputStream();
            os.write(form.getBytes("UTF-8"));
            os.close();
        }
        // HttpURLConnection throws an IOException here on a 4xx or 5xx status, so such a response
        // fails the test instead of returning a page.
        InputStream is = last.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    /** Opens the page in a new session and submits it with the page's values changed as given. */
    String submit(String... changes) throws Exception {
        // The first request of the new session only gets the redirect. The second one returns the
        // real page whose inputs are scraped.
        request("page.faces", null);
        String page = request("page.faces", null);
        Map values = new LinkedHashMap();
        // Captures each name attribute together with a value attribute later in the same tag, if
        // there is one. For example, name="f:tbl:0:name" value="Apple" gives f:tbl:0:name=Apple,
        // and an input with no value maps to "". LinkedHashMap keeps the page's field order in the
        // posted body.
        Matcher m = Pattern.compile("name=\"([^\"]+)\"(?:[^>]*? value=\"([^\"]*)\")?").matcher(page);
        while (m.find()) {
            values.put(m.group(1), m.group(2) == null ? "" : m.group(2));
        }
        values.remove("f:send");
        // changes holds name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < changes.length; i += 2) {
            values.put(changes[i], changes[i + 1]);
        }
        StringBuffer form = new StringBuffer();
        for (Object key : values.keySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode((String) key, "UTF-8"))
                    .append('=').append(URLEncoder.encode((String) values.get(key), "UTF-8"));
        }
        // The &quot; entities are turned back into quote characters before any assertion compares
        // text.
        return request("page.faces", form.toString()).replace("&quot;", "\"");
    }

    static String span(String page, String id) {
        Matcher m = Pattern.compile("<span id=\"f:" + id + "\">(.*?)</span>").matcher(page);
        assertTrue(id, m.find());
        return m.group(1);
    }

    static String messages(String page) {
        Matcher m = Pattern.compile("<ul id=\"f:messages\">(.*?)</ul>").matcher(page);
        assertTrue(m.find());
        // Turns each list item into bracketed text, so <li>A</li><li>B</li> becomes [A][B] for the
        // contains and split checks.
        return m.group(1).replaceAll("\\s*<li>\\s*", "[").replaceAll("\\s*</li>", "]");
    }

    @Test
    public void newSessionIsRedirectedToTheTimeoutUrlThenShowsTheRows() throws Exception {
        request("page.faces", null);
        assertEquals(302, last.getResponseCode());
        assertTrue(last.getHeaderField("Location"), last.getHeaderField("Location").endsWith("/timeout.html"));
        String page = request("page.faces", null);
        assertEquals(200, last.getResponseCode());
        assertTrue(page.contains("name=\"f:tbl:0:name\" value=\"Apple\""));
        assertTrue(page.contains("name=\"f:tbl:1:qty\" value=\"5\""));
        // no messages at all
        assertEquals("{}", span(page, "indexes"));
        assertEquals("", span(page, "message"));
        assertEquals("", span(page, "filled"));
    }

    @Test
    public void pageCodeRedirectsWhenTheBeanOptsOut() throws Exception {
        request("check.faces", null);
        assertEquals(302, last.getResponseCode());
        assertTrue(last.getHeaderField("Location"), last.getHeaderField("Location").endsWith("/timeout.html"));
        assertTrue(request("check.faces", null).contains("Rows: <span id=\"rows\">2</span>"));
    }

    @Test
    public void lowestTabindexInATableRowWinsWithItsSubmittedValue() throws Exception {
        // Row 1 gets both a blank name and an out-of-range quantity of 500, while the code field
        // is valid. The range message is expected to win as top message, carrying 500 as its
        // submitted value.
        String page = submit("f:tbl:1:name", "", "f:tbl:1:qty", "500", "f:code", "C1");
        assertEquals(RANGE, span(page, "message"));
        assertEquals(RANGE + "(Quantity)", span(page, "titled"));
        assertEquals("500", span(page, "submitted"));
        assertEquals(RANGE, span(page, "filled"));
        // outputTopMessage and changeContextMessage do not find row-indexed ids
        assertEquals("", span(page, "top"));
        assertTrue(page, span(page, "indexes").contains(RANGE + "="));
        String messages = messages(page);
        // Splitting on ] gives two parts, so exactly two messages are listed.
        assertEquals(2, messages.split("\\]").length);
        assertTrue(messages, messages.contains("[" + REQUIRED + "]"));
    }

    @Test
    public void messageOutsideTheTableWinsOverATableRow() throws Exception {
        // Both the blank code and the blank row-1 name give the same required message. The one
        // from the code field outside the table is expected to win, titled "(Customer code)".
        String page = submit("f:tbl:1:name", "", "f:code", "");
        assertEquals(REQUIRED, span(page, "message"));
        assertEquals(REQUIRED + "(Customer code)", span(page, "titled"));
        assertEquals("", span(page, "submitted"));
        assertEquals("Customer code: a value is required.", span(page, "filled"));
        assertEquals(REQUIRED, span(page, "top"));
        assertEquals("{" + REQUIRED + "=1}", span(page, "indexes"));
        String messages = messages(page);
        assertTrue(messages, messages.contains("[" + REQUIRED + "(Customer code)]"));
        assertTrue(messages, messages.contains("[" + REQUIRED + "]"));
    }

    @Test
    public void tieKeepsTheFirstMessageAndReadsItsOwnRow() throws Exception {
        // The two failing quantities are in different rows, and the test does not fix which one
        // comes first. It takes the first listed message and expects the submitted value from that
        // message's own row.
        String page = submit("f:tbl:0:qty", "abc", "f:tbl:1:qty", "500", "f:code", "C1");
        String messages = messages(page);
        String first = messages.substring(1, messages.indexOf(']'));
        assertEquals(first, span(page, "message"));
        assertEquals(first.equals(RANGE) ? "500" : "abc", span(page, "submitted"));
    }
}
