// Stand-in for the TestRail server (not part of the product): the in-memory TestRail data and the
// API v2 methods of TESTRAIL_API.md (what the engine's client calls, plus the seeding methods).
package io.nordanix.stub.testrail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * TestRail entities kept as JSON objects, ids assigned per kind from 1, and the API methods over them.
 */
final class TestRailData {

    /** One API call: {@code /api/v2/<method>/<ids>&params}, {@code link} is the call without limit/offset. */
    record Call(String method, List<String> ids, Map<String, String> params, String link, boolean post,
                JsonObject body, byte[] raw, String contentType) {
    }

    /** An answer other than 200, with TestRail's {"error": message}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String[] FIELD_TYPES = {"String", "Integer", "Text", "URL", "Checkbox", "Dropdown", "User",
            "Date", "Milestone", "Steps", "Step Results", "Multi-select"};
    private static final String[] STATUSES = {"Passed", "Blocked", "Untested", "Retest", "Failed"};
    private static final String[] CASE_TYPES = {"Acceptance", "Accessibility", "Automated", "Compatibility",
            "Destructive", "Functional", "Other", "Performance", "Regression", "Security", "Smoke & Sanity", "Usability"};
    private static final String[] PRIORITIES = {"Low", "Medium", "High", "Critical"};
    private static final String[] TEMPLATES = {"Test Case (Text)", "Test Case (Steps)", "Exploratory Session"};
    private static final int UNTESTED = 3;
    private static final int PAGE_LIMIT = 250;
    private static final Pattern ELAPSED = Pattern.compile("\\s*(\\d+(\\.\\d+)?\\s*[wdhms]\\s*)+");
    private static final Set<String> RUN_FIXED = Set.of("id", "suite_id", "project_id", "plan_id", "entry_id",
            "is_completed", "completed_on", "url", "include_all", "case_ids", "config_ids", "milestone_id");

    private final String baseUrl;
    private final Map<String, Map<Integer, JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** Case ids of the runs that do not include all cases, by run id. */
    private final Map<Integer, Set<Integer>> runCases = new HashMap<>();
    /** Test ids by "runId:caseId". */
    private final Map<String, Integer> testIds = new HashMap<>();
    /** Plan entries (without their runs) by plan id. */
    private final Map<Integer, List<JsonObject>> planEntries = new HashMap<>();
    private final Map<String, Function<Call, JsonElement>> methods = new HashMap<>();

