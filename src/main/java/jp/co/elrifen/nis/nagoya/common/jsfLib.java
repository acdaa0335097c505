/*
 * Static helpers for JSF pages that pick one message from the current FacesContext and show it,
 * plus a redirect for newly created sessions. outputTopMessage and getContextTopMessage share one
 * selection rule. They walk the client ids that carry messages, keep only components that are
 * UIOutput, and choose the one with the lowest numeric tabindex, where a missing tabindex counts
 * as 0. getTopMassageString builds on getContextTopMessage and formats the chosen summary with
 * component attributes, while changeContextMessage rewrites every message in place. Every method
 * needs an active FacesContext with a view root, so each must run inside a JSF request.
 */
package jp.co.elrifen.nis.nagoya.common;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlDataTable;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSession;

/**
 * Holds only static methods and no fields; every call reads the per-request FacesContext.
 */
public class jsfLib {

    /**
     * セッションタイムアウトならリダイレクトさせるメソッド
     *
     * @param url リダイレクト先
     */
    public static void timeoutRedirect(String url) {
        ExternalContext ext = FacesContext.getCurrentInstance()
                .getExternalContext();
        // Redirects only when the session was created during this request, which is how a session
        // that timed out shows up on the next request; a failure from redirect is rethrown as the
        // unchecked FacesException.
        if (((HttpSession) ext.getSession(false)).isNew()) {
            try {
                ext.redirect(url);
            } catch (Exception ex) {
                throw new FacesException(ex);
            }
        }
    }

    /**
     * 画面上のメッセージのうち、最上位の表示位置のメッセージを表示する。
     *
     * [outid]で指定されたコンポーネントに最上位メッセージのみを表示する
     *
     *
     * @param outid 表示先コンポーネントのid
     */
    public static void outputTopMessage(String outid) {

        /*----- ViewRootから、コンポーネントを引き出すため --------------*/
        FacesContext ctx = FacesContext.getCurrentInstance();
        UIViewRoot vr = FacesContext.getCurrentInstance().getViewRoot();

        /*----- メッセージリストループ ---------*/
        Iterator iteIds = ctx.getClientIdsWithMessages();
        FacesMessage targetmsg = null;
        String targetid = null;
        // Lowest tabindex seen so far; it means something only once targetmsg is non-null.
        int targetidx = 0;
        while (iteIds.hasNext()) {
            String id = (String) iteIds.next();
            UIComponent cmp = vr.findComponent(id);
            Iterator iteMsg = ctx.getMessages(id);
            // Ids whose component is not found or is not a UIOutput are skipped.
            if (cmp instanceof UIOutput) {
                String sTabindex = (String) (cmp.getAttributes().get(
                        "tabindex"));
                int tabindex = 0;
                if (sTabindex != null && !(sTabindex.equals(""))) {
                    // A tabindex that is not an integer string makes this throw
                    // NumberFormatException out of the method.
                    tabindex = Integer.valueOf(sTabindex).intValue();
                }
                while (iteMsg.hasNext())
                {
                    FacesMessage facesmsg = (FacesMessage) (iteMsg.next());
                    if (targetmsg != null) {
                        // The strict comparison keeps the earlier winner on ties, so among equal
                        // tabindex values the first id wins, and within one component its first
                        // message wins. Example: ids with tabindex "5", none (0) and "2" leave the
                        // one with no tabindex as the target.
                        if (targetidx > tabindex) {
                            targetidx = tabindex;
                            targetmsg = facesmsg;
                            targetid = id;
                        }
                    } else {
                        targetidx = tabindex;
                        targetmsg = facesmsg;
                        targetid = id;
                    }
                }
            }
        }

        //セットする
        if (targetmsg != null) {
            UIComponent srccmp = vr.findComponent(targetid);
            UIComponent descmp = vr.findComponent(outid);
            // If either the source or the output component cannot be found, nothing is written.
            if (srccmp == null || descmp == null) {
                return;
            }
            String summaryMsg = targetmsg.getSummary();
            // The summary goes into the value attribute of the output component; the detail text
            // is not used.
            descmp.getAttributes().put("value", summaryMsg);
        }
    }

