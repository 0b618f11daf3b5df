<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<h3>Submitted</h3>
<p><bean:write name="submitForm" property="greeting"/>, <bean:write name="submitForm" property="name"/>!</p>
