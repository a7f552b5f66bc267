<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="st" uri="/smart-tags" %>
<html>
<head><title>Open</title></head>
<body>
<st:skipFilter><p id="hidden">skipFilter body is not shown</p></st:skipFilter>
<p id="open">open to everyone</p>
</body>
</html>