    TestRailData(String baseUrl, String login) {
        this.baseUrl = baseUrl;
        methods.put("get_projects", c -> page(c, "projects", rows("project")));
        methods.put("get_project", c -> urlRow(c, 0, "project", "project_id", "project"));
        methods.put("add_project", c -> addProject(c.body()));
        methods.put("get_suites", c -> array(rows("suite").filter(same("project_id", project(c)))));
        methods.put("add_suite", this::addSuite);
        methods.put("get_sections", c -> page(c, "sections",
                rows("section").filter(same("suite_id", suite(project(c), paramInt(c, "suite_id"))))));
        methods.put("add_section", this::addSection);
        methods.put("get_cases", this::getCases);
        methods.put("get_case", c -> urlRow(c, 0, "case", "case_id", "test case"));
        methods.put("add_case", this::addCase);
        methods.put("update_case", this::updateCase);
        methods.put("get_case_fields", c -> array(rows("case_field")));
        methods.put("add_case_field", c -> addField("case_field", c.body()));
        methods.put("get_result_fields", c -> array(rows("result_field")));
        methods.put("add_result_field", c -> addField("result_field", c.body()));
        methods.put("get_templates", c -> {
            project(c);
            return seeded(TEMPLATES, (id, name) -> obj("id", id, "name", name, "is_default", id == 1));
        });
        methods.put("get_case_types", c -> seeded(CASE_TYPES, (id, name) ->
                obj("id", id, "name", name, "is_default", id == 7)));
        methods.put("get_priorities", c -> seeded(PRIORITIES, (id, name) ->
                obj("id", id, "name", name, "short_name", name, "priority", id, "is_default", id == 2)));
        methods.put("get_statuses", c -> seeded(STATUSES, (id, name) ->
                obj("id", id, "name", name.toLowerCase(), "label", name)));
        methods.put("get_users", c -> array(rows("user")));
        methods.put("get_user_by_email", this::getUserByEmail);
        methods.put("add_user", c -> addUser(c.body()));
        methods.put("get_milestones", c -> page(c, "milestones",
                rows("milestone").filter(same("project_id", project(c))).filter(m -> m.get("parent_id").isJsonNull())
                        .map(this::milestone)));
        methods.put("get_milestone", c -> milestone(urlRow(c, 0, "milestone", "milestone_id", "milestone")));
        methods.put("add_milestone", this::addMilestone);
        methods.put("get_configs", c -> array(rows("config_group").filter(same("project_id", project(c)))
                .map(this::configGroup)));
        methods.put("add_config_group", c -> configGroup(insert("config_group",
                obj("name", required(c.body(), "name"), "project_id", id(project(c))), c.body())));
        methods.put("add_config", c -> insert("config", obj("name", required(c.body(), "name"),
                "group_id", id(urlRow(c, 0, "config_group", "config_group_id", "configuration group"))), c.body()));
        methods.put("get_runs", c -> page(c, "runs",
                rows("run").filter(same("project_id", project(c))).filter(r -> r.get("plan_id").isJsonNull())));
        methods.put("get_run", c -> run(c));
        methods.put("add_run", this::addRun);
        methods.put("update_run", this::updateRun);
        methods.put("close_run", c -> close(openRun(c)));
        methods.put("get_tests", c -> {
            JsonObject run = run(c);
            return page(c, "tests", casesOf(run).stream().map(caseId -> test(run, caseId)));
        });
        methods.put("get_plans", c -> page(c, "plans", rows("plan").filter(same("project_id", project(c))).map(this::plan)));
        methods.put("get_plan", c -> plan(urlRow(c, 0, "plan", "plan_id", "test plan")));
        methods.put("add_plan", this::addPlan);
        methods.put("add_plan_entry", c -> addEntry(openPlan(c), c.body()));
        methods.put("update_plan_entry", this::updateEntry);
        methods.put("close_plan", c -> {
            JsonObject plan = openPlan(c);
            rows("run").filter(same("plan_id", plan)).filter(r -> !r.get("is_completed").getAsBoolean())
                    .forEach(this::close);
            return plan(close(plan));
        });
        methods.put("add_results_for_cases", this::addResults);
        methods.put("get_results_for_case", this::getResults);
        methods.put("add_attachment_to_result", this::addAttachment);
        methods.put("get_attachments_for_test", c -> {
            JsonObject test = urlRow(c, 0, "test", "test_id", "test");
            return page(c, "attachments", rows("attachment")
                    .filter(a -> intOf(lookup("result", intOf(a, "result_id")), "test_id") == id(test)));
        });
        addUser(obj("name", "Administrator", "email", login));
        JsonArray steps = array(Stream.of(2).map(JsonPrimitive::new));
        addField("result_field", obj("type", 11, "name", "step_results", "label", "Step Results", "include_all", false,
                "template_ids", steps,
                "configs", fieldConfigs(obj("is_required", false, "has_expected", true, "has_actual", true))));
        addField("case_field", obj("type", 10, "name", "steps_separated", "label", "Steps", "include_all", false,
                "template_ids", steps.deepCopy(), "configs", fieldConfigs(obj("is_required", false, "has_expected", true))));
    }

    JsonElement call(Call c) {
        Function<Call, JsonElement> method = methods.get(c.method());
        if (method == null) {
            throw new ApiError(404, "Unknown method '" + c.method() + "'.");
        }
        if (c.method().startsWith("get_") == c.post()) {
            throw new ApiError(400, "Method " + c.method() + " requires " + (c.post() ? "GET." : "POST."));
        }
        return method.apply(c);
    }

    // ---- projects, suites, sections, cases, fields, users, milestones

    private JsonObject addProject(JsonObject body) {
        String name = required(body, "name");
        Integer mode = optInt(body, "suite_mode");
        if (mode != null && (mode < 1 || mode > 3)) {
            throw bad("Field :suite_mode is not a valid suite mode.");
        }
        JsonObject project = insert("project", obj("name", name, "suite_mode", mode == null ? 1 : mode,
                "is_completed", false), body);
        project.addProperty("url", baseUrl + "/index.php?/projects/overview/" + id(project));
        if (intOf(project, "suite_mode") < 3) {
            insert("suite", obj("name", "Master", "project_id", id(project), "description", null), new JsonObject());
        }
        return project;
    }

