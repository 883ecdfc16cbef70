<%@ page contentType="text/html;charset=UTF-8" %>
<%
    // Ends the session (and with it the single sign-on and the session's API key).
    session.invalidate();
    response.sendRedirect(request.getContextPath() + "/");
%>
