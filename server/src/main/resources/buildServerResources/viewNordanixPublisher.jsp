<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Summary of the Nordanix runner's main settings. --%>
<c:set var="p" value="${propertiesBean.properties}"/>
<div>TestRail server: <strong><c:out value="${p['io.nordanix.test_rail_server_name']}"/></strong></div>
<div>Project: <strong><c:out value="${p['io.nordanix.test_rail_project']}"/></strong></div>
<div>Test path: <strong><c:out value="${p['io.nordanix.test_rail_test_path']}"/></strong></div>
<div>Report format: <strong><c:out value="${p['io.nordanix.result_format']}"/></strong></div>
<div>Report files: <strong><c:out value="${p['io.nordanix.nordanix.result_files_pattern']}"/></strong></div>
<div>Test run: <strong><c:out value="${p['io.nordanix.test_rail_test_run']}"/></strong></div>
