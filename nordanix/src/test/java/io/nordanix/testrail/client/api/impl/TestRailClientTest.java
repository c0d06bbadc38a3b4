/*
 * Tests TestRailClientImpl against a local TestRailStandIn server restarted for each test: adding
 * and reading sections and cases, choosing custom case fields by project, turning error answers
 * into IOExceptions and installing a SOCKS proxy authenticator. Projects and fields are seeded
 * with raw HTTP posts, so only the calls under test go through the client.
 */
package io.nordanix.testrail.client.api.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import io.nordanix.TestRailParameters;
import io.nordanix.commons.http.ProxySettings;
import io.nordanix.stub.testrail.TestRailStandIn;
import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.CustomFieldType;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.api.impl.model.CaseBean;
import io.nordanix.testrail.client.api.impl.model.SectionBean;
import io.nordanix.testrail.client.api.impl.model.SectionParameter;

import java.io.IOException;
import java.net.Authenticator;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TestRailClientTest {

    private static final String USER = "admin@example.com";
    private static final String PASSWORD = "secret";

    private TestRailStandIn standIn;

    @BeforeEach
    void startTestRail() throws IOException {
        standIn = TestRailStandIn.start(0, USER, PASSWORD);
    }

    @AfterEach
    void stopTestRail() {
        standIn.stop();
    }

    @Test
    void addsSectionsAndCasesAndReadsThemBack() throws Exception {
        int projectId = addProject("Shop");
        TestRailClient client = client(PASSWORD);
        // The project's first suite from getSuites holds everything added below.
        int suiteId = client.getSuites(projectId).get(0).getId();
        SectionParameter parameter = new SectionParameter(projectId, suiteId);
        SectionBean checkout = client.addSection(parameter, null, "Checkout");
        // Payment is nested under Checkout by passing Checkout's id as parent, while null makes
        // Checkout top-level.
        SectionBean payment = client.addSection(parameter, checkout.getId(), "Payment");
        CaseBean added = client.addCase(payment.getId(), Map.of("title", "Pays by card", "custom_tags", "smoke"));

        List<SectionBean> sections = client.getSections(parameter);
        assertEquals(List.of("Checkout", "Payment"), sections.stream().map(SectionBean::getName).toList());
        assertNull(sections.get(0).getParentId());
        assertEquals(checkout.getId(), sections.get(1).getParentId());
        CaseBean read = client.getCases(parameter).get(0);
        assertEquals(added.getId(), read.getId());
        assertEquals("Pays by card", read.getName());
        assertEquals(payment.getId(), read.getSectionId());
        // Only the custom_ entry appears in getCustomFields; title is read back as the name
        // instead.
        assertEquals(Map.of("custom_tags", "smoke"), read.getCustomFields());
    }

    @Test
    void caseFieldsAreThoseConfiguredForTheProject() throws Exception {
        int shop = addProject("Shop");
        int other = addProject("Other");
        // browser is configured for both projects with different options and build only for Other,
        // so Shop must see browser with its own options and no build field.
        post("add_case_field", "{\"type\":\"Dropdown\",\"name\":\"browser\",\"label\":\"Browser\",\"configs\":["
                + config(other, "1, Safari") + "," + config(shop, "1, Chrome\\n2, Firefox") + "]}");
        post("add_case_field", "{\"type\":\"Integer\",\"name\":\"build\",\"label\":\"Build\",\"configs\":[" + config(other, "") + "]}");

        List<CustomField> fields = client(PASSWORD).getCaseFields(shop);

        // the stand-in's global steps field, and browser with the options of the shop's config
        assertEquals(List.of("custom_steps_separated", "custom_browser"), fields.stream().map(CustomField::getSystemName).toList());
        assertEquals(CustomFieldType.DROPDOWN, fields.get(1).getType());
        // The items keep the real newline produced by the \\n escape in the posted JSON.
        assertEquals("1, Chrome\n2, Firefox", fields.get(1).getOptions().getItems());
    }

    @Test
    void errorAnswersBecomeIOExceptionsWithTestRailsMessage() {
        // Project 99 is never created, so the server answers 404, and the message must carry both
        // the HTTP status and the server's own error text.
        IOException unknownProject = assertThrows(IOException.class, () -> client(PASSWORD).getSuites(99));
        assertTrue(unknownProject.getMessage().contains("HTTP 404: Field :project_id is not a valid or accessible project."),
                unknownProject.getMessage());
        // A client built with the password wrong fails authentication with 401.
        IOException wrongPassword = assertThrows(IOException.class, () -> client("wrong").getProjects());
        assertTrue(wrongPassword.getMessage().contains("HTTP 401: Authentication failed"), wrongPassword.getMessage());
    }

    @Test
    void socksProxyCredentialsGoOnlyToTheSocksProxy() {
        // Building the client with SOCKS proxy settings installs a JVM-wide default Authenticator,
        // which the test then asks directly for another host and for the proxy host and port.
        new TestRailClientImpl(TestRailParameters.builder(standIn.url(), USER, PASSWORD)
                .proxySettings(new ProxySettings("socks", "proxy.local", 1080, "proxy-user", "proxy-pass")).build());
        try {
            // other.local on 443 gets null, while proxy.local on 1080 over SOCKS5 gets the proxy
            // user.
            assertNull(Authenticator.requestPasswordAuthentication("other.local", null, 443, "https", "Login", "basic"));
            assertEquals("proxy-user", Authenticator.requestPasswordAuthentication("proxy.local", null, 1080, "SOCKS5",
                    "SOCKS authentication", null).getUserName());
        } finally {
            // The default Authenticator is global to the JVM, so it is cleared to keep other tests
            // unaffected.
            Authenticator.setDefault(null);
        }
    }

    private TestRailClient client(String password) {
        // Only the password varies between clients, so errors can be forced by a wrong one.
        return new TestRailClientImpl(TestRailParameters.builder(standIn.url(), USER, password).timeout(5).build());
    }

    private int addProject(String name) throws Exception {
        String project = post("add_project", "{\"name\":\"" + name + "\",\"suite_mode\":1}");
        return JsonParser.parseString(project).getAsJsonObject().get("id").getAsInt();
    }

    /**
     * A project-scoped config: is_global false with just this project id, and items pasted raw
     * into the JSON, so they must already be JSON-escaped, as with \\n above.
     */
    private static String config(int projectId, String items) {
        return "{\"context\":{\"is_global\":false,\"project_ids\":[" + projectId + "]},\"options\":{\"items\":\"" + items + "\"}}";
    }

    /** Seeds the stand-in through its HTTP API, past the client under test. */
    private String post(String method, String json) throws Exception {
        String credentials = Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(standIn.url() + "/index.php?/api/v2/" + method))
                .header("Authorization", "Basic " + credentials).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build();
        // Returns the raw body whatever the status; addProject parses the new project's id from
        // it.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }
}
