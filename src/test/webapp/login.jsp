<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="st" uri="/smart-tags" %>
<html>
<head><title>Login</title></head>
<body>
<st:skipUrlSecurity/>
<p><st:i18n key="demo.login"/></p>
<form action="demo/user/login.do" method="post"><input name="userName"/><button>login</button></form>
</body>
</html>
