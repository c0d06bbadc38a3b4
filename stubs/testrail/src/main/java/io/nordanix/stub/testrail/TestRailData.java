// Stand-in for the TestRail server (not part of the product): the in-memory TestRail data and the
// API v2 methods of TESTRAIL_API.md that the engine's client and the project's tests call.
package io.nordanix.stub.testrail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** TestRail entities kept as JSON objects, ids assigned per kind from 1, and the API methods over them. */
final class TestRailData {

    /** One API call: {@code /api/v2/<method>/<ids>&params}, its JSON body and its raw one (for uploads). */
    record Call(String method, List<String> ids, Map<String, String> params, JsonObject body, byte[] raw) {
    }

    /** An answer other than 200, with TestRail's {"error": message}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final List<String> FIELD_TYPES = List.of("String", "Integer", "Text", "URL", "Checkbox", "Dropdown",
            "User", "Date", "Milestone", "Steps", "Step Results", "Multi-select");
    private static final String[] CASE_TYPES = {"Acceptance", "Accessibility", "Automated", "Compatibility",
            "Destructive", "Functional", "Other", "Performance", "Regression", "Security", "Smoke & Sanity", "Usability"};
    private static final String[] PRIORITIES = {"Low", "Medium", "High", "Critical"};
    private static final String[] TEMPLATES = {"Test Case (Text)", "Test Case (Steps)", "Exploratory Session"};
    private static final int UNTESTED = 3;
    /** A multipart body's part "attachment": boundary line, file name, content. */
    private static final Pattern ATTACHMENT = Pattern.compile("(?s)^(--[^\r\n]+)\r\n.*?name=\"attachment\""
            + "(?:; filename=\"([^\"]*)\")?[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n\\1");

    private final String baseUrl;
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    /** The chosen case ids of each run (used while it does not include all cases), by run id. */
    private final Map<Integer, Set<Integer>> runCases = new HashMap<>();
    private final Map<String, Function<Call, JsonElement>> methods = new HashMap<>();

