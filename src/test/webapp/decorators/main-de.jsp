<%@ page contentType="text/html; charset=UTF-8" %><%
com.opensymphony.module.sitemesh.HTMLPage p = (com.opensymphony.module.sitemesh.HTMLPage) request.getAttribute(com.opensymphony.module.sitemesh.RequestConstants.PAGE);
%><html><body>decorator deutsch: <%= p.getBody() %></body></html>
