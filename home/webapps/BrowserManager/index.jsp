<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Browser Manager</title></head>
<body>
<h1>Browser Manager</h1>
<p>Signed in as <%= request.getRemoteUser() %>.</p>
<p>The API key of this sign-in is in the cookie <code>Authorization</code>; calls to
<code><%= request.getContextPath() %>/api/v1/bmp/...</code> send it in the header
<code>Authorization</code>, together with the sign-in cookie <code>JSESSIONIDSSO</code>.</p>
<p><a href="<%= request.getContextPath() %>/logout.jsp">Sign out</a></p>
</body>
</html>