    /**
     * コンテキストにあるメッセージをすべて取り出し、サマリーをキーにしたMapにして返す。
     *
     * @return メッセージのサマリーをキー、出現順の番号を値にしたMap
     */
    public static Map getContextMessages() {
        Map map = new HashMap();
        int i = 0;
        Iterator ite = FacesContext.getCurrentInstance().getMessages();
        while (ite.hasNext()) {
            // A duplicate summary overwrites its earlier entry, so the map keeps the last
            // position. Example: summaries A, B, A give A→2 and B→1.
            map.put(((FacesMessage) ite.next()).getSummary(), i++);
        }
        return map;
    }

    /**
     * コンテキストにある最上位メッセージを取り出す。
     *
     * @return 最上位メッセージと対象コンポーネントの属性を持つMap
     */
    public static Map getContextTopMessage() {
        return getContextTopMessage(false);
    }

    /**
     * コンテキストにある最上位メッセージを取り出し、コンポーネントに属性titleがあれば、メッセージに付加する。
     *
     * コンポーネントのtitle属性が存在しなければ、summary、detail共に、付加しない。
     *
     * summary、detailの両方に付加するのはStringsでメッセージ表示する時、両者を使い分けている場合を想定。
     *
     * @param titleflag
     */
    public static Map getContextTopMessage(boolean titleflag) {

        /*----- ViewRootから、コンポーネントを引き出すため --------------*/
        FacesContext ctx = FacesContext.getCurrentInstance();
        UIViewRoot vr = FacesContext.getCurrentInstance().getViewRoot();

        // When there are no messages at all, the shared immutable empty map is returned, so
        // callers must not put into it.
        if (ctx.getMessages().hasNext() == false) {
            return Collections.EMPTY_MAP;
        }

        /*----- メッセージリストループ ---------*/
        Iterator iteIds = ctx.getClientIdsWithMessages(); //コンポーネントIDのリスト
        FacesMessage targetMsg = null;
        String targetId = null;
        String targetOrgId = null;
        int targetIdx = 0;
        // Set only when the chosen message belongs to a component inside an HtmlDataTable; it is
        // used later to read the submitted cell value.
        UIComponent targetDataCompo = null; //対象コンポーネントのUIData
        while (iteIds.hasNext()) {
            String orgId = (String) iteIds.next(); //オリジナルのコンポーネントID
            UIComponent dataCompo = null; //UIDataを格納
            Iterator iteMsg = ctx.getMessages(orgId); //そのコンポーネントのメッセージ
            UIComponent compo = vr.findComponent(orgId);
            // Client ids of components inside a data table carry a row index and are not found
            // directly, so the id is rebuilt prefix by prefix. Example: for form:table:3:name,
            // form is found but is not a table; form:table is an HtmlDataTable, so the row token 3
            // is consumed and dropped; then form:table:name is found after a table and becomes
            // compo.
            if ((compo == null)) {
                //----- :区切りのIDを先頭から辿り、データテーブル内のコンポーネントを探す ------------
                StringTokenizer token = new StringTokenizer(orgId, ":");
                String compId = "";
                while (token.hasMoreTokens()) {
                    if (!(compId.equals(""))) {
                        compId = compId + ':';
                    }
                    compId = compId + token.nextToken();
                    UIComponent tempCompo = vr.findComponent(compId);
                    if (tempCompo != null && dataCompo != null) {
                        compo = tempCompo;
                        break;
                    } else if (tempCompo instanceof HtmlDataTable) {
                        dataCompo = tempCompo;
                        // Consumes the row index token so it stays out of compId; a non-numeric
                        // token throws NumberFormatException and a missing one throws
                        // NoSuchElementException.
                        Integer.parseInt(token.nextToken());
                    }
                }

            }
            // Unlike outputTopMessage, only the first message of each component is considered.
            if (compo instanceof UIOutput) //コンポーネントがUIOutputの場合のみに絞る
            {
                //----- アトリビュートのtabindex取得 -----
                String sTabindex = (String) (compo.getAttributes().get(
                        "tabindex"));
                int tabindex = 0;
                if (sTabindex != null && !(sTabindex.equals(""))) {
                    tabindex = Integer.valueOf(sTabindex).intValue();
                }

                //-----　先頭のメッセージのみを対象にする ----
                if (iteMsg.hasNext()) {
                    FacesMessage facesmsg = (FacesMessage) (iteMsg.next());
                    // Ties keep the earlier id, as in outputTopMessage.
                    if (targetMsg != null) {
                        if (targetIdx > tabindex) { //2つ以上でている場合に、タブオーダーの方が小さい方の値を表示する。
                            targetIdx = tabindex;
                            targetMsg = facesmsg;
                            // targetId is the client id the component reports now and is looked up
                            // again after the loop; orgId is kept separately as the key into the
                            // table's saved state.
                            targetId = compo.getClientId(ctx);
                            targetOrgId = orgId;
                            targetDataCompo = dataCompo;
                        }
                    } else {
                        targetIdx = tabindex;
                        targetMsg = facesmsg;
                        targetId = compo.getClientId(ctx);
                        targetOrgId = orgId;
                        targetDataCompo = dataCompo;
                    }
                }
            }
        }

        //セットする
        String summaryMsg = null;
        String detailMsg = null;
        if (targetMsg != null) {
            UIComponent srcCompo = vr.findComponent(targetId);
            summaryMsg = targetMsg.getSummary();
            detailMsg = targetMsg.getDetail();

            //コンポーネントの属性値を取得します。
            Map attrmap = srcCompo.getAttributes();

            // The title suffix changes only the returned text; the FacesMessage itself is not
            // changed.
            if (titleflag) {
                String attrval = (String) (attrmap.get("title"));
                if (attrval != null && !(attrval.equals(""))) {
                    summaryMsg = summaryMsg + "(" + attrval + ")";
                    detailMsg = detailMsg + "(" + attrval + ")";
                }
            }

            //attrmapにない値も保持できるよう拡張した、attrmapにput可能なMap
            class ExAttributeMap extends HashMap {
                /**
                 * The component's attribute map, read first; this field shadows the outer local of
                 * the same name.
                 */
                private Map attrmap = null;

                public ExAttributeMap(Map map) {
                    this.attrmap = map;
                }

                public boolean containsKey(Object key) {
                    return attrmap.containsKey(key) || super.containsKey(key);
                }

                /**
                 * Component attributes take precedence; the local entries are used only when the
                 * component returns null for the key.
                 */
                public Object get(Object key) {
                    if (key == null) {
                        throw new NullPointerException();
                    }
                    Object val = attrmap.get(key);
                    if (val == null) {
                        val = super.get(key);
                        if (val == null) return null;
                    }
                    return val;
                }

                /**
                 * A key the component already has is written through to the component attributes;
                 * any other key stays only in this map, and the component is left untouched.
                 */
                public Object put(Object key, Object value) {
                    if (attrmap.containsKey(key)) {
                        return attrmap.put(key, value);
                    }
                    return super.put(key, value);
                }

            }

            ExAttributeMap resmap = new ExAttributeMap(attrmap);
            // The summary, with the title suffix if one was added, is exposed under the key
            // message for getTopMassageString.
            resmap.put("message", summaryMsg);

            if (targetDataCompo != null) {
                //データテーブルの保存状態から、対象セルの入力値を取り出す
                Object[] tableState = (Object[]) targetDataCompo.saveState(ctx);
                Object[] dataState = (Object[]) tableState[0];
                Map dataMap = (Map) dataState[6];
                Object saved = dataMap.get(targetOrgId);
                String savedStr = saved.toString();
                String name = "submittedValue";
                String startMarker = name + ": ";
                String endMarker = " value: ";
                int spos = savedStr.indexOf(startMarker);
                int epos = savedStr.indexOf(endMarker);
                if (spos >= 0 && epos >= 0) {
                    String value = savedStr.substring(spos + startMarker.length(),
                            epos);
                    resmap.put(name, value);
                } else {
                    resmap.put(name, "?");
                }
            }

            // Callers read message, submittedValue and any component attribute through this one
            // map.
            return resmap;

        } else {
            return Collections.EMPTY_MAP;
        }

    }

