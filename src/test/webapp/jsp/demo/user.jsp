<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="st" uri="/smart-tags" %>
<html>
<head><title>Users</title></head>
<body>
<st:jspId value="demoUsers"/>
<st:roleCodes value="SYS_ROLE_ADMIN,SYS_ROLE_OPERATOR"/>
<p id="hello"><st:i18n key="demo.hello" paraList="${param.who}"/></p>
<p id="attr">${title}</p>
<st:urlSecurity url="/demo/user/saveUser.do" description="save"><a id="save" href="${URL}">${NAME}</a></st:urlSecurity>
<st:urlSecurity url="/demo/user/deleteUser.do" description="delete"><a id="delete" href="${URL}">${NAME}</a></st:urlSecurity>
</body>
</html>
