<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:com.cj.pop" prefix="pop" %>
<%! static String esc(Object o) {
  return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
} %>
<%! static String value(HttpServletRequest request, String name, String dflt) {
  String v = request.getParameter(name);
  return esc(v == null ? dflt : v);
} %>
<html>
<head><title>POP tag library example</title></head>
<body>
<form method="post">
  Host <input name="host" value="<%= value(request, "host", "localhost") %>">
  Port <input name="port" value="<%= value(request, "port", "3110") %>" size="5">
  User <input name="user" value="<%= value(request, "user", "guest") %>">
  Password <input name="password" type="password" value="<%= value(request, "password", "guest") %>">
  <br>
  Read letter <input name="read" size="3"> field <input name="field" value="BODY" size="8">
  Delete letter <input name="delete" size="3">
  <input type="submit" value="Open mailbox">
</form>
<% if (request.getParameter("user") != null) { %>
<pop:popreader host="${param.host}" port="${param.port}" user="${param.user}" password="${param.password}">
  <p>Letters: <pop:popsize id="count"/><%= count %></p>
  <table border="1">
    <tr><th>#</th><th>Date</th><th>From</th><th>Subject</th></tr>
<% for (int n = 1; n <= count.intValue(); n++) { %>
    <tr><td><%= n %></td>
      <td><pop:popletter num="<%= n %>" field="DATE"/></td>
      <td><pop:popletter num="<%= n %>" field="FROM"/></td>
      <td><pop:popletter num="<%= n %>" field="SUBJECT"/></td></tr>
<% } %>
  </table>
<% String read = request.getParameter("read");
   if (read != null && read.length() > 0) { %>
  <h3>Letter <%= esc(read) %></h3>
  <pre><pop:popletter num="${param.read}" field="${param.field}"/></pre>
  <ul>
  <pop:popattach num="${param.read}">
    <li>Attachment <%= esc(Name) %>, <%= Size %> bytes, saved as <%= esc(Path) %></li>
  </pop:popattach>
  </ul>
<% } %>
  <pop:popdelete num="${param.delete}"/>
</pop:popreader>
<% } %>
</body>
</html>
