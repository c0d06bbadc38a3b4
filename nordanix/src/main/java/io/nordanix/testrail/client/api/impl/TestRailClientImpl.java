/*
 * Implements each TestRailClient call as a request to TestRail's index.php?/api/v2/ endpoint
 * through one request method. A null body makes a GET. Any other body makes a POST, sent as JSON,
 * or as is when it is already an HttpEntity, as for attachments. Answers that are not 2xx become
 * IOExceptions carrying TestRail's error text, and blank answers become JsonNull. List calls go
 * through list, which follows pagination links until none remain. A shared Gson parses every
 * answer, and fields keeps only the custom fields configured for the given project.
 */
package io.nordanix.testrail.client.api.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import io.nordanix.TestRailParameters;
import io.nordanix.commons.http.ProxyUtil;
import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.CustomFieldType;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.api.impl.model.CaseBean;
import io.nordanix.testrail.client.api.impl.model.ConfigGroupBean;
import io.nordanix.testrail.client.api.impl.model.MilestoneBean;
import io.nordanix.testrail.client.api.impl.model.PlanBean;
import io.nordanix.testrail.client.api.impl.model.ProjectBean;
import io.nordanix.testrail.client.api.impl.model.RunBean;
import io.nordanix.testrail.client.api.impl.model.SectionBean;
import io.nordanix.testrail.client.api.impl.model.SectionParameter;
import io.nordanix.testrail.client.api.impl.model.TestBean;
import io.nordanix.testrail.client.api.impl.model.UpdatePlanEntryParameter;
import io.nordanix.testrail.client.api.impl.model.UserBean;
import io.nordanix.testrail.client.model.Result;
import io.nordanix.testrail.client.model.StepWithResult;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The TestRail API v2 client over HTTP: JSON bodies, basic authentication, the HttpClient of ProxyUtil.
 */
public class TestRailClientImpl implements TestRailClient {

    /**
     * API_PATH builds the base URL, and list cuts it off next-page links to turn them back into
     * method paths.
     */
    private static final String API_PATH = "/api/v2/";

    /**
     * LONG_OR_DOUBLE turns untyped numbers, such as custom field values read as Object, into Long
     * when they are whole and Double otherwise. A value 3 becomes 3L, so String.valueOf gives "3",
     * not "3.0". The CaseBean adapter applies to both single cases and list items.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .registerTypeAdapter(CaseBean.class, (JsonDeserializer<CaseBean>) (json, type, context) -> toCase(json.getAsJsonObject()))
            .create();

    private final String apiUrl;
    private final String authorization;
    /**
     * One context serves every request, and its credentials provider is set before the HttpClient
     * is built.
     */
    private final HttpClientContext context = HttpClientContext.create();
    private final CloseableHttpClient client;

    public TestRailClientImpl(TestRailParameters parameters) {
        apiUrl = StringUtils.stripEnd(parameters.getUrl(), "/") + "/index.php?" + API_PATH;
        String credentials = parameters.getUsername() + ":" + parameters.getPassword();
        // The Basic header is built once from the UTF-8 bytes of user:password and sent on every
        // request.
        authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        // ProxyUtil puts proxy credentials into the context's provider
        context.setCredentialsProvider(new BasicCredentialsProvider());
        // Without proxy settings, null is passed.
        client = ProxyUtil.createHttpClient(context, parameters.getTimeout(), parameters.getProxySettings().orElse(null));
    }

    @Override
    public List<ProjectBean> getProjects() throws IOException {
        return list("get_projects", "projects", ProjectBean.class);
    }

    @Override
    public List<BaseEntity> getSuites(int projectId) throws IOException {
        return list("get_suites/" + projectId, "suites", BaseEntity.class);
    }

    @Override
    public BaseEntity addSuite(int projectId, String name) throws IOException {
        return GSON.fromJson(request("add_suite/" + projectId, Map.of("name", name)), BaseEntity.class);
    }

    @Override
    public List<SectionBean> getSections(SectionParameter parameter) throws IOException {
        // suite_id is added with '&', because the base URL already holds the '?'.
        return list("get_sections/" + parameter.getProjectId() + "&suite_id=" + parameter.getSuiteId(), "sections", SectionBean.class);
    }