    private JsonObject addSuite(Call c) {
        JsonObject project = project(c);
        if (intOf(project, "suite_mode") != 3) {
            throw bad("The project uses a single suite (suite mode " + intOf(project, "suite_mode")
                    + "); suites can only be added in suite mode 3.");
        }
        return insert("suite", obj("name", required(c.body(), "name"), "project_id", id(project),
                "description", c.body().get("description")), c.body());
    }

    private JsonObject addSection(Call c) {
        JsonObject body = c.body();
        String name = required(body, "name");
        JsonObject suite = suite(project(c), optInt(body, "suite_id"));
        JsonObject parent = ref(body, "parent_id", "section", "section", null);
        if (parent != null && intOf(parent, "suite_id") != id(suite)) {
            throw bad("Field :parent_id is not a valid section.");
        }
        return insert("section", obj("name", name, "suite_id", id(suite), "parent_id", parent == null ? null : id(parent),
                "depth", parent == null ? 0 : intOf(parent, "depth") + 1, "description", body.get("description")), body);
    }

    private JsonObject getCases(Call c) {
        JsonObject suite = suite(project(c), paramInt(c, "suite_id"));
        Integer sectionId = paramInt(c, "section_id");
        return page(c, "cases", rows("case").filter(same("suite_id", suite))
                .filter(cs -> sectionId == null || intOf(cs, "section_id").equals(sectionId)));
    }

    private JsonObject addCase(Call c) {
        JsonObject section = urlRow(c, 0, "section", "section_id", "section");
        JsonObject body = c.body();
        String title = required(body, "title");
        checkCaseValues(body);
        return insert("case", obj("title", title, "section_id", id(section), "suite_id", intOf(section, "suite_id"),
                "template_id", 1, "type_id", 7, "priority_id", 2, "refs", null), body, true);
    }

    private JsonObject updateCase(Call c) {
        JsonObject testCase = urlRow(c, 0, "case", "case_id", "test case");
        JsonObject body = c.body();
        if (body.has("title")) {
            required(body, "title");
        }
        checkCaseValues(body);
        JsonObject section = ref(body, "section_id", "section", "section", null);
        if (section != null && !intOf(section, "suite_id").equals(intOf(testCase, "suite_id"))) {
            throw bad("Field :section_id is not a valid section.");
        }
        body.entrySet().stream().filter(e -> !e.getKey().equals("id") && !e.getKey().equals("suite_id")
                        && !(e.getKey().equals("section_id") && section == null))
                .forEach(e -> testCase.add(e.getKey(), e.getValue()));
        return testCase;
    }

    private static void checkCaseValues(JsonObject body) {
        checkRange(body, "template_id", TEMPLATES.length, "template");
        checkRange(body, "type_id", CASE_TYPES.length, "case type");
        checkRange(body, "priority_id", PRIORITIES.length, "priority");
    }

    private JsonObject addField(String kind, JsonObject body) {
        JsonElement type = body.get("type");
        required(body, "type");
        String name = required(body, "name");
        String label = required(body, "label");
        int typeId = 0;
        for (int i = 0; i < FIELD_TYPES.length; i++) {
            if (FIELD_TYPES[i].equalsIgnoreCase(type.getAsString()) || String.valueOf(i + 1).equals(type.getAsString())) {
                typeId = i + 1;
            }
        }
        if (typeId == 0) {
            throw bad("Field :type is not a valid field type.");
        }
        String systemName = "custom_" + name;
        if (rows("case_field").anyMatch(f -> f.get("system_name").getAsString().equals(systemName))
                || rows("result_field").anyMatch(f -> f.get("system_name").getAsString().equals(systemName))) {
            throw bad("Field :name is already in use by another field.");
        }
        JsonArray templateIds = arrayOf(body, "template_ids");
        JsonArray configs = arrayOf(body, "configs");
        for (JsonElement config : configs) {
            if (config.isJsonObject() && !config.getAsJsonObject().has("id")) {
                config.getAsJsonObject().addProperty("id", UUID.randomUUID().toString());
            }
        }
        JsonObject fields = obj("type_id", typeId, "name", name, "system_name", systemName, "label", label,
                "description", body.get("description"), "configs", configs,
                "include_all", optBool(body, "include_all", templateIds.isEmpty()), "template_ids", templateIds,
                "is_active", true);
        body.remove("type");
        return insert(kind, fields, body);
    }

