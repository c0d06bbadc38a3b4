/*
 * End-to-end tests that run DefaultReportUploader against a local TestRailStandIn server started
 * fresh for each test, then inspect what was written through direct HTTP calls to its API. Each
 * test seeds the server with call, uploads a report from the test resources with upload, and reads
 * sections, cases, runs, plans and results back with the JSON helper at. All helpers use the
 * standIn field, so they work only between startTestRail and stopTestRail.
 */
package io.nordanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.stub.testrail.TestRailStandIn;
import io.nordanix.testrail.ResultsUploader.UploadResult;
import io.nordanix.testreport.model.ReportFormat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.params.provider.ValueSource;

/** The upload engine against the TestRail stand-in: project "Shop" (id 1) with its one suite. */
class UploadEngineTest {

    /**
     * Credentials the server is started with; call and upload both send them.
     */
    private static final String USER = "admin@example.com";
    private static final String PASSWORD = "secret";
    /**
     * JUnit report from the test resources whose test titles good, bad and later are what the
     * assertions below look for.
     */
    private static final String REPORT = "upload-login.xml";

    private TestRailStandIn standIn;

    @BeforeEach
    void startTestRail() throws Exception {
        standIn = TestRailStandIn.start(0, USER, PASSWORD);
        // Every test starts with project Shop added; paths such as get_sections/1&suite_id=1 and
        // results(1) rely on it being project 1.
        call("add_project", "{\"name\":\"Shop\"}");
    }

    @AfterEach
    void stopTestRail() {
        standIn.stop();
    }

    @Test
    void uploadsJUnitReportIntoNewRun() throws Exception {
        UploadResult upload = upload(junit(SearchMode.PATH).testRun("Nightly"), REPORT);

        // The section tree is expected as Web, the test path given in junit, followed by Login.
        assertEquals(List.of("Web", "Login"), names(call("get_sections/1&suite_id=1", null), "sections", "name"));
        assertEquals(List.of("good", "bad", "later"), names(call("get_cases/1&suite_id=1", null), "cases", "title"));
        int runId = upload.getRunIds().get(0);
        assertEquals("Nightly", at(call("get_run/" + runId, null), "name"));
        Map<String, JsonElement> results = results(runId);
        // Elapsed times come back formatted as 2s and 1m 5s; good gets status 1 and bad status 5
        // with the failure text in its comment, while later gets no status at all.
        assertEquals(List.of("1", "2s"), List.of(at(results.get("good"), "status_id"), at(results.get("good"), "elapsed")));
        assertEquals(List.of("5", "1m 5s"), List.of(at(results.get("bad"), "status_id"), at(results.get("bad"), "elapsed")));
        assertTrue(at(results.get("bad"), "comment").contains("boom"));
        assertNull(at(results.get("later"), "status_id"));
    }

    @ParameterizedTest
    @EnumSource(SearchMode.class)
    void pathFindsCasesInTheirSectionNameAnywhere(SearchMode mode) throws Exception {
        // A case titled good already sits in section Other; only PATH mode creates a second good
        // under Web/Login, and every other mode reuses the existing case.
        seedCase("good", "Other");
        upload(junit(mode), REPORT);
        long goods = cases().stream().filter(c -> "good".equals(at(c, "title"))).count();
        assertEquals(mode == SearchMode.PATH ? 2 : 1, goods);
    }

    @ParameterizedTest
    @CsvSource({"CREATE_NO_UPDATE, 3, 2", "CREATE_UPDATE, 3, 3", "NO_CREATE_UPDATE, 1, 3", "NO_CREATE_NO_UPDATE, 1, 2"})
    void uploadModeCreatesAndUpdatesCases(UploadMode mode, int count, String priority) throws Exception {
        seedCase("good", "Web", "Login");
        UploadResult upload = upload(junit(SearchMode.PATH).uploadMode(mode).casePriority("High"), REPORT);
        assertEquals(count, cases().size());
        assertEquals(count, upload.getResultsCount());
        assertEquals(priority, at(cases().get(0), "priority_id"));
    }

