/*
 * Each test gets a fresh plugin context over a temporary config folder and then works through the
 * beans the descriptor creates. It drives the settings controller through posted requests, the
 * runner type through its properties processor, and the build parameters provider directly.
 * Settings live in one GlobalNordanixSettings bean that the controller and the provider share, and
 * they are stored in io.nordanix.nordanix.xml inside that folder. Licence handling is exercised
 * only on its refusal paths.
 */
package io.nordanix.teamcity.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import io.nordanix.teamcity.common.util.MessagesUtils;
import io.nordanix.teamcity.common.util.ServerDtoConverter;
import io.nordanix.teamcity.common.util.TestRailServerDto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import jetbrains.buildServer.serverSide.InvalidProperty;
import jetbrains.buildServer.serverSide.RunType;
import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.serverSide.SBuild;
import jetbrains.buildServer.serverSide.SBuildServer;
import jetbrains.buildServer.serverSide.ServerPaths;
import jetbrains.buildServer.serverSide.crypt.RSACipher;
import jetbrains.buildServer.web.openapi.PagePlaces;
import jetbrains.buildServer.web.openapi.PluginDescriptor;
import jetbrains.buildServer.web.openapi.WebControllerManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

/**
 * Starts the plugin's Spring descriptor in a context holding the host's beans, as TeamCity does,
 * and drives what it registers.
 */
class NordanixServerPluginTest {

    /**
     * Folder under which the plugin serves its pages; the runner's edit page is expected there.
     */
    private static final String SERVERS_PATH = "/plugins/nordanix/";

    /**
     * JUnit supplies a new empty folder for each test and uses it as the server's config
     * directory, so one test's settings file cannot reach the next.
     */
    @TempDir
    Path configDir;
    /**
     * The plugin's child context, rebuilt before and closed after every test.
     */
    private ClassPathXmlApplicationContext plugin;
    /**
     * The settings bean the plugin context created; the controller and the parameters provider
     * both work on this same instance.
     */
    private GlobalNordanixSettings settings;
    /**
     * Where the plugin is expected to keep its settings, derived from the config folder.
     */
    private File settingsFile;

    @BeforeEach
    void startPlugin() {
        // SBuildServer is supplied as a lambda whose only method returns the version text.
        GenericApplicationContext host = new GenericApplicationContext();
        host.registerBean(SBuildServer.class, () -> () -> "2024.12");
        host.registerBean(ServerPaths.class, () -> new ServerPaths(configDir.toString()));
        host.registerBean(WebControllerManager.class);
        host.registerBean(PagePlaces.class);
        host.registerBean(PluginDescriptor.class, () -> new PluginDescriptor("nordanix"));
        host.registerBean(RunTypeRegistry.class);
        // The host must be refreshed before it can act as parent of the plugin context.
        host.refresh();
        // With the host as parent, the plugin's beans are wired to the host beans registered
        // above. Creating the context also starts the plugin, so the settings file already exists
        // before the first test runs.
        plugin = new ClassPathXmlApplicationContext(
                new String[] {"META-INF/build-server-plugin-nordanix.xml"}, host);
        settings = plugin.getBean(GlobalNordanixSettings.class);
        settingsFile = configDir.resolve("io.nordanix.nordanix.xml").toFile();
    }

    @AfterEach
    void stopPlugin() {
        // Closing the context after each test releases its beans before the next test starts over.
        plugin.close();
    }

    @Test
    void registersItsPagesAndKeepsSettingsUnchangedWhenSubmitHasNoLicence() throws Exception {
        // Exactly one page is registered, and starting the plugin has already written the settings
        // file.
        assertEquals(1, plugin.getBean(PagePlaces.class).getPages().size());
        assertTrue(settingsFile.exists());
        // The file's bytes are kept so the end of the test can prove a refused submit leaves the
        // file untouched.
        byte[] fileBefore = Files.readAllBytes(settingsFile.toPath());
        MockHttpServletRequest request = request("submit");
        // Two servers are posted: the first is complete, and the second has only a malformed URL,
        // so every error for it carries the prefix "2:".
        request.addParameter("noOfServers", "2");
        request.addParameter("testRailName1", "main");
        request.addParameter("testRailUrl1", "http://127.0.0.1:8081");
        request.addParameter("testRailUsername1", "qa");
        // The password is posted encrypted with the server's key, the way the settings page posts
        // it.
        request.addParameter("encryptedTestRailPassword1", RSACipher.encryptDataForWeb("pw"));
        request.addParameter("testRailUrl2", "not a url");

        String xml = post(request);

        // Without an activated licence the submit is refused, yet the field errors of every server
        // are still reported.
        assertError(xml, "licenseActivation", "licenseNotActivated");
        assertError(xml, "testRailName", "2:", "testRailServerNameIsRequired");
        assertError(xml, "testRailUrl", "2:", "validTestRailUrlFormat");
        assertError(xml, "testRailUserName", "2:", "testRailUserNameIsRequired");
        assertError(xml, "testRailPassword", "2:", "testRailPasswordIsRequired");
        // No error carries the "1:" prefix, so the first server passed validation.
        assertFalse(xml.contains("1:"));
        // Nothing is stored either in memory or in the file.
        assertTrue(settings.getTestRailServers().isEmpty());
        assertArrayEquals(fileBefore, Files.readAllBytes(settingsFile.toPath()));
    }