    @Override
    public SectionBean addSection(SectionParameter parameter, Integer parentId, String name) throws IOException {
        // A HashMap is used because parent_id may be null for a top-level section, and Map.of
        // rejects null values.
        Map<String, Object> fields = new HashMap<>();
        fields.put("suite_id", parameter.getSuiteId());
        fields.put("parent_id", parentId);
        fields.put("name", name);
        return GSON.fromJson(request("add_section/" + parameter.getProjectId(), fields), SectionBean.class);
    }

    @Override
    public List<CaseBean> getCases(SectionParameter parameter) throws IOException {
        return list("get_cases/" + parameter.getProjectId() + "&suite_id=" + parameter.getSuiteId(), "cases", CaseBean.class);
    }

    @Override
    public CaseBean addCase(int sectionId, Map<String, Object> fields) throws IOException {
        return GSON.fromJson(request("add_case/" + sectionId, fields), CaseBean.class);
    }

    @Override
    public CaseBean updateCase(int caseId, Map<String, Object> fields) throws IOException {
        return GSON.fromJson(request("update_case/" + caseId, fields), CaseBean.class);
    }

    @Override
    public List<CustomField> getCaseFields(int projectId) throws IOException {
        return fields("get_case_fields", projectId);
    }

    @Override
    public List<CustomField> getResultFields(int projectId) throws IOException {
        return fields("get_result_fields", projectId);
    }

    @Override
    public List<BaseEntity> getTemplates(int projectId) throws IOException {
        return list("get_templates/" + projectId, "templates", BaseEntity.class);
    }

    @Override
    public List<BaseEntity> getCaseTypes() throws IOException {
        return list("get_case_types", "case_types", BaseEntity.class);
    }

    @Override
    public List<BaseEntity> getPriorities() throws IOException {
        return list("get_priorities", "priorities", BaseEntity.class);
    }

    @Override
    public List<UserBean> getUsers() throws IOException {
        return list("get_users", "users", UserBean.class);
    }

    @Override
    public List<MilestoneBean> getMilestones(int projectId) throws IOException {
        return list("get_milestones/" + projectId, "milestones", MilestoneBean.class);
    }

    @Override
    public MilestoneBean addMilestone(int projectId, String name, Integer parentId) throws IOException {
        // A HashMap is used, as in addSection, so that parent_id can be null for a top-level
        // milestone.
        Map<String, Object> fields = new HashMap<>();
        fields.put("name", name);
        fields.put("parent_id", parentId);
        return GSON.fromJson(request("add_milestone/" + projectId, fields), MilestoneBean.class);
    }

    @Override
    public List<ConfigGroupBean> getConfigs(int projectId) throws IOException {
        return list("get_configs/" + projectId, "configs", ConfigGroupBean.class);
    }

    @Override
    public RunBean getRun(int runId) throws IOException {
        // A null body makes this a GET.
        return GSON.fromJson(request("get_run/" + runId, null), RunBean.class);
    }

    @Override
    public List<RunBean> getRuns(int projectId) throws IOException {
        return list("get_runs/" + projectId, "runs", RunBean.class);
    }

    @Override
    public RunBean addRun(int projectId, Map<String, Object> fields) throws IOException {
        return GSON.fromJson(request("add_run/" + projectId, fields), RunBean.class);
    }

    @Override
    public RunBean updateRun(int runId, Map<String, Object> fields) throws IOException {
        return GSON.fromJson(request("update_run/" + runId, fields), RunBean.class);
    }

    @Override
    public void closeRun(int runId) throws IOException {
        // An empty map, not null, makes this a POST with the body "{}".
        request("close_run/" + runId, Map.of());
    }

    @Override
    public List<TestBean> getTests(int runId) throws IOException {
        return list("get_tests/" + runId, "tests", TestBean.class);
    }

    @Override
    public List<PlanBean> getPlans(int projectId) throws IOException {
        return list("get_plans/" + projectId, "plans", PlanBean.class);
    }

    @Override
    public PlanBean getPlan(int planId) throws IOException {
        return GSON.fromJson(request("get_plan/" + planId, null), PlanBean.class);
    }

    @Override
    public PlanBean addPlan(int projectId, Map<String, Object> fields) throws IOException {
        return GSON.fromJson(request("add_plan/" + projectId, fields), PlanBean.class);
    }

    @Override
    public PlanBean.Entry addPlanEntry(int planId, Map<String, Object> fields) throws IOException {
        return GSON.fromJson(request("add_plan_entry/" + planId, fields), PlanBean.Entry.class);
    }

