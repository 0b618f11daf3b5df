<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<h3>Say hello</h3>
<html:errors/>
<html:form action="/submit">
  Name: <html:text property="name"/>
  Greeting: <html:text property="greeting"/>
  <html:submit/>
</html:form>
