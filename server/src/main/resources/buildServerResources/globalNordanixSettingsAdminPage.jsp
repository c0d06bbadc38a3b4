<%@ page contentType="text/html;charset=UTF-8" import="jetbrains.buildServer.serverSide.crypt.RSACipher" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- Global Nordanix settings. Every form posts to GlobalNordanixSettingsController, which answers
     <errors> shown next to the fields or a <redirect> back here. Password fields go out encrypted
     with the server's public key, as TeamCity's own password fields do. --%>
<c:url var="action" value="/nordanix/configureNordanix.html"/>
<c:set var="settings" value="${globalNordanixSettings}"/>
<input type="hidden" id="nordanixPublicKey" value="<%= RSACipher.getHexEncodedPublicKey() %>"/>
<script type="text/javascript">
  function nordanixSubmit(form) {
    var data = new FormData(form);
    form.querySelectorAll('input[type=password]').forEach(function (field) {
      if (field.value !== field.defaultValue) {
        data.set(field.name, BS.Encrypt.encryptData(field.value, document.getElementById('nordanixPublicKey').value));
      }
    });
    fetch(form.action, {method: 'POST', body: form.enctype === 'multipart/form-data' ? data : new URLSearchParams(data)})
      .then(function (response) { return response.text(); })
      .then(function (text) {
        var xml = new DOMParser().parseFromString(text, 'text/xml');
        var redirect = xml.querySelector('redirect');
        if (redirect) { document.location.href = redirect.textContent; return; }
        document.querySelectorAll('.nordanixError').forEach(function (span) { span.textContent = ''; });
        xml.querySelectorAll('error').forEach(function (error) {
          var span = document.getElementById('nordanixError_' + error.getAttribute('id'));
          if (span) { span.textContent += error.textContent + ' '; }
        });
      });
    return false;
  }
  function nordanixAddServer() {
    var count = document.getElementById('noOfServers');
    count.value = Number(count.value) + 1;
    var row = document.getElementById('nordanixServerTemplate').content.firstElementChild.cloneNode(true);
    row.querySelectorAll('input').forEach(function (input) { input.name += count.value; });
    document.getElementById('nordanixServers').appendChild(row);
  }
  function nordanixRemoveServer() {
    var rows = document.getElementById('nordanixServers');
    if (rows.lastElementChild) {
      rows.removeChild(rows.lastElementChild);
      document.getElementById('noOfServers').value -= 1;
    }
  }
</script>

<h2>License</h2>
<p>Status: <strong><c:out value="${settings.licenseStatus}"/></strong>
  <c:if test="${not empty settings.licenseExpirationDate}">, expires: <c:out value="${settings.licenseExpirationDate}"/></c:if></p>
<span class="error nordanixError" id="nordanixError_licenseActivation"></span>
<span class="error nordanixError" id="nordanixError_license"></span>
<form action="${action}" method="post" onsubmit="return nordanixSubmit(this);">
  <input type="hidden" name="requestType" value="activateLicense"/>
  <label>License key: <input type="text" name="licenseKey" size="60"/></label>
  <input type="submit" value="Activate"/>
</form>
<form action="${action}" method="post" enctype="multipart/form-data" onsubmit="return nordanixSubmit(this);">
  <input type="hidden" name="requestType" value="uploadLicense"/>
  <label>License file (.skm): <input type="file" name="licenseFile" accept=".skm"/></label>
  <input type="submit" value="Upload"/>
</form>

<h2>TestRail servers</h2>
<form action="${action}" method="post" onsubmit="return nordanixSubmit(this);">
  <input type="hidden" id="noOfServers" name="noOfServers" value="${fn:length(settings.testRailServers)}"/>
  <table>
    <thead><tr><th>Name</th><th>URL</th><th>User name</th><th>Password or API key</th></tr></thead>
    <tbody id="nordanixServers">
    <c:forEach items="${settings.testRailServers}" var="entry" varStatus="status">
      <c:set var="server" value="${entry.value}"/>
      <tr>
        <td><input type="text" name="testRailName${status.count}" value="${fn:escapeXml(server.name)}"/></td>
        <td><input type="text" name="testRailUrl${status.count}" value="${fn:escapeXml(server.url)}"/></td>
        <td><input type="text" name="testRailUsername${status.count}" value="${fn:escapeXml(server.userName)}"/></td>
        <td><input type="password" name="encryptedTestRailPassword${status.count}" value="${server.encryptedPassword}"/></td>
      </tr>
    </c:forEach>
    </tbody>
  </table>
  <template id="nordanixServerTemplate"><tr>
    <td><input type="text" name="testRailName"/></td>
    <td><input type="text" name="testRailUrl"/></td>
    <td><input type="text" name="testRailUsername"/></td>
    <td><input type="password" name="encryptedTestRailPassword"/></td>
  </tr></template>
  <input type="button" value="Add server" onclick="nordanixAddServer();"/>
  <input type="button" value="Remove last server" onclick="nordanixRemoveServer();"/>
  <c:forEach items="testRailServers,testRailName,testRailUrl,testRailUserName,testRailPassword" var="errorId">
    <div class="error nordanixError" id="nordanixError_${errorId}"></div>
  </c:forEach>
  <p><label><input type="checkbox" name="uploadStatistics" ${settings.isUploadStatisticsChecked()}/>
    Send anonymous usage statistics</label></p>
  <input type="submit" value="Save"/>
</form>
