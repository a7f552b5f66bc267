<%@ page contentType="text/html;charset=UTF-8" %>
<html>
<head><title>Top</title></head>
<body><p>a page right in the jsp folder</p></body>
</html>