    private static JsonArray fieldConfigs(JsonObject options) {
        JsonArray configs = new JsonArray();
        configs.add(obj("context", obj("is_global", true, "project_ids", new JsonArray()), "options", options));
        return configs;
    }

    private JsonObject getUserByEmail(Call c) {
        String email = c.params().get("email");
        if (email == null || email.isBlank()) {
            throw bad("Field :email is a required field.");
        }
        return rows("user").filter(u -> u.get("email").getAsString().equalsIgnoreCase(email)).findFirst()
                .orElseThrow(() -> bad("Field :email is not a valid user."));
    }

    private JsonObject addUser(JsonObject body) {
        String name = required(body, "name");
        String email = required(body, "email");
        if (rows("user").anyMatch(u -> u.get("email").getAsString().equalsIgnoreCase(email))) {
            throw bad("Field :email is already in use by another user.");
        }
        return insert("user", obj("name", name, "email", email, "is_active", true), body);
    }

    private JsonObject addMilestone(Call c) {
        JsonObject project = project(c);
        JsonObject body = c.body();
        String name = required(body, "name");
        JsonObject parent = ref(body, "parent_id", "milestone", "milestone", project);
        return milestone(insert("milestone", obj("name", name, "project_id", id(project),
                "parent_id", parent == null ? null : id(parent), "description", body.get("description"),
                "is_completed", false), body));
    }

    private JsonObject milestone(JsonObject milestone) {
        JsonObject shown = milestone.deepCopy();
        shown.add("milestones", array(rows("milestone").filter(same("parent_id", milestone)).map(this::milestone)));
        return shown;
    }

    private JsonObject configGroup(JsonObject group) {
        JsonObject shown = group.deepCopy();
        shown.add("configs", array(rows("config").filter(same("group_id", group))));
        return shown;
    }

    // ---- runs, tests, plans

    private JsonObject addRun(Call c) {
        JsonObject project = project(c);
        JsonObject body = c.body();
        String name = required(body, "name");
        JsonObject suite = suite(project, optInt(body, "suite_id"));
        JsonObject milestone = ref(body, "milestone_id", "milestone", "milestone", project);
        boolean includeAll = optBool(body, "include_all", true);
        List<Integer> cases = includeAll ? List.of() : validCases(suite, intList(body, "case_ids"));
        body.remove("case_ids");
        JsonObject run = insert("run", obj("suite_id", id(suite), "name", name, "description", body.get("description"),
                "milestone_id", milestone == null ? null : id(milestone), "include_all", includeAll, "is_completed", false,
                "completed_on", null, "project_id", id(project), "plan_id", null, "config_ids", new JsonArray()), body);
        run.addProperty("url", baseUrl + "/index.php?/runs/view/" + id(run));
        return withCases(run, includeAll, cases);
    }

    private JsonObject updateRun(Call c) {
        JsonObject run = openRun(c);
        if (!run.get("plan_id").isJsonNull()) {
            throw bad("This test run is part of a test plan; change it with update_plan_entry.");
        }
        JsonObject body = c.body();
        if (body.has("name")) {
            required(body, "name");
        }
        JsonObject project = lookup("project", intOf(run, "project_id"));
        JsonObject milestone = ref(body, "milestone_id", "milestone", "milestone", project);
        boolean includeAll = optBool(body, "include_all", run.get("include_all").getAsBoolean());
        List<Integer> cases = includeAll ? List.of() : validCases(lookup("suite", intOf(run, "suite_id")),
                body.has("case_ids") ? intList(body, "case_ids") : casesOf(run));
        if (body.has("milestone_id")) {
            run.add("milestone_id", milestone == null ? JsonNull.INSTANCE : new JsonPrimitive(id(milestone)));
        }
        body.entrySet().stream().filter(e -> !RUN_FIXED.contains(e.getKey()))
                .forEach(e -> run.add(e.getKey(), e.getValue()));
        return withCases(run, includeAll, cases);
    }

    /** Checks that every case exists in the suite; an absent list is an empty one. */
    private List<Integer> validCases(JsonObject suite, List<Integer> caseIds) {
        for (Integer caseId : caseIds == null ? List.<Integer>of() : caseIds) {
            JsonObject testCase = lookup("case", caseId);
            if (testCase == null || !intOf(testCase, "suite_id").equals(id(suite))) {
                throw bad("Field :case_ids contains an invalid case (C" + caseId + " is not a case of suite S"
                        + id(suite) + ").");
            }
        }
        return caseIds == null ? List.of() : caseIds;
    }