    @Test
    void noCreateModeWithNoKnownCaseMakesNoRun() throws Exception {
        // With creation off and no seeded case nothing matches, so not even an empty run is
        // opened.
        UploadResult upload = upload(junit(SearchMode.PATH).uploadMode(UploadMode.NO_CREATE_UPDATE), REPORT);
        assertEquals(0, upload.getResultsCount());
        assertEquals("0", at(call("get_runs/1", null), "size"));
    }

    @Test
    void casesOutsideAnExistingRunAreAddedToIt() throws Exception {
        // The run is opened holding only good; the upload must add bad and later to that same run
        // rather than open another, ending with three results.
        int good = seedCase("good", "Web", "Login");
        String runId = at(call("add_run/1", "{\"name\":\"Manual\",\"include_all\":false,\"case_ids\":[" + good + "]}"), "id");
        UploadResult upload = upload(junit(SearchMode.PATH).runId(RunId.create(Integer.parseInt(runId))), REPORT);
        assertEquals(List.of(Integer.valueOf(runId)), upload.getRunIds());
        assertEquals("1", at(call("get_runs/1", null), "size"));
        assertEquals(3, results(upload.getRunIds().get(0)).values().stream().filter(r -> r != null).count());
    }

    @Test
    void runGoesIntoMilestonePathAndIsClosed() throws Exception {
        // Only Parent exists beforehand, so the path Parent/Child creates Child under it, and the
        // run is tied to Child and closed.
        call("add_milestone/1", "{\"name\":\"Parent\"}");
        UploadResult upload = upload(junit(SearchMode.PATH).testRun("Nightly").milestonePath("Parent/Child")
                .closeRun(true), REPORT);
        JsonElement milestones = call("get_milestones/1", null);
        assertEquals("1", at(milestones, "size"));
        assertEquals("Child", at(milestones, "milestones", "0", "milestones", "0", "name"));
        JsonElement run = call("get_run/" + upload.getRunIds().get(0), null);
        assertEquals(at(milestones, "milestones", "0", "milestones", "0", "id"), at(run, "milestone_id"));
        assertEquals("true", at(run, "is_completed"));
    }

    @Test
    void eachConfigurationHasItsRunInThePlanAndPlanIsClosed() throws Exception {
        String group = at(call("add_config_group/1", "{\"name\":\"Browser\"}"), "id");
        String firefox = at(call("add_config/" + group, "{\"name\":\"Firefox\"}"), "id");
        String chrome = at(call("add_config/" + group, "{\"name\":\"Chrome\"}"), "id");
        // Uploads go Chrome, Firefox, then Chrome again with closePlan: the plan gets one entry
        // per configuration, Chrome first, the third upload reuses the Chrome run, and the Firefox
        // upload still reports three results.
        UploadResult first = upload(junit(SearchMode.PATH).testPlan("Release").configNames(List.of("Chrome")), REPORT);
        UploadResult other = upload(junit(SearchMode.PATH).testPlan("Release").configNames(List.of("Firefox")), REPORT);
        UploadResult again = upload(junit(SearchMode.PATH).testPlan("Release").configNames(List.of("Chrome"))
                .closePlan(true), REPORT);
        JsonElement plan = call("get_plan/" + first.getPlanId(), null);
        assertEquals("true", at(plan, "is_completed"));
        assertEquals("[" + chrome + "]", at(plan, "entries", "0", "config_ids"));
        assertEquals("[" + chrome + "]", at(plan, "entries", "0", "runs", "0", "config_ids"));
        assertEquals("[" + firefox + "]", at(plan, "entries", "1", "runs", "0", "config_ids"));
        assertEquals(List.of(Integer.valueOf(at(plan, "entries", "0", "runs", "0", "id"))), first.getRunIds());
        assertEquals(List.of(Integer.valueOf(at(plan, "entries", "1", "runs", "0", "id"))), other.getRunIds());
        assertEquals(first.getRunIds(), again.getRunIds());
        assertEquals(3, other.getResultsCount());
    }

