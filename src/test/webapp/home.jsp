<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://www.iaik.at/commons/tags" prefix="tags" %>
<html><body>
<tags:messageAvailable key="home.title">title available</tags:messageAvailable>
<tags:messageNotAvailable key="home.subtitle">subtitle missing</tags:messageNotAvailable>
<tags:messageAvailable key="home.subtitle">subtitle available</tags:messageAvailable>
</body></html>