    private JsonObject withCases(JsonObject run, boolean includeAll, List<Integer> caseIds) {
        run.addProperty("include_all", includeAll);
        if (includeAll) {
            runCases.remove(id(run));
        } else {
            runCases.put(id(run), new LinkedHashSet<>(caseIds));
        }
        return run;
    }

    /** The case ids of a run: every case of its suite now for include_all, else its chosen ones. */
    private List<Integer> casesOf(JsonObject run) {
        if (run.get("include_all").getAsBoolean()) {
            return rows("case").filter(c -> intOf(c, "suite_id").equals(intOf(run, "suite_id")))
                    .map(TestRailData::id).collect(Collectors.toList());
        }
        return new ArrayList<>(runCases.get(id(run)));
    }

    private JsonObject run(Call c) {
        return urlRow(c, 0, "run", "run_id", "test run");
    }

    private JsonObject openRun(Call c) {
        JsonObject run = run(c);
        if (run.get("is_completed").getAsBoolean()) {
            throw bad("The test run R" + id(run) + " is completed (closed) and cannot be changed.");
        }
        return run;
    }

    private JsonObject close(JsonObject runOrPlan) {
        runOrPlan.addProperty("is_completed", true);
        runOrPlan.addProperty("completed_on", Instant.now().getEpochSecond());
        return runOrPlan;
    }

    /** The test of a case in a run, created the first time it is asked for; shown with the case's title. */
    private JsonObject test(JsonObject run, int caseId) {
        Integer testId = testIds.get(id(run) + ":" + caseId);
        JsonObject test = testId == null
                ? insert("test", obj("case_id", caseId, "run_id", id(run), "status_id", UNTESTED), new JsonObject())
                : lookup("test", testId);
        testIds.put(id(run) + ":" + caseId, id(test));
        test.add("title", lookup("case", caseId).get("title"));
        return test;
    }

    private JsonObject addPlan(Call c) {
        JsonObject project = project(c);
        JsonObject body = c.body();
        String name = required(body, "name");
        JsonObject milestone = ref(body, "milestone_id", "milestone", "milestone", project);
        JsonArray entries = arrayOf(body, "entries");
        body.remove("entries");
        JsonObject plan = insert("plan", obj("name", name, "description", body.get("description"),
                "milestone_id", milestone == null ? null : id(milestone), "is_completed", false, "completed_on", null,
                "project_id", id(project)), body);
        plan.addProperty("url", baseUrl + "/index.php?/plans/view/" + id(plan));
        entries.forEach(entry -> addEntry(plan, entry.getAsJsonObject()));
        return plan(plan);
    }

    private JsonObject openPlan(Call c) {
        JsonObject plan = urlRow(c, 0, "plan", "plan_id", "test plan");
        if (plan.get("is_completed").getAsBoolean()) {
            throw bad("The test plan " + id(plan) + " is completed (closed) and cannot be changed.");
        }
        return plan;
    }

    private JsonObject addEntry(JsonObject plan, JsonObject body) {
        JsonObject project = lookup("project", intOf(plan, "project_id"));
        if (optInt(body, "suite_id") == null) {
            throw bad("Field :suite_id is a required field.");
        }
        JsonObject suite = ref(body, "suite_id", "suite", "test suite", project);
        String name = body.has("name") && !body.get("name").isJsonNull()
                ? required(body, "name") : suite.get("name").getAsString();
        boolean includeAll = optBool(body, "include_all", true);
        List<Integer> cases = validCases(suite, intList(body, "case_ids"));
        JsonArray configIds = configIds(project, body);
        JsonArray runSpecs = arrayOf(body, "runs");
        if (runSpecs.isEmpty()) {
            runSpecs.add(new JsonObject());
        }
        List<Object[]> runs = new ArrayList<>();
        for (JsonElement element : runSpecs) {
            JsonObject spec = element.getAsJsonObject();
            boolean runIncludeAll = optBool(spec, "include_all", includeAll);
            List<Integer> runCaseIds = spec.has("case_ids") ? validCases(suite, intList(spec, "case_ids")) : cases;
            runs.add(new Object[] {runIncludeAll, runCaseIds,
                    spec.has("config_ids") ? configIds(project, spec) : configIds});
        }
        JsonObject entry = obj("id", UUID.randomUUID().toString(), "suite_id", id(suite), "name", name,
                "description", body.get("description"), "include_all", includeAll, "config_ids", configIds);
        planEntries.computeIfAbsent(id(plan), k -> new ArrayList<>()).add(entry);
        for (Object[] spec : runs) {
            JsonObject run = insert("run", obj("suite_id", id(suite), "name", name, "description", body.get("description"),
                    "milestone_id", plan.get("milestone_id"), "include_all", spec[0], "is_completed", false,
                    "completed_on", null, "project_id", id(project), "plan_id", id(plan),
                    "entry_id", entry.get("id"), "config_ids", spec[2]), new JsonObject());
            run.addProperty("url", baseUrl + "/index.php?/runs/view/" + id(run));
            @SuppressWarnings("unchecked") List<Integer> runCaseIds = (List<Integer>) spec[1];
            withCases(run, (Boolean) spec[0], runCaseIds);
        }
        return entry(entry);
    }