    @Test
    void refusesEmptyAndUnknownLicenceKeys() throws Exception {
        // A key made only of spaces counts as empty.
        MockHttpServletRequest empty = request("activateLicense");
        empty.addParameter("licenseKey", "  ");
        assertError(post(empty), "license", "emptyLicenseValueProvided");

        MockHttpServletRequest refused = request("activateLicense");
        // A non-empty key that fails validation leaves the key null and the status "N/A".
        refused.addParameter("licenseKey", "NORD-1234-5678");
        assertError(post(refused), "license", "licenseValidationFailure");
        assertNull(settings.getLicenseKey());
        assertEquals("N/A", settings.getLicenseStatus());
    }

    @Test
    void refusesLicenceFilesOfWrongTypeEmptyOrUnknown() throws Exception {
        // The checks run in order: file type, then content, then validation. "license.SKM" gets
        // past the type check, so the extension is compared ignoring case.
        assertError(upload("license.txt", "licence"), "license", "invalidLicenseFileFormat");
        assertError(upload("license.skm", ""), "license", "emptyLicenseFileProvided");
        assertError(upload("license.SKM", "licence"), "license", "licenseFileValidationFailure");
        // Refused uploads leave the expiration date unset.
        assertNull(settings.getLicenseExpirationDate());
    }

    @Test
    void initializeWritesMissingSettingsFileAndReadsItBack() throws Exception {
        // Uses a separate bean and a file that does not exist yet, not the plugin's own, so
        // initialize has to create the file.
        GlobalNordanixSettings bean = new GlobalNordanixSettings();
        TestRailServerMetadata server = server();
        bean.getTestRailServers().put("main", server);
        bean.setLicenseKey("KEY-0815");
        bean.setLicenseExpirationDate("01-Jan-2020 00:00:00");
        bean.setUploadStatistics(false);
        File file = configDir.resolve("other.xml").toFile();

        // initialize writes the missing file from the bean's values and then reads it back into
        // the same bean.
        new GlobalNordanixSettingsController(() -> "2024.12", file, new WebControllerManager(), bean).initialize();

        String written = Files.readString(file.toPath());
        // Neither the password nor the licence key may appear as plain text in the written file.
        assertFalse(written.contains("Pw-4711"));
        assertFalse(written.contains("KEY-0815"));
        TestRailServerMetadata read = bean.getTestRailServers().get("main");
        // Reading back replaces the server entry with a new object holding the same values and the
        // decoded password.
        assertNotSame(server, read);
        assertEquals("http://127.0.0.1:8081", read.getUrl());
        assertEquals("qa", read.getUserName());
        assertEquals("Pw-4711", read.getPassword());
        assertEquals("KEY-0815", bean.getLicenseKey());
        // The stored expiration date lies in the past, so the status read back is "Expired".
        assertEquals("Expired", bean.getLicenseStatus());
        // The false statistics flag survives the round trip.
        assertFalse(bean.isUploadStatistics());
    }

    @Test
    void runnerChecksPropertiesAndDescribesThem() {
        // The runner is registered under the id "nordanix-runner".
        RunType runType = plugin.getBean(RunTypeRegistry.class).findRunType("nordanix-runner");
        // Invalid properties are mapped from property name to reason so the whole set can be
        // compared at once; a property reported twice would make toMap throw.
        Map<String, String> invalid = runType.getRunnerPropertiesProcessor()
                .process(Map.of("io.nordanix.test_rail_project", "Shop",
                        "io.nordanix.test_rail_milestones_path", "Release/2024/Q1",
                        "io.nordanix.test_rail_test_run_id", "R-12"))
                .stream().collect(Collectors.toMap(InvalidProperty::getPropertyName, InvalidProperty::getInvalidReason));
        // Four required fields are missing, and two are present but rejected. The same fields pass
        // below as "Release/Q1" and "R12", so the rejected forms differ by a third path level and
        // by a hyphen.
        assertEquals(Map.of(
                "io.nordanix.search_mode", MessagesUtils.getMessage("thisFieldIsRequired"),
                "io.nordanix.result_format", MessagesUtils.getMessage("thisFieldIsRequired"),
                "io.nordanix.nordanix.result_files_pattern", MessagesUtils.getMessage("thisFieldIsRequired"),
                "io.nordanix.test_rail_test_path", MessagesUtils.getMessage("thisFieldIsRequired"),
                "io.nordanix.test_rail_milestones_path", MessagesUtils.getMessage("milestonePathInvalid"),
                "io.nordanix.test_rail_test_run_id", MessagesUtils.getMessage("runIdInvalid")), invalid);
        assertTrue(runType.getRunnerPropertiesProcessor().process(Map.of("io.nordanix.test_rail_project", "Shop",
                "io.nordanix.search_mode", "PATH", "io.nordanix.result_format", "JUNIT",
                "io.nordanix.nordanix.result_files_pattern", "*.xml", "io.nordanix.test_rail_test_path", "Suite",
                "io.nordanix.test_rail_milestones_path", "Release/Q1",
                "io.nordanix.test_rail_test_run_id", "R12")).isEmpty());

        // The description lists the chosen values with readable labels, one per line.
        String description = runType.describeParameters(Map.of("io.nordanix.test_rail_project", "Shop",
                "io.nordanix.result_format", "JUNIT", "io.nordanix.search_mode", "NAME",
                "io.nordanix.upload_mode", "CREATE_UPDATE"));
        assertTrue(description.contains("Project: Shop\n"));
        assertTrue(description.contains("Report format: JUnit XML\n"));
        assertTrue(description.contains("Search mode: By case name\n"));
        assertTrue(description.contains("Upload mode: Create new cases, update existing\n"));
        // The edit page path must also have a registered controller under the same path.
        assertEquals(SERVERS_PATH + "editNordanixPublisher.html", runType.getEditRunnerParamsJspFilePath());
        assertTrue(plugin.getBean(WebControllerManager.class)
                .getController(SERVERS_PATH + "editNordanixPublisher.html") != null);
    }