    TestRailData(String baseUrl, String login) {
        this.baseUrl = baseUrl;
        methods.put("get_projects", c -> page("projects", rows("project")));
        methods.put("add_project", c -> {
            JsonObject project = addNamed(c, "project", "suite_mode",
                    Objects.requireNonNullElse(intOf(c.body(), "suite_mode"), 1));
            if (intOf(project, "suite_mode") < 3) {
                insert("suite", obj("name", "Master", "project_id", id(project)));
            }
            return project;
        });
        methods.put("get_suites", c -> array(ofProject("suite", c)));
        methods.put("add_suite", c -> addNamed(c, "suite", "project_id", id(project(c))));
        methods.put("get_sections", c -> page("sections", rows("section").filter(same("suite_id", suite(c)))));
        methods.put("add_section", c -> addNamed(c, "section", "suite_id", id(suite(c)),
                "parent_id", c.body().get("parent_id")));
        methods.put("get_cases", c -> page("cases", rows("case").filter(same("suite_id", suite(c)))));
        methods.put("add_case", c -> {
            JsonObject section = urlRow(c, 0, "section");
            return merge(insert("case", obj("title", required(c.body(), "title"), "section_id", id(section),
                    "suite_id", section.get("suite_id"), "template_id", 1, "type_id", 7, "priority_id", 2)), c.body());
        });
        methods.put("update_case", c -> merge(urlRow(c, 0, "case"), c.body()));
        methods.put("get_case_fields", c -> array(rows("case_field")));
        methods.put("add_case_field", c -> addField("case_field", c.body()));
        methods.put("get_result_fields", c -> array(rows("result_field")));
        methods.put("get_templates", c -> {
            project(c);
            return seeded(TEMPLATES);
        });
        methods.put("get_case_types", c -> seeded(CASE_TYPES));
        methods.put("get_priorities", c -> seeded(PRIORITIES));
        methods.put("get_users", c -> array(rows("user")));
        methods.put("add_user", c -> addNamed(c, "user", "email", required(c.body(), "email")));
        methods.put("get_milestones", c -> page("milestones",
                ofProject("milestone", c).filter(m -> m.get("parent_id").isJsonNull()).map(this::milestone)));
        methods.put("add_milestone", c -> milestone(addNamed(c, "milestone", "project_id", id(project(c)),
                "parent_id", c.body().get("parent_id"))));
        methods.put("get_configs", c -> array(ofProject("config_group", c)
                .map(group -> with(group, "configs", rows("config").filter(same("group_id", group))))));
        methods.put("add_config_group", c -> addNamed(c, "config_group", "project_id", id(project(c))));
        methods.put("add_config", c -> addNamed(c, "config", "group_id", id(urlRow(c, 0, "config_group"))));
        methods.put("get_runs", c -> page("runs", ofProject("run", c).filter(r -> r.get("plan_id").isJsonNull())));
        methods.put("get_run", c -> urlRow(c, 0, "run"));
        methods.put("add_run", c -> newRun(obj("suite_id", id(suite(c)), "name", required(c.body(), "name"),
                "milestone_id", c.body().get("milestone_id"), "project_id", id(project(c)), "plan_id", null,
                "config_ids", new JsonArray()), c.body()));
        methods.put("update_run", c -> {
            JsonObject run = open(c, "run");
            Stream.of("name", "milestone_id").filter(c.body()::has).forEach(key -> run.add(key, c.body().get(key)));
            return withCases(run, c.body());
        });
        methods.put("close_run", c -> close(open(c, "run")));
        methods.put("get_tests", c -> {
            JsonObject run = urlRow(c, 0, "run");
            return page("tests", casesOf(run).stream().map(caseId -> test(run, caseId)));
        });
        methods.put("get_plans", c -> page("plans", ofProject("plan", c)));
        methods.put("get_plan", c -> plan(urlRow(c, 0, "plan")));
        methods.put("add_plan", c -> plan(withUrl(addNamed(c, "plan", "milestone_id", c.body().get("milestone_id"),
                "is_completed", false, "project_id", id(project(c))), "plans")));
        methods.put("add_plan_entry", this::addEntry);
        methods.put("update_plan_entry", this::updateEntry);
        methods.put("close_plan", c -> {
            JsonObject plan = close(open(c, "plan"));
            rows("run").filter(same("plan_id", plan)).forEach(TestRailData::close);
            return plan(plan);
        });
        methods.put("add_results_for_cases", this::addResults);
        methods.put("get_results_for_case", c -> {
            int testId = id(test(urlRow(c, 0, "run"), id(urlRow(c, 1, "case"))));
            return page("results", rows("result").filter(r -> intOf(r, "test_id") == testId)
                    .sorted((a, b) -> id(b) - id(a)));
        });
        methods.put("add_attachment_to_result", this::addAttachment);
        insert("user", obj("name", "Administrator", "email", login));
        JsonArray global = array(Stream.of(obj("context", obj("is_global", true, "project_ids", new JsonArray()))));
        JsonArray stepsTemplate = array(Stream.of(new JsonPrimitive(2)));
        addField("result_field", obj("type", 11, "name", "step_results", "label", "Step Results",
                "template_ids", stepsTemplate, "configs", global));
        addField("case_field", obj("type", 10, "name", "steps_separated", "label", "Steps",
                "template_ids", stepsTemplate, "configs", global));
    }

    JsonElement call(Call c) {
        Function<Call, JsonElement> method = methods.get(c.method());
        if (method == null) {
            throw new ApiError(404, "Unknown method '" + c.method() + "'.");
        }
        return method.apply(c);
    }

    /** A case or result field; "type" is a type name or id, the system name is "custom_" + name. */
    private JsonObject addField(String kind, JsonObject body) {
        String type = required(body, "type");
        String name = required(body, "name");
        return insert(kind, obj("type_id", type.matches("\\d+") ? Integer.parseInt(type) : FIELD_TYPES.indexOf(type) + 1,
                "name", name, "system_name", "custom_" + name, "label", required(body, "label"),
                "configs", arrayOf(body, "configs"), "template_ids", arrayOf(body, "template_ids")));
    }