    private JsonObject updateEntry(Call c) {
        JsonObject plan = openPlan(c);
        if (c.ids().size() < 2) {
            throw bad("Field :entry_id is a required field.");
        }
        JsonObject entry = planEntries.getOrDefault(id(plan), List.of()).stream()
                .filter(e -> e.get("id").getAsString().equals(c.ids().get(1))).findFirst()
                .orElseThrow(() -> new ApiError(404, "Field :entry_id is not a valid test plan entry."));
        JsonObject body = c.body();
        JsonObject suite = lookup("suite", intOf(entry, "suite_id"));
        boolean includeAll = optBool(body, "include_all", entry.get("include_all").getAsBoolean());
        List<Integer> cases = body.has("case_ids") ? validCases(suite, intList(body, "case_ids")) : null;
        if (body.has("name")) {
            entry.addProperty("name", required(body, "name"));
        }
        if (body.has("description")) {
            entry.add("description", body.get("description"));
        }
        entry.addProperty("include_all", includeAll);
        entryRuns(entry).forEach(run -> {
            run.add("name", entry.get("name"));
            run.add("description", entry.get("description"));
            withCases(run, includeAll, includeAll ? List.of() : cases != null ? cases : casesOf(run));
        });
        return entry(entry);
    }

    private Stream<JsonObject> entryRuns(JsonObject entry) {
        return rows("run").filter(r -> r.has("entry_id") && r.get("entry_id").equals(entry.get("id")));
    }

    private JsonObject entry(JsonObject entry) {
        JsonObject shown = entry.deepCopy();
        shown.add("runs", array(entryRuns(entry)));
        return shown;
    }

    private JsonObject plan(JsonObject plan) {
        JsonObject shown = plan.deepCopy();
        shown.add("entries", array(planEntries.getOrDefault(id(plan), List.of()).stream().map(this::entry)));
        return shown;
    }

    private JsonArray configIds(JsonObject project, JsonObject body) {
        JsonArray ids = new JsonArray();
        for (Integer configId : Objects.requireNonNullElse(intList(body, "config_ids"), List.<Integer>of())) {
            JsonObject config = lookup("config", configId);
            if (config == null
                    || !intOf(lookup("config_group", intOf(config, "group_id")), "project_id").equals(id(project))) {
                throw bad("Field :config_ids contains an invalid configuration (" + configId + ").");
            }
            ids.add(configId);
        }
        return ids;
    }

    // ---- results, attachments