    @Override
    public PlanBean.Entry updatePlanEntry(UpdatePlanEntryParameter parameter, Map<String, Object> fields) throws IOException {
        String method = "update_plan_entry/" + parameter.getPlanId() + "/" + parameter.getEntryId();
        return GSON.fromJson(request(method, fields), PlanBean.Entry.class);
    }

    @Override
    public void closePlan(int planId) throws IOException {
        // Like closeRun, an empty map forces a POST.
        request("close_plan/" + planId, Map.of());
    }

    @Override
    public List<Integer> addResultsForCases(int runId, List<? extends Result> results) throws IOException {
        List<Map<String, Object>> bodies = new ArrayList<>();
        for (Result result : results) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("case_id", result.getCaseId());
            // A missing status, a blank elapsed time and an assignee id of 0 are all turned into
            // null.
            body.put("status_id", result.getStatus() == null ? null : result.getStatus().getId());
            body.put("comment", result.getComment());
            body.put("elapsed", StringUtils.trimToNull(result.getElapsed()));
            body.put("assignedto_id", result.getAssignedToId() == 0 ? null : result.getAssignedToId());
            List<Map<String, Object>> steps = new ArrayList<>();
            // A null step list counts as empty, and no steps send custom_step_results as null, not
            // as an empty array.
            for (StepWithResult step : CollectionUtils.emptyIfNull(result.getStepsResults())) {
                Map<String, Object> stepBody = new LinkedHashMap<>();
                stepBody.put("content", step.getContent());
                stepBody.put("expected", step.getExpected());
                stepBody.put("actual", step.getActual());
                stepBody.put("status_id", step.getStatus() == null ? null : step.getStatus().getId());
                steps.add(stepBody);
            }
            body.put("custom_step_results", steps.isEmpty() ? null : steps);
            // Custom fields go in last, so one whose key matches a standard key replaces that
            // value.
            body.putAll(MapUtils.emptyIfNull(result.getCustomFields()));
            bodies.add(body);
        }
        List<Integer> ids = new ArrayList<>();
        // Every result goes in one request. The answer must be a JSON array of objects with an id;
        // a blank answer (JsonNull) makes getAsJsonArray throw.
        for (JsonElement answer : request("add_results_for_cases/" + runId, Map.of("results", bodies)).getAsJsonArray()) {
            ids.add(answer.getAsJsonObject().get("id").getAsInt());
        }
        return ids;
    }

    @Override
    public int addAttachmentToResult(int resultId, Path file, String name) throws IOException {
        // The file goes in the multipart part "attachment" under the given name. Passing the
        // entity itself makes request post it unchanged.
        HttpEntity entity = MultipartEntityBuilder.create()
                .addBinaryBody("attachment", file.toFile(), ContentType.DEFAULT_BINARY, name).build();
        return request("add_attachment_to_result/" + resultId, entity).getAsJsonObject().get("attachment_id").getAsInt();
    }

    /** The fields one of whose configs applies to the project, with that config's options. */
    private List<CustomField> fields(String method, int projectId) throws IOException {
        // Each field gives at most one CustomField, built from its first config that is global or
        // lists the project id. For project 5 and configs [{project_ids:[3]}, {is_global:true}],
        // the second is used. Missing items become null, and missing template_ids become an empty
        // list.
        List<CustomField> fields = new ArrayList<>();
        for (JsonElement element : request(method, null).getAsJsonArray()) {
            JsonObject field = element.getAsJsonObject();
            for (JsonElement config : field.getAsJsonArray("configs")) {
                JsonObject context = config.getAsJsonObject().getAsJsonObject("context");
                JsonElement projectIds = context.get("project_ids");
                // JsonPrimitive equality compares numbers by value, so the int id matches the ids
                // in the JSON array.
                boolean applies = context.get("is_global").getAsBoolean()
                        || projectIds != null && projectIds.isJsonArray() && projectIds.getAsJsonArray().contains(new JsonPrimitive(projectId));
                if (applies) {
                    JsonObject options = config.getAsJsonObject().getAsJsonObject("options");
                    JsonElement items = options == null ? null : options.get("items");
                    JsonElement templateIds = field.get("template_ids");
                    fields.add(new CustomField(field.get("system_name").getAsString(), field.get("name").getAsString(), field.get("label").getAsString(),
                            CustomFieldType.byTypeId(field.get("type_id").getAsInt()),
                            items == null || items.isJsonNull() ? null : items.getAsString(),
                            templateIds == null || templateIds.isJsonNull() ? new ArrayList<>()
                                    : GSON.fromJson(templateIds, new TypeToken<List<Integer>>() { }.getType())));
                    // Later configs are skipped, so options always come from the first config that
                    // applies.
                    break;
                }
            }
        }
        return fields;
    }

    private static CaseBean toCase(JsonObject json) {
        // Only id, title, section_id and the custom_ members are kept. Custom values are parsed as
        // Object under the Long-or-Double policy.
        CaseBean bean = new CaseBean();
        bean.setId(json.get("id").getAsInt());
        bean.setName(json.get("title").getAsString());
        bean.setSectionId(json.get("section_id").getAsInt());
        json.entrySet().stream().filter(member -> member.getKey().startsWith("custom_"))
                .forEach(member -> bean.getCustomFields().put(member.getKey(), GSON.fromJson(member.getValue(), Object.class)));
        return bean;
    }

    /** Every page of a list: TestRail's paginated shape (items under key, _links.next) or a plain array. */
    private <T> List<T> list(String method, String key, Class<T> type) throws IOException {
        // If the answer is a plain array, the loop stops after one request. If it is an object,
        // items are read under key and the next link is followed: "/api/v2/get_cases/1&offset=250"
        // becomes the method "get_cases/1&offset=250". A missing or null next ends the loop.
        List<T> items = new ArrayList<>();
        String next = method;
        while (next != null) {
            JsonElement answer = request(next, null);
            JsonArray page;
            if (answer.isJsonArray()) {
                page = answer.getAsJsonArray();
                next = null;
            } else {
                page = answer.getAsJsonObject().getAsJsonArray(key);
                JsonElement link = answer.getAsJsonObject().getAsJsonObject("_links").get("next");
                next = link == null || link.isJsonNull() ? null : StringUtils.substringAfter(link.getAsString(), API_PATH);
            }
            for (JsonElement item : page) {
                items.add(GSON.fromJson(item, type));
            }
        }
        return items;
    }

    /** GET when body is null, otherwise POST of the body (an HttpEntity as it is, anything else as JSON). */
    private JsonElement request(String method, Object body) throws IOException {
        HttpRequestBase request;
        if (body == null) {
            request = new HttpGet(apiUrl + method);
            // GET requests carry the JSON content type header even without a body.
            request.setHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType());
        } else {
            HttpPost post = new HttpPost(apiUrl + method);
            post.setEntity(body instanceof HttpEntity ? (HttpEntity) body : new StringEntity(GSON.toJson(body), ContentType.APPLICATION_JSON));
            request = post;
        }
        request.setHeader(HttpHeaders.AUTHORIZATION, authorization);
        // try-with-resources closes the response after the body has been read. The body is read
        // before the status check, so error answers can report TestRail's text.
        try (CloseableHttpResponse response = client.execute(request, context)) {
            int code = response.getStatusLine().getStatusCode();
            String text = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            // Any code outside 200–299, redirects included, counts as a failure.
            if (code / 100 != 2) {
                throw new IOException("TestRail answered " + method + " with HTTP " + code + ": " + errorText(text));
            }
            try {
                // A blank body, such as one from a close call, becomes JsonNull instead of failing
                // to parse.
                return StringUtils.isBlank(text) ? JsonNull.INSTANCE : JsonParser.parseString(text);
            } catch (JsonParseException e) {
                // A 2xx answer that is not JSON is reported with its first 200 characters.
                throw new IOException("TestRail answered " + method + " with no JSON: " + StringUtils.abbreviate(text, 200), e);
            }
        }
    }

    /** The "error" member of TestRail's error answer, or the answer itself when it has none. */
    private static String errorText(String text) {
        // For {"error":"x"}, this returns "x". If the body does not parse, is not an object, or
        // has no primitive error member, the body is returned cut to 200 characters.
        try {
            JsonElement error = JsonParser.parseString(text).getAsJsonObject().get("error");
            return error != null && error.isJsonPrimitive() ? error.getAsString() : StringUtils.abbreviate(text, 200);
        } catch (RuntimeException e) {
            return StringUtils.abbreviate(text, 200);
        }
    }
}