    @ParameterizedTest
    @ValueSource(strings = {"Test Case (Steps)", "Test Case (Text)"})
    void stepsAreStepResultsOnlyWhereTheTemplateHasThem(String template) throws Exception {
        // With a steps template each step becomes a step result, here the second one with status 5
        // and its actual text; with a text template there are no step results and the step text
        // lands in the comment.
        upload(UploadParameters.builder("Shop", "Web", ReportFormat.CUCUMBER, SearchMode.PATH).templateName(template),
                "upload-steps.json");
        JsonElement result = results(1).get("Bad");
        if (template.contains("Steps")) {
            assertEquals(List.of("Then home", "5", "no home"), List.of(at(result, "custom_step_results", "1", "content"),
                    at(result, "custom_step_results", "1", "status_id"), at(result, "custom_step_results", "1", "actual")));
        } else {
            assertNull(at(result, "custom_step_results"));
            assertTrue(at(result, "comment").contains("log in"), at(result, "comment"));
        }
    }

    @Test
    void failuresAreAssignedAndDropdownLabelsResolved() throws Exception {
        // The assertions expect 2 both as the assignee of bad and as custom_area, the id of option
        // Second in the items list; good, which did not fail, stays unassigned.
        call("add_user", "{\"name\":\"Tester\",\"email\":\"tester@example.com\"}");
        call("add_case_field", "{\"type\":\"Dropdown\",\"name\":\"area\",\"label\":\"Area\",\"configs\":[{\"context\":"
                + "{\"is_global\":true,\"project_ids\":[]},\"options\":{\"items\":\"1, First\\n2, Second\"}}]}");
        upload(junit(SearchMode.PATH).smartTestFailureAssignment(List.of("Tester")).caseFields(Map.of("Area", "Second")),
                REPORT);
        Map<String, JsonElement> results = results(1);
        assertEquals("2", at(results.get("bad"), "assignedto_id"));
        assertNull(at(results.get("good"), "assignedto_id"));
        cases().forEach(c -> assertEquals("2", at(c, "custom_area")));
    }

    @Test
    void unknownProjectAndCollectedErrorsStopTheUpload() throws Exception {
        // An unknown project fails at once; the later lookup errors for template, user and
        // configuration are collected and thrown together, one per line in that order, before
        // anything is written.
        Exception project = assertThrows(IllegalStateException.class, () -> upload(UploadParameters.builder("Nowhere",
                "Web", ReportFormat.JUNIT, SearchMode.PATH), REPORT));
        assertTrue(project.getMessage().contains("'Nowhere' is not found"), project.getMessage());
        Exception errors = assertThrows(IllegalStateException.class, () -> upload(junit(SearchMode.PATH)
                .templateName("Nope").smartTestFailureAssignment(List.of("ghost")).testPlan("Release")
                .configNames(List.of("Opera")), REPORT));
        assertTrue(errors.getMessage().matches("(?s).*nothing was written.*'Nope'.*\n.*'ghost'.*\n.*'Opera'.*"),
                errors.getMessage());
        assertWroteNothing();
    }

    @Test
    void facadeRefusesEveryKey() throws Exception {
        Path file = report(REPORT);
        // Nordanix.uploadTestReport rejects the key any-key with IllegalStateException and leaves
        // the project empty.
        assertThrows(IllegalStateException.class, () -> Nordanix.uploadTestReport("any-key",
                TestRailParameters.builder(standIn.url(), USER, PASSWORD).build(), junit(SearchMode.PATH).build(),
                () -> List.of(file), null));
        assertWroteNothing();
    }