    private JsonArray addResults(Call c) {
        JsonObject run = openRun(c);
        JsonElement list = c.body().get("results");
        if (list == null || !list.isJsonArray() || list.getAsJsonArray().isEmpty()) {
            throw bad("Field :results is a required field.");
        }
        List<Integer> inRun = casesOf(run);
        for (JsonElement element : list.getAsJsonArray()) {
            if (!element.isJsonObject()) {
                throw bad("Field :results contains an entry that is not an object.");
            }
            JsonObject result = element.getAsJsonObject();
            Integer caseId = optInt(result, "case_id");
            if (caseId == null) {
                throw bad("Field :case_id is a required field.");
            }
            if (!inRun.contains(caseId)) {
                throw bad("Field :case_id C" + caseId + " is not in the test run R" + id(run) + ".");
            }
            Integer status = optInt(result, "status_id");
            if (status != null && (status < 1 || status > STATUSES.length || status == UNTESTED)) {
                throw bad("Field :status_id is not a valid status (" + status + ").");
            }
            if (result.has("elapsed") && !result.get("elapsed").isJsonNull()
                    && !ELAPSED.matcher(result.get("elapsed").getAsString()).matches()) {
                throw bad("Field :elapsed is not in a valid time span format.");
            }
            ref(result, "assignedto_id", "user", "user", null);
        }
        JsonArray added = new JsonArray();
        for (JsonElement element : list.getAsJsonArray()) {
            JsonObject body = element.getAsJsonObject();
            JsonObject test = test(run, intOf(body, "case_id"));
            body.remove("case_id");
            JsonObject result = insert("result", obj("test_id", id(test), "status_id", body.get("status_id"),
                    "created_on", Instant.now().getEpochSecond(), "created_by", 1, "comment", body.get("comment"),
                    "elapsed", body.get("elapsed"), "assignedto_id", body.get("assignedto_id")), body);
            if (!result.get("status_id").isJsonNull()) {
                test.add("status_id", result.get("status_id"));
            }
            added.add(result);
        }
        return added;
    }

    private JsonObject getResults(Call c) {
        JsonObject run = run(c);
        JsonObject testCase = urlRow(c, 1, "case", "case_id", "test case");
        if (!casesOf(run).contains(id(testCase))) {
            throw bad("Field :case_id C" + id(testCase) + " is not in the test run R" + id(run) + ".");
        }
        int testId = id(test(run, id(testCase)));
        List<JsonObject> results = rows("result").filter(r -> intOf(r, "test_id") == testId).collect(Collectors.toList());
        Collections.reverse(results);
        return page(c, "results", results.stream());
    }