    private JsonObject milestone(JsonObject milestone) {
        return with(milestone, "milestones", rows("milestone").filter(same("parent_id", milestone)).map(this::milestone));
    }

    // ---- runs, tests, plans

    /** Stores an open run; include_all (default true) and case_ids come from the spec. */
    private JsonObject newRun(JsonObject fields, JsonObject spec) {
        fields.addProperty("include_all", optBool(spec, "include_all", true));
        fields.addProperty("is_completed", false);
        JsonObject run = withUrl(insert("run", fields), "runs");
        runCases.put(id(run), caseIds(spec));
        return run;
    }

    /** Applies a body's include_all and case_ids to a run; what the body leaves out stays. */
    private JsonObject withCases(JsonObject run, JsonObject body) {
        Set<Integer> cases = body.has("case_ids") ? caseIds(body) : new LinkedHashSet<>(casesOf(run));
        run.addProperty("include_all", optBool(body, "include_all", run.get("include_all").getAsBoolean()));
        runCases.put(id(run), cases);
        return run;
    }

    /** The case ids of a run: every case of its suite now for include_all, else its chosen ones. */
    private List<Integer> casesOf(JsonObject run) {
        if (run.get("include_all").getAsBoolean()) {
            return rows("case").filter(c -> c.get("suite_id").equals(run.get("suite_id"))).map(TestRailData::id)
                    .collect(Collectors.toList());
        }
        return List.copyOf(runCases.get(id(run)));
    }

    /** The run or plan named by the call's first id, 400 when it is closed. */
    private JsonObject open(Call c, String kind) {
        JsonObject row = urlRow(c, 0, kind);
        if (row.get("is_completed").getAsBoolean()) {
            throw bad("The test " + kind + " " + id(row) + " is completed (closed) and cannot be changed.");
        }
        return row;
    }

    private JsonObject withUrl(JsonObject runOrPlan, String kinds) {
        runOrPlan.addProperty("url", baseUrl + "/index.php?/" + kinds + "/view/" + id(runOrPlan));
        return runOrPlan;
    }

    private static JsonObject close(JsonObject runOrPlan) {
        runOrPlan.addProperty("is_completed", true);
        return runOrPlan;
    }

    /** The test of a case in a run (400 when the case is not in it), created the first time it is asked for. */
    private JsonObject test(JsonObject run, int caseId) {
        if (!casesOf(run).contains(caseId)) {
            throw bad("Field :case_id C" + caseId + " is not in the test run R" + id(run) + ".");
        }
        // Tests are created only when first asked for, so test ids follow the order of those
        // requests, unlike TestRail, which creates a run's tests when the run is added.
        JsonObject test = rows("test").filter(same("run_id", run)).filter(t -> intOf(t, "case_id") == caseId).findFirst()
                .orElseGet(() -> insert("test", obj("case_id", caseId, "run_id", id(run), "status_id", UNTESTED)));
        test.add("title", lookup("case", caseId).get("title"));
        return test;
    }

    /** An entry of a suite with its runs: one per "runs" spec (or one), each taking the entry's values it lacks. */
    private JsonObject addEntry(Call c) {
        JsonObject plan = open(c, "plan");
        JsonObject body = c.body();
        JsonObject suite = suite(lookup("project", intOf(plan, "project_id")), Integer.valueOf(required(body, "suite_id")));
        JsonObject entry = insert("entry", obj("suite_id", id(suite), "name", body.has("name") ? required(body, "name")
                : suite.get("name").getAsString(), "config_ids", arrayOf(body, "config_ids"), "plan_id", id(plan)));
        entry.addProperty("id", entry.get("id").getAsString()); // TestRail's entry ids are strings
        JsonArray specs = arrayOf(body, "runs");
        if (specs.isEmpty()) {
            specs.add(new JsonObject());
        }
        for (JsonElement element : specs) {
            JsonObject spec = merge(obj("include_all", body.get("include_all"), "case_ids", body.get("case_ids"),
                    "config_ids", entry.get("config_ids")), element.getAsJsonObject());
            newRun(obj("suite_id", id(suite), "name", entry.get("name"), "milestone_id", plan.get("milestone_id"),
                    "project_id", plan.get("project_id"), "plan_id", id(plan), "entry_id", entry.get("id"),
                    "config_ids", spec.get("config_ids")), spec);
        }
        return entry(entry);
    }