    /**
     * No sections, runs or plans in project 1 shows the upload stopped before its first write.
     */
    private void assertWroteNothing() throws Exception {
        assertEquals("0", at(call("get_sections/1&suite_id=1", null), "size"));
        assertEquals("0", at(call("get_runs/1", null), "size"));
        assertEquals("0", at(call("get_plans/1", null), "size"));
    }

    private static UploadParameters.Builder junit(SearchMode mode) {
        return UploadParameters.builder("Shop", "Web", ReportFormat.JUNIT, mode);
    }

    private UploadResult upload(UploadParameters.Builder parameters, String report) throws Exception {
        Path file = report(report);
        // Each call builds a new DefaultReportUploader with the same credentials and hands it only
        // the one report file.
        return new DefaultReportUploader().upload(file.getParent(), TestRailParameters.builder(standIn.url(), USER,
                PASSWORD).build(), parameters.build(), () -> List.of(file), null);
    }

    private static Path report(String name) throws Exception {
        return Path.of(UploadEngineTest.class.getResource("/reports/" + name).toURI());
    }

    /** A case titled {@code title} in a new chain of sections. */
    private int seedCase(String title, String... sections) throws Exception {
        // The JSON literal null makes the first section top-level; each next section gets the
        // previous one's id as parent, and the case goes into the last.
        String parent = "null";
        for (String section : sections) {
            parent = at(call("add_section/1", "{\"name\":\"" + section + "\",\"parent_id\":" + parent + "}"), "id");
        }
        return Integer.parseInt(at(call("add_case/" + parent, "{\"title\":\"" + title + "\"}"), "id"));
    }

    private List<JsonElement> cases() throws Exception {
        List<JsonElement> cases = new ArrayList<>();
        call("get_cases/1&suite_id=1", null).getAsJsonObject().getAsJsonArray("cases").forEach(cases::add);
        return cases;
    }

    /** The latest result of each test of a run by its title (null when none). */
    private Map<String, JsonElement> results(int runId) throws Exception {
        Map<String, JsonElement> results = new HashMap<>();
        for (JsonElement test : call("get_tests/" + runId, null).getAsJsonObject().getAsJsonArray("tests")) {
            JsonElement found = call("get_results_for_case/" + runId + "/" + at(test, "case_id"), null);
            // Titles are the map keys, so two tests with the same title keep only the last one
            // read; a case with no results maps to null.
            results.put(at(test, "title"), "0".equals(at(found, "size")) ? null : found.getAsJsonObject()
                    .getAsJsonArray("results").get(0));
        }
        return results;
    }

    private static List<String> names(JsonElement page, String key, String field) {
        List<String> names = new ArrayList<>();
        page.getAsJsonObject().getAsJsonArray(key).forEach(e -> names.add(at(e, field)));
        return names;
    }

    /** The value at a path of object keys and array indexes: text for a primitive, JSON otherwise, null when absent. */
    private static String at(JsonElement json, String... path) {
        for (String step : path) {
            // Steps on arrays are parsed as indexes, so at(plan, "entries", "0") picks the first
            // entry, while a step on a primitive throws from getAsJsonObject.
            json = json == null || json.isJsonNull() ? null : json.isJsonArray()
                    ? json.getAsJsonArray().get(Integer.parseInt(step)) : json.getAsJsonObject().get(step);
        }
        // Objects and arrays come back as JSON text, which is why config_ids is compared with
        // strings such as "[" + chrome + "]".
        return json == null || json.isJsonNull() ? null : json.isJsonPrimitive() ? json.getAsString() : json.toString();
    }

    /** Calls the stand-in's API past the engine: GET without a body, POST with one. */
    private JsonElement call(String method, String json) throws Exception {
        String credentials = Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(standIn.url() + "/index.php?/api/v2/" + method))
                .header("Authorization", "Basic " + credentials).header("Content-Type", "application/json");
        // No body means GET; the 200 check prints the response body on failure, so a bad setup
        // call fails where it happens.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(json == null ? request.build()
                : request.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, answer.statusCode(), answer.body());
        return JsonParser.parseString(answer.body());
    }
}