    private JsonObject addAttachment(Call c) {
        JsonObject result = urlRow(c, 0, "result", "result_id", "test result");
        String contentType = Objects.requireNonNullElse(c.contentType(), "");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!contentType.toLowerCase().startsWith("multipart/form-data") || !boundary.find()) {
            throw bad("The request must be multipart/form-data with a part named attachment.");
        }
        // ISO-8859-1 keeps one char per byte, so sizes are byte counts
        String body = new String(c.raw(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !Pattern.compile("(?i)name=\"attachment\"").matcher(part.substring(0, headerEnd)).find()) {
                continue;
            }
            Matcher fileName = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            String name = fileName.find() ? new String(fileName.group(1).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8) : "attachment";
            int size = part.length() - headerEnd - 4 - (part.endsWith("\r\n") ? 2 : 0);
            JsonObject attachment = insert("attachment", obj("name", name, "size", size, "result_id", id(result),
                    "created_on", Instant.now().getEpochSecond()), new JsonObject());
            return obj("attachment_id", id(attachment));
        }
        throw bad("Field :attachment is a required field.");
    }

    // ---- storage and JSON helpers

    /** Stores a new row: its id, the given fields, then the other fields of the body (custom_* and the like). */
    private JsonObject insert(String kind, JsonObject fields, JsonObject body) {
        return insert(kind, fields, body, false);
    }

    /** As above; with {@code overwrite} the body's values also replace the given fields' (defaults). */
    private JsonObject insert(String kind, JsonObject fields, JsonObject body, boolean overwrite) {
        int id = lastIds.merge(kind, 1, Integer::sum);
        JsonObject row = obj("id", id);
        fields.entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        body.entrySet().stream().filter(e -> !e.getKey().equals("id") && (overwrite || !fields.has(e.getKey())))
                .forEach(e -> row.add(e.getKey(), e.getValue()));
        tables.computeIfAbsent(kind, k -> new LinkedHashMap<>()).put(id, row);
        return row;
    }

    private Stream<JsonObject> rows(String kind) {
        return tables.getOrDefault(kind, Map.of()).values().stream();
    }

    private JsonObject lookup(String kind, Integer id) {
        return tables.getOrDefault(kind, Map.of()).get(id);
    }

    /** The row named by the call's id at {@code index}; 404 when there is none. */
    private JsonObject urlRow(Call c, int index, String kind, String field, String what) {
        if (c.ids().size() <= index || c.ids().get(index).isEmpty()) {
            throw bad("Field :" + field + " is a required field.");
        }
        JsonObject row;
        try {
            row = lookup(kind, Integer.parseInt(c.ids().get(index)));
        } catch (NumberFormatException e) {
            throw bad("Field :" + field + " is not a valid ID.");
        }
        if (row == null) {
            throw new ApiError(404, "Field :" + field + " is not a valid or accessible " + what + ".");
        }
        return row;
    }

    private JsonObject project(Call c) {
        return urlRow(c, 0, "project", "project_id", "project");
    }

    /** The suite asked for; without one, the single suite of a project in suite mode 1 or 2. */
    private JsonObject suite(JsonObject project, Integer suiteId) {
        if (suiteId == null) {
            if (intOf(project, "suite_mode") == 3) {
                throw bad("Field :suite_id is a required field.");
            }
            return rows("suite").filter(same("project_id", project)).findFirst().orElseThrow();
        }
        JsonObject suite = lookup("suite", suiteId);
        if (suite == null || !intOf(suite, "project_id").equals(id(project))) {
            throw bad("Field :suite_id is not a valid test suite.");
        }
        return suite;
    }

    /** The row a body field refers to, null when the field is absent; 400 for an unknown id or another project's. */
    private JsonObject ref(JsonObject body, String field, String kind, String what, JsonObject project) {
        Integer id = optInt(body, field);
        JsonObject row = id == null ? null : lookup(kind, id);
        if (id != null && (row == null || project != null && !intOf(row, "project_id").equals(id(project)))) {
            throw bad("Field :" + field + " is not a valid " + what + ".");
        }
        return row;
    }

    private JsonObject page(Call c, String key, Stream<JsonObject> items) {
        Integer limitParam = paramInt(c, "limit");
        Integer offsetParam = paramInt(c, "offset");
        int limit = limitParam == null ? PAGE_LIMIT : Math.max(1, Math.min(PAGE_LIMIT, limitParam));
        int offset = offsetParam == null ? 0 : Math.max(0, offsetParam);
        List<JsonObject> all = items.collect(Collectors.toList());
        List<JsonObject> shown = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        String next = offset + limit < all.size() ? c.link() + "&limit=" + limit + "&offset=" + (offset + limit) : null;
        String prev = offset > 0 ? c.link() + "&limit=" + limit + "&offset=" + Math.max(0, offset - limit) : null;
        return obj("offset", offset, "limit", limit, "size", shown.size(), "_links", obj("next", next, "prev", prev),
                key, array(shown.stream()));
    }

    private static Integer paramInt(Call c, String name) {
        String value = c.params().get(name);
        try {
            return value == null || value.isEmpty() ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw bad("Field :" + name + " is not a valid ID.");
        }
    }

    private static JsonArray seeded(String[] names, BiFunction<Integer, String, JsonObject> row) {
        JsonArray rows = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            rows.add(row.apply(i + 1, names[i]));
        }
        return rows;
    }

    private static Predicate<JsonObject> same(String field, JsonObject target) {
        return row -> row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsInt() == id(target);
    }

    private static void checkRange(JsonObject body, String field, int count, String what) {
        Integer value = optInt(body, field);
        if (value != null && (value < 1 || value > count)) {
            throw bad("Field :" + field + " is not a valid " + what + ".");
        }
    }

    private static String required(JsonObject body, String field) {
        JsonElement value = body.get(field);
        if (value == null || !value.isJsonPrimitive() || value.getAsString().isBlank()) {
            throw bad("Field :" + field + " is a required field.");
        }
        return value.getAsString();
    }

    private static Integer optInt(JsonObject body, String field) {
        JsonElement value = body.get(field);
        try {
            return value == null || value.isJsonNull() ? null : Integer.valueOf(value.getAsInt());
        } catch (RuntimeException e) {
            throw bad("Field :" + field + " is not a valid integer.");
        }
    }

    private static boolean optBool(JsonObject body, String field, boolean otherwise) {
        JsonElement value = body.get(field);
        if (value == null || value.isJsonNull()) {
            return otherwise;
        }
        if (!value.isJsonPrimitive()) {
            throw bad("Field :" + field + " is not a valid boolean.");
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isNumber() ? primitive.getAsInt() != 0
                : primitive.getAsBoolean() || "1".equals(primitive.getAsString());
    }

    private static List<Integer> intList(JsonObject body, String field) {
        JsonElement value = body.get(field);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        try {
            List<Integer> ids = new ArrayList<>();
            value.getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
            return ids;
        } catch (RuntimeException e) {
            throw bad("Field :" + field + " is not a valid list of IDs.");
        }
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