    private JsonObject updateEntry(Call c) {
        JsonObject plan = open(c, "plan");
        JsonObject entry = urlRow(c, 1, "entry");
        if (intOf(entry, "plan_id") != id(plan)) {
            throw new ApiError(404, "Field :entry_id is not an entry of test plan " + id(plan) + ".");
        }
        if (c.body().has("name")) {
            entry.add("name", c.body().get("name"));
        }
        entryRuns(entry).forEach(run -> withCases(run, c.body()).add("name", entry.get("name")));
        return entry(entry);
    }

    private Stream<JsonObject> entryRuns(JsonObject entry) {
        return rows("run").filter(r -> entry.get("id").equals(r.get("entry_id")));
    }

    private JsonObject entry(JsonObject entry) {
        return with(entry, "runs", entryRuns(entry));
    }

    private JsonObject plan(JsonObject plan) {
        return with(plan, "entries", rows("entry").filter(same("plan_id", plan)).map(this::entry));
    }

    // ---- results, attachments

    /** Results in the order given, each for the test of its case; none is stored when one case is not in the run. */
    private JsonArray addResults(Call c) {
        JsonObject run = open(c, "run");
        JsonArray list = arrayOf(c.body(), "results");
        if (list.isEmpty()) {
            throw bad("Field :results is a required field.");
        }
        List<JsonObject> tests = list.asList().stream()
                .map(r -> test(run, Integer.parseInt(required(r.getAsJsonObject(), "case_id")))).toList();
        JsonArray added = new JsonArray();
        for (int i = 0; i < tests.size(); i++) {
            JsonObject body = list.get(i).getAsJsonObject();
            body.remove("case_id");
            JsonObject result = merge(insert("result", obj("test_id", id(tests.get(i)), "status_id", null,
                    "comment", null, "elapsed", null, "assignedto_id", null)), body);
            if (intOf(result, "status_id") != null) {
                tests.get(i).add("status_id", result.get("status_id"));
            }
            added.add(result);
        }
        return added;
    }

    /** Stores the multipart part "attachment" of the body (its file name and byte size) for the result. */
    private JsonObject addAttachment(Call c) {
        JsonObject result = urlRow(c, 0, "result");
        // ISO-8859-1 keeps one char per byte, so lengths are byte counts
        Matcher part = ATTACHMENT.matcher(new String(c.raw(), StandardCharsets.ISO_8859_1));
        if (!part.find()) {
            throw bad("Field :attachment is a required field.");
        }
        // Only the file name and byte size of the upload are kept and the content is dropped,
        // unlike TestRail, which stores the file so it can be downloaded later.
        return obj("attachment_id", id(insert("attachment", obj("name", part.group(2), "size", part.group(3).length(),
                "result_id", id(result)))));
    }

    // ---- storage and JSON helpers

    /** Stores a row named by the body's required "name", with the fields given. */
    private JsonObject addNamed(Call c, String kind, Object... fields) {
        return insert(kind, merge(obj("name", required(c.body(), "name")), obj(fields)));
    }

    private JsonObject insert(String kind, JsonObject fields) {
        Map<Integer, JsonObject> table = tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
        JsonObject row = merge(obj("id", table.size() + 1), fields);
        table.put(id(row), row);
        return row;
    }

    /** Copies the members of {@code from} (all but its id) into {@code into}. */
    private static JsonObject merge(JsonObject into, JsonObject from) {
        from.entrySet().stream().filter(e -> !e.getKey().equals("id")).forEach(e -> into.add(e.getKey(), e.getValue()));
        return into;
    }