    /**
     * 最上位メッセージのうち、FacesMessage.getSummary()のメッセージ本文を取得する。
     *
     * <UL><LI>FacesMessageのsummary中の{0}文字列をコンポーネントのtitle属性で置換する。<br>
     * ---
     * したがって、コンポーネント単位でかなり自由にメッセージ編集ができる。
     *
     * </UL>
     *
     * @return 編集後のメッセージ
     */
    public static String getTopMassageString() {
        // Uses the title attribute as argument {0}.
        return getTopMassageString("title");
    }

    /**
     * 最上位メッセージのうち、FacesMessage.getSummary()のメッセージ本文を取得する。
     * <UL><LI>メッセージ文字列<summary>の{0}<br>
     * の文字列をattrnameで取得できるコンポーネントの属性値で置き換える。<br>
     * attrnameにtitleを指定すると{0}がtitleの値で置き換わる。
     * </UL>
     *
     * @param attrname
     * @return 編集後のメッセージ
     */
    public static String getTopMassageString(String attrname) {
        return getTopMassageString(new String[] { attrname });
    }

    /**
     * 最上位メッセージのうち、FacesMessage.getSummary()のメッセージ本文を取得する。
     * <UL><LI>配列attrnamesの要素のコンポーネント属性値で<br>
     * メッセージ文中の{0}、{1}　・・・を編集する。<br>
     * つまり{0}がattrnames配列の[0]のコンポーネント属性値で置換され、<br>
     *   {1}がattrnames配列の[1]のコンポーネント属性値で置換される。{2}以降同様<br>
     *
     * </UL>
     *
     * @param attrnames
     * @return 編集後のメッセージ。メッセージが無ければ空文字
     */
    public static String getTopMassageString(String[] attrnames) {
        Map map = getContextTopMessage();
        // An empty map from getContextTopMessage means no message qualified, and the empty string
        // is returned.
        if (map.isEmpty()) {
            return "";
        } else {
            // Each placeholder index matches an attrnames index; an attribute the component lacks
            // gives a null argument, which MessageFormat prints as null.
            Object[] args = new Object[attrnames.length];
            for (int i = 0; i < attrnames.length; i++) {
                args[i] = map.get(attrnames[i]);
            }
            // Example: the summary "{0} is required" with title "Name" gives "Name is required".
            // MessageFormat also treats single quotes in the summary as quoting.
            String resultMsg = MessageFormat.format(
                    (String) (map.get("message")), args);
            return resultMsg;
        }

    }

