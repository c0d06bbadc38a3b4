<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="props" tagdir="/WEB-INF/tags/props" %>
<%-- Settings of the Nordanix runner, rendered by NordanixPublisherConfigController with the global
     settings and the option maps. Fields marked * are required. --%>
<tr><th>TestRail server:</th><td>
  <props:selectProperty name="io.nordanix.test_rail_server_name">
    <c:forEach items="${globalNordanixSettings.testRailServers}" var="server">
      <props:option value="${server.key}"><c:out value="${server.key}"/></props:option>
    </c:forEach>
  </props:selectProperty>
  <span class="error" id="error_io.nordanix.test_rail_server_name"></span></td></tr>
<tr><th>Overriding user name:</th><td><props:textProperty name="io.nordanix.test_rail_overriding_user_name"/></td></tr>
<tr><th>Overriding password:</th><td><props:passwordProperty name="io.nordanix.test_rail_overriding_password"/></td></tr>
<tr><th>Project: *</th><td><props:textProperty name="io.nordanix.test_rail_project"/>
  <span class="error" id="error_io.nordanix.test_rail_project"></span></td></tr>
<tr><th>Test path: *</th><td><props:textProperty name="io.nordanix.test_rail_test_path"/>
  <span class="error" id="error_io.nordanix.test_rail_test_path"></span></td></tr>
<tr><th>Report format: *</th><td>
  <props:selectProperty name="io.nordanix.result_format">
    <c:forEach items="${testReportFormats}" var="format">
      <props:option value="${format.key}"><c:out value="${format.value}"/></props:option>
    </c:forEach>
  </props:selectProperty>
  <span class="error" id="error_io.nordanix.result_format"></span></td></tr>
<tr><th>Search mode: *</th><td>
  <props:selectProperty name="io.nordanix.search_mode">
    <c:forEach items="${searchModes}" var="mode">
      <props:option value="${mode.key}"><c:out value="${mode.value}"/></props:option>
    </c:forEach>
  </props:selectProperty>
  <span class="error" id="error_io.nordanix.search_mode"></span></td></tr>
<tr><th>Report files: *</th><td><props:textProperty name="io.nordanix.nordanix.result_files_pattern"/>
  <span class="error" id="error_io.nordanix.nordanix.result_files_pattern"></span></td></tr>
<tr><th>Upload mode:</th><td>
  <props:selectProperty name="io.nordanix.upload_mode">
    <props:option value="">Default</props:option>
    <c:forEach items="${uploadModes}" var="mode">
      <props:option value="${mode.key}"><c:out value="${mode.value}"/></props:option>
    </c:forEach>
  </props:selectProperty></td></tr>
<tr><th>Test run:</th><td><props:textProperty name="io.nordanix.test_rail_test_run"/></td></tr>
<tr><th>Test run ID:</th><td><props:textProperty name="io.nordanix.test_rail_test_run_id"/>
  <span class="error" id="error_io.nordanix.test_rail_test_run_id"></span></td></tr>
<tr><th>Test plan:</th><td><props:textProperty name="io.nordanix.test_rail_test_plan"/></td></tr>
<tr><th>Milestone path:</th><td><props:textProperty name="io.nordanix.test_rail_milestones_path"/>
  <span class="error" id="error_io.nordanix.test_rail_milestones_path"></span></td></tr>
<tr><th>Configurations (one a line):</th><td><props:multilineProperty name="io.nordanix.config_name" linkTitle="Configurations" cols="50" rows="3"/></td></tr>
<tr><th>Custom case fields (name=value, one a line):</th><td><props:multilineProperty name="io.nordanix.test_rail_custom_case_fields" linkTitle="Custom case fields" cols="50" rows="3"/></td></tr>
<tr><th>Custom result fields (name=value, one a line):</th><td><props:multilineProperty name="io.nordanix.test_rail_custom_result_fields" linkTitle="Custom result fields" cols="50" rows="3"/></td></tr>
<tr><th>Smart failure assignment (comma separated):</th><td><props:textProperty name="io.nordanix.smart_test_failure_assignment"/></td></tr>
<tr><th>Case search field:</th><td><props:textProperty name="io.nordanix.case_search_field"/></td></tr>
<tr><th>Tags field:</th><td><props:textProperty name="io.nordanix.tags_field_name"/></td></tr>
<tr><th>Case type:</th><td><props:textProperty name="io.nordanix.test_rail_case_type"/></td></tr>
<tr><th>Case priority:</th><td><props:textProperty name="io.nordanix.test_rail_case_priority"/></td></tr>
<tr><th>Template:</th><td><props:textProperty name="io.nordanix.test_rail_template"/></td></tr>
<tr><th>Upload timeout (minutes, 0 for none):</th><td><props:textProperty name="io.nordanix.upload_time_out"/></td></tr>
<tr><th>Options:</th><td>
  <props:checkboxProperty name="io.nordanix.fail_build_if_upload_fails"/> Fail build if upload fails<br/>
  <props:checkboxProperty name="io.nordanix.close_run"/> Close run<br/>
  <props:checkboxProperty name="io.nordanix.close_plan"/> Close plan<br/>
  <props:checkboxProperty name="io.nordanix.disable_grouping"/> Disable grouping<br/>
  <props:checkboxProperty name="io.nordanix.full_case_names_allowed"/> Full case names<br/>
  <props:checkboxProperty name="io.nordanix.enable_debug_log"/> Debug log</td></tr>
