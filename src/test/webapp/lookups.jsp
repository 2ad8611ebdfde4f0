<%@ page contentType="text/plain; charset=UTF-8" import="at.iaik.commons.util.WebAppUtil,at.iaik.commons.webapp.*,org.apache.commons.lang.text.StrSubstitutor,java.util.*" %><%
WebAppUtil.prepareStatusData(request, "Title", "Info", "Sub", "/home.do");
%>request=<%= WebAppUtil.substituteHttpServletRequestData("${scheme}|${contextpath}|${missing:-none}|${webappurl}", request) %>
bundle=<%= new StrSubstitutor(new ResourceBundleStrLookup(ResourceBundle.getBundle("example"))).replace("${home.title}/${other}") %>
struts=<%= new StrSubstitutor(new StrutsResourceBundleStrLookup(request)).replace("${home.title}") %>
base=<%= WebAppUtil.getBaseURL(request) %>
cookie=<%= WebAppUtil.getCookie("JSESSIONID", request) != null %>
status=<%= request.getAttribute("status.jsp:java.lang.String:title") %>
<% WebAppUtil.prepareStatusData(session, "Title", "Info", "Sub", "/home.do", 1); WebAppUtil.clearPreparedStatusData(session); %>cleared=<%= session.getAttribute("status.jsp:java.lang.Integer:history.go") == null %>