    /**
     * コンテクストのメッセージに、title属性の値を付け足す
     *
     */
    public static void changeContextMessage() {
        changeContextMessage("title");
    }

    /**
     * コンテクストのメッセージに、指定属性の値を付け足す
     *
     * @param attrname
     */
    public static void changeContextMessage(String attrname) {
        /*----- ViewRootから、コンポーネントを引き出すため --------------*/
        FacesContext ctx = FacesContext.getCurrentInstance();
        UIViewRoot vr = FacesContext.getCurrentInstance().getViewRoot();

        /*----- メッセージリストループ ---------*/
        Iterator iteIds = ctx.getClientIdsWithMessages();
        while (iteIds.hasNext()) {
            String id = (String) iteIds.next();
            Iterator iteMsg = ctx.getMessages(id);
            UIComponent cmp = vr.findComponent(id);
            // Only messages whose client id resolves directly to a UIOutput are changed.
            if (cmp instanceof UIOutput) {
                String attrval = (String) (cmp.getAttributes().get(attrname));
                if (attrval == null) {
                    attrval = "";
                }
                while (iteMsg.hasNext()) {
                    FacesMessage facesmsg = (FacesMessage) (iteMsg.next());
                    String summaryMsg = facesmsg.getSummary();
                    String detailMsg = facesmsg.getDetail();
                    // Messages are changed in place, so each call adds another suffix; a null or
                    // empty attribute leaves the text as it was.
                    if (!(attrval.equals(""))) {
                        summaryMsg = summaryMsg + "(" + attrval + ")";
                        detailMsg = detailMsg + "(" + attrval + ")";
                    }
                    facesmsg.setSummary(summaryMsg);
                    facesmsg.setDetail(detailMsg);
                }

            }
        }
    }

}