    @Test
    void providesServersAndLicenceAsBuildParameters() {
        // The settings are changed directly on the plugin's bean, not through the controller.
        TestRailServerMetadata server = server();
        settings.getTestRailServers().put("main", server);
        settings.setLicenseKey("KEY-0815");
        settings.setTrial(true);

        // The build passed is an empty anonymous SBuild, so every checked value comes from the
        // settings.
        Map<String, String> parameters = plugin.getBean(NordanixBuildParametersProvider.class)
                .getParameters(new SBuild() { }, false);

        // All servers travel as one serialised map keyed by server name, and the password comes
        // back in plain text inside it.
        TestRailServerDto dto = ServerDtoConverter.fromString(parameters.get("io.nordanix.test_rail_servers"),
                "TestRail", new TypeReference<Map<String, TestRailServerDto>>() { }).get("main");
        assertEquals("Pw-4711", dto.getPassword());
        assertEquals("http://127.0.0.1:8081", dto.getUrl());
        assertEquals("KEY-0815", parameters.get("io.nordanix.license_key"));
        assertEquals("true", parameters.get("io.nordanix.trial"));
        // upload_statistics is "true" although this test never set it, while online.activation is
        // "false".
        assertEquals("true", parameters.get("io.nordanix.upload_statistics"));
        assertEquals("false", parameters.get("io.nordanix.online.activation"));
    }

    /**
     * Builds a POST to the controller path carrying the request type, with the referer header the
     * settings page would send.
     */
    private static MockHttpServletRequest request(String requestType) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", GlobalNordanixSettingsController.CONTROLLER_PATH);
        request.addParameter("requestType", requestType);
        request.addHeader("referer", "http://127.0.0.1:8111/admin/admin.html?item=nordanix");
        return request;
    }

    /**
     * Sends a multipart upload under the part name "licenseFile" with no content type; the body is
     * the content in the platform charset.
     */
    private String upload(String fileName, String content) throws Exception {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
        request.addParameter("requestType", "uploadLicense");
        request.addFile(new MockMultipartFile("licenseFile", fileName, null, content.getBytes()));
        return post(request);
    }

    /**
     * Calls the controller registered at CONTROLLER_PATH directly and returns the response body,
     * which the assertions search for error elements.
     */
    private String post(MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        plugin.getBean(WebControllerManager.class).getController(GlobalNordanixSettingsController.CONTROLLER_PATH)
                .handleRequest(request, response);
        return response.getContentAsString();
    }

    private static void assertError(String xml, String id, String messageKey) {
        assertError(xml, id, "", messageKey);
    }

    /**
     * The expected element is built from the id, the prefix and the resolved message text, so the
     * check follows any change to the message bundle. The failure text is built only when the
     * assertion fails.
     */
    private static void assertError(String xml, String id, String prefix, String messageKey) {
        String error = "<error id=\"" + id + "\">" + prefix + MessagesUtils.getMessage(messageKey) + "</error>";
        assertTrue(xml.contains(error), () -> error + " missing in " + xml);
    }

    /**
     * Builds the "main" server entry, setting the password through the encrypted setter, the same
     * path a posted form takes.
     */
    private static TestRailServerMetadata server() {
        TestRailServerMetadata server = new TestRailServerMetadata();
        server.setName("main");
        server.setUrl("http://127.0.0.1:8081");
        server.setUserName("qa");
        server.setEncryptedPassword(RSACipher.encryptDataForWeb("Pw-4711"));
        return server;
    }
}