    private Stream<JsonObject> rows(String kind) {
        return tables.getOrDefault(kind, Map.of()).values().stream();
    }

    private JsonObject lookup(String kind, int id) {
        return tables.getOrDefault(kind, Map.of()).get(id);
    }

    /** The row named by the call's id at {@code index}; 404 when there is none. */
    private JsonObject urlRow(Call c, int index, String kind) {
        String id = index < c.ids().size() ? c.ids().get(index) : "";
        JsonObject row = id.matches("\\d{1,9}") ? lookup(kind, Integer.parseInt(id)) : null;
        if (row == null) {
            throw new ApiError(404, "Field :" + kind + "_id is not a valid or accessible " + kind.replace('_', ' ') + ".");
        }
        return row;
    }

    private JsonObject project(Call c) {
        return urlRow(c, 0, "project");
    }

    private Stream<JsonObject> ofProject(String kind, Call c) {
        return rows(kind).filter(same("project_id", project(c)));
    }

    /** The suite of the call's suite_id (in the query or the body) in the call's project. */
    private JsonObject suite(Call c) {
        // suite_id is the only query parameter any method reads; filters TestRail applies, such as
        // is_completed on get_runs, are ignored here.
        String param = c.params().get("suite_id");
        return suite(project(c), param != null ? Integer.valueOf(param) : intOf(c.body(), "suite_id"));
    }

    /** The suite asked for; without one, the single suite of a project in suite mode 1 or 2. 400 for none. */
    private JsonObject suite(JsonObject project, Integer suiteId) {
        JsonObject suite = suiteId != null ? lookup("suite", suiteId) : intOf(project, "suite_mode") < 3
                ? rows("suite").filter(same("project_id", project)).findFirst().orElse(null) : null;
        if (suite == null || intOf(suite, "project_id") != id(project)) {
            throw bad("Field :suite_id is not a valid test suite.");
        }
        return suite;
    }

    /**
     * Every list comes back whole as one page with offset 0 and no next link, whatever offset or
     * limit the query asks for, unlike TestRail, which returns at most 250 items per page and
     * links the next page.
     */
    private static JsonObject page(String key, Stream<JsonObject> items) {
        JsonArray all = array(items);
        return obj("offset", 0, "limit", 250, "size", all.size(), "_links", obj("next", null, "prev", null), key, all);
    }

    /**
     * Priorities, case types and templates are fixed lists holding only id and name, unlike
     * TestRail, whose objects also carry fields such as is_default and whose lists an
     * administrator can change.
     */
    private static JsonArray seeded(String[] names) {
        return array(IntStream.range(0, names.length).mapToObj(i -> obj("id", i + 1, "name", names[i])));
    }

    /** A copy of the row with {@code key} holding the items. */
    private static JsonObject with(JsonObject row, String key, Stream<JsonObject> items) {
        JsonObject shown = row.deepCopy();
        shown.add(key, array(items));
        return shown;
    }

    private static Predicate<JsonObject> same(String field, JsonObject target) {
        return row -> Objects.equals(intOf(row, field), id(target));
    }

    private static String required(JsonObject body, String field) {
        JsonElement value = body.get(field);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
            throw bad("Field :" + field + " is a required field.");
        }
        return value.getAsString();
    }

    private static boolean optBool(JsonObject body, String field, boolean otherwise) {
        JsonElement value = body.get(field);
        return value == null || value.isJsonNull() ? otherwise : value.getAsBoolean();
    }

    private static Set<Integer> caseIds(JsonObject body) {
        return arrayOf(body, "case_ids").asList().stream().map(JsonElement::getAsInt)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static JsonArray arrayOf(JsonObject body, String field) {
        JsonElement value = body.get(field);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    private static int id(JsonObject row) {
        return row.get("id").getAsInt();
    }

    private static Integer intOf(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }

    private static ApiError bad(String message) {
        return new ApiError(400, message);
    }

    private static JsonArray array(Stream<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            object.add((String) keysAndValues[i], value == null ? JsonNull.INSTANCE
                    : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        }
        return object;
    }
}
