<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Browser Manager - Sign in</title></head>
<body>
<h1>Browser Manager</h1>
<% if (request.getParameter("error") != null) { %>
<p>The user name or the password is not right.</p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/j_security_check">
  <p><label>User name <input type="text" name="j_username" autofocus></label></p>
  <p><label>Password <input type="password" name="j_password"></label></p>
  <p><input type="submit" value="Sign in"></p>
</form>
</body>
</html>
