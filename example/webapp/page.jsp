<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
<html>
<head><title>Orders</title></head>
<body>
<h:form id="f">
    <h:dataTable id="tbl" value="#{page.model}" var="row" border="1">
        <h:column>
            <f:facet name="header"><h:outputText value="Name"/></f:facet>
            <h:inputText id="name" value="#{row.NAME}" title="Name" tabindex="3" required="true"/>
        </h:column>
        <h:column>
            <f:facet name="header"><h:outputText value="Quantity"/></f:facet>
            <h:inputText id="qty" value="#{row.QTY}" title="Quantity" tabindex="1">
                <f:validateLongRange minimum="1" maximum="99"/>
            </h:inputText>
        </h:column>
    </h:dataTable>
    <p>Customer code: <h:inputText id="code" value="#{page.code}" title="Customer code" tabindex="2" required="true"/></p>
    <p><h:commandButton id="send" value="Send"/></p>
    <table border="1">
        <tr><td>getContextTopMessage()</td><td><h:outputText id="message" value="#{page.report.message}"/></td></tr>
        <tr><td>getContextTopMessage(true)</td><td><h:outputText id="titled" value="#{page.report.titled}"/></td></tr>
        <tr><td>submittedValue</td><td><h:outputText id="submitted" value="#{page.report.submittedValue}"/></td></tr>
        <tr><td>getTopMassageString()</td><td><h:outputText id="filled" value="#{page.report.filled}"/></td></tr>
        <tr><td>getContextMessages()</td><td><h:outputText id="indexes" value="#{page.report.indexes}"/></td></tr>
        <tr><td>outputTopMessage("f:top")</td><td><h:outputText id="top"/></td></tr>
    </table>
    <p>changeContextMessage():</p>
    <h:messages id="messages"/>
</h:form>
</body>
</html>
</f:view>
