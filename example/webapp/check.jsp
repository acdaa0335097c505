<%@ page contentType="text/html; charset=UTF-8" import="jp.co.elrifen.nis.nagoya.common.jsfLib" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%-- The bean "quiet" opts out of the redirect in init(); this page redirects from page code. --%>
<f:view>
<html>
<head><title>Check</title></head>
<body>
<p>Rows: <h:outputText id="rows" value="#{quiet.model.rowCount}"/></p>
<% jsfLib.timeoutRedirect("timeout.html"); %>
</body>
</html>
</f:view>
