/*
 * Uploads a parsed report in two stages. First upload walks each report suite, maps it to a
 * TestRail suite id, mirrors its section tree and cases, and groups by suite id the cases whose
 * results will be sent. Then it either adds entries to a named test plan or opens or creates one
 * run per suite, posts results and attachments, and closes runs or the plan if asked. The sections
 * and cases maps hold TestRail lists per suite id and grow as items are added. writeCase stores
 * TestRail ids back into the report cases, and run and addResults later read those ids.
 */
package io.nordanix.testrail;

import io.nordanix.UploadParameters;
import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.CustomFieldType;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.api.impl.model.CaseBean;
import io.nordanix.testrail.client.api.impl.model.MilestoneBean;
import io.nordanix.testrail.client.api.impl.model.PlanBean;
import io.nordanix.testrail.client.api.impl.model.ResultModel;
import io.nordanix.testrail.client.api.impl.model.RunBean;
import io.nordanix.testrail.client.api.impl.model.SectionBean;
import io.nordanix.testrail.client.api.impl.model.SectionParameter;
import io.nordanix.testrail.client.api.impl.model.StepsAsCommentResultModel;
import io.nordanix.testrail.client.api.impl.model.TestBean;
import io.nordanix.testrail.client.api.impl.model.UpdatePlanEntryParameter;
import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Project;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Step;
import io.nordanix.testrail.client.model.SuiteMode;
import io.nordanix.testrail.client.model.Suite;
import io.nordanix.testreport.model.ReportSuite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a project read from test reports to TestRail: suites, sections and cases, then a run (or
 * plan entries) with their results.
 */
public class ResultsUploader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResultsUploader.class);

    private final TestRailClient client;
    private final TestRailProject project;
    private final UploadParameters parameters;
    private final UploadMode uploadMode;
    /**
     * Compared as a set with each plan run's config ids in openWithConfigs, and sent as config_ids
     * when a new plan entry is made.
     */
    private final Set<Integer> configIds;
    /**
     * Per suite id, the TestRail sections loaded on first use plus every section this uploader has
     * added, so later lookups see new sections without another request.
     */
    private final Map<Integer, List<SectionBean>> sections = new HashMap<>();
    /**
     * Per suite id, the TestRail cases loaded on first use plus every case created here, so a
     * second report case with the same key finds the first one instead of creating a copy.
     */
    private final Map<Integer, List<CaseBean>> cases = new HashMap<>();

    /** configIds: the ids of the configurations named for a plan's run, found before anything is written. */
    public ResultsUploader(TestRailClient client, TestRailProject project, UploadParameters parameters, Set<Integer> configIds) {
        this.client = client;
        this.project = project;
        this.parameters = parameters;
        this.configIds = configIds;
        // Without an upload mode, cases are both created and updated.
        this.uploadMode = parameters.getUploadMode().orElse(UploadMode.CREATE_UPDATE);
    }

    public UploadResult upload(Project report) throws IOException {
        Map<Integer, List<CaseWithResult<?>>> bySuite = new LinkedHashMap<>();
        for (Suite suite : report.getSuites()) {
            // A report suite that has a beside suite is filed under that suite's name, so several
            // report suites can share one TestRail suite and one result list. The cast requires
            // every suite to be a ReportSuite.
            ReportSuite beside = ((ReportSuite) suite).getBeside();
            int suiteId = suiteId(beside != null ? beside.getName() : suite.getName());
            List<CaseWithResult<?>> results = bySuite.computeIfAbsent(suiteId, id -> new ArrayList<>());
            // Cases directly under the suite go into the results as they are, without writeCase,
            // so they keep whatever id they already carry.
            suite.getCases().forEach(testCase -> results.add((CaseWithResult<?>) testCase));
            writeSections(suiteId, null, suite.getSections(), results);
        }
        // Suites left with no results are dropped, so no empty run or plan entry is made for them.
        bySuite.values().removeIf(List::isEmpty);
        // The milestone path is resolved once, before any run or plan is written, and the same id
        // is used for all of them.
        Integer milestoneId = parameters.getMilestonePath().map(this::milestoneId).orElse(null);
        UploadResult result = new UploadResult();
        if (parameters.getTestPlan().isPresent()) {
            uploadToPlan(bySuite, milestoneId, result);
        } else {
            for (Map.Entry<Integer, List<CaseWithResult<?>>> entry : bySuite.entrySet()) {
                RunBean run = run(entry.getKey(), entry.getValue(), milestoneId);
                addResults(run.getId(), entry.getValue(), result);
                // The run is closed only after its results and attachments have been sent.
                if (parameters.isCloseRun()) {
                    client.closeRun(run.getId());
                }
            }
        }
        return result;
    }

    /**
     * Suites are re-read on every call. In a project that is not in multiple-suite mode, the first
     * existing suite is used whatever its name; a suite is added by name only when none exists. In
     * multiple mode, an exact name match wins, otherwise a new suite is added.
     */
    private int suiteId(String name) throws IOException {
        List<BaseEntity> suites = client.getSuites(project.getId());
        if (project.getSuiteMode() != SuiteMode.MULTIPLE && !suites.isEmpty()) {
            return suites.get(0).getId();
        }
        Optional<BaseEntity> found = suites.stream().filter(s -> name.equals(s.getName())).findFirst();
        return found.isPresent() ? found.get().getId() : client.addSuite(project.getId(), name).getId();
    }

    private void writeSections(int suiteId, Integer parentId, List<Section> reportSections,
                               List<CaseWithResult<?>> results) throws IOException {
        SectionParameter where = new SectionParameter(project.getId(), suiteId);
        // list copies the answer into an ArrayList, so new sections can be added to the cached
        // list.
        List<SectionBean> known = sections.computeIfAbsent(suiteId, id -> list(() -> client.getSections(where)));
        for (Section section : reportSections) {
            // Matching needs both the same name and the same parent. Objects.equals lets a null
            // parentId (top level) match sections without a parent, so the same name under a
            // different parent counts as a different section.
            Optional<SectionBean> found = known.stream().filter(s -> Objects.equals(parentId, s.getParentId())
                    && section.getName().equals(s.getName())).findFirst();
            SectionBean bean = found.isPresent() ? found.get() : client.addSection(where, parentId, section.getName());
            // Newly added sections go into the cache, so a later suite mapped to the same TestRail
            // suite reuses them instead of adding duplicates.
            if (!found.isPresent()) {
                known.add(bean);
            }
            for (Case<? extends Step> testCase : section.getCases()) {
                // A case that writeCase rejects gets no result.
                if (writeCase(suiteId, bean.getId(), testCase)) {
                    results.add((CaseWithResult<?>) testCase);
                }
            }
            // Child sections are written depth-first, with this section's TestRail id as their
            // parent.
            writeSections(suiteId, bean.getId(), section.getSections(), results);
        }
    }

    /** Finds or writes the case as the upload mode says; false when its result is left out. */
    private boolean writeCase(int suiteId, int sectionId, Case<? extends Step> testCase) throws IOException {
        // A positive id means the case is already bound to TestRail. It is neither looked up nor
        // updated.
        if (testCase.getId() > 0) {
            return true;
        }
        List<CaseBean> known = cases.computeIfAbsent(suiteId,
                id -> list(() -> client.getCases(new SectionParameter(project.getId(), suiteId))));
        // The configured search field is resolved to a system name. If none is configured or the
        // field is not found, cases are matched by title instead.
        String searchField = parameters.getCaseSearchField().flatMap(project::findCaseField).map(CustomField::getSystemName).orElse(null);
        // NAME mode searches the whole suite, and PATH mode only the target section. With a search
        // field, both values pass through String.valueOf, so a report case and a TestRail case
        // that both lack the field compare equal as "null".
        Optional<CaseBean> found = known.stream()
                .filter(c -> parameters.getSearchMode() == SearchMode.NAME || c.getSectionId() == sectionId)
                .filter(c -> searchField == null ? testCase.getName().equals(c.getName())
                        : Objects.equals(String.valueOf(testCase.getCustomFieldsValues().get(searchField)),
                                String.valueOf(c.getCustomFields().get(searchField))))
                .findFirst();
        if (found.isPresent()) {
            // The id is set before the update, because updateCase is called with it. An update
            // sends the full field map, title included.
            testCase.setId(found.get().getId());
            if (uploadMode.isUpdate()) {
                client.updateCase(testCase.getId(), caseFields(testCase));
            }
            return true;
        }
        if (!uploadMode.isCreate()) {
            LOGGER.warn("Case '{}' is not in TestRail and upload mode {} creates none: its result is left out",
                    testCase.getName(), uploadMode);
            return false;
        }
        // The created case joins the cache, so a repeat of the same case later in the report finds
        // it instead of creating a second one.
        CaseBean created = client.addCase(sectionId, caseFields(testCase));
        known.add(created);
        testCase.setId(created.getId());
        return true;
    }

    /**
     * Report field names map to system names where the project knows them; unknown names are sent
     * as given.
     */
    private Map<String, Object> caseFields(Case<? extends Step> testCase) {
        Map<String, Object> fields = new HashMap<>();
        testCase.getCustomFieldsValues().forEach((name, value) -> fields.put(
                project.findCaseField(name).map(CustomField::getSystemName).orElse(name), value));
        // title and template_id are put after the custom values, so they win over a custom entry
        // with the same key.
        fields.put("title", testCase.getName());
        fields.put("template_id", testCase.getTemplateId());
        // A type or priority of 0 means none was set, and the key is left out.
        if (testCase.getTypeId() > 0) {
            fields.put("type_id", testCase.getTypeId());
        }
        if (testCase.getPriorityId() > 0) {
            fields.put("priority_id", testCase.getPriorityId());
        }
        return fields;
    }

    /**
     * The path is walked one level at a time and missing milestones are created. For example,
     * "Release/ Sprint 3 " looks for "Release" among the top-level milestones, then for "Sprint 3"
     * among its children, with names trimmed and blank parts skipped. The id of the last level is
     * returned.
     */
    private int milestoneId(String path) {
        List<MilestoneBean> level = list(() -> client.getMilestones(project.getId()));
        Integer parentId = null;
        for (String name : path.split("/")) {
            if (StringUtils.isBlank(name)) {
                continue;
            }
            Optional<MilestoneBean> found = level.stream().filter(m -> name.trim().equals(m.getName())).findFirst();
            Integer parent = parentId;
            // orElseGet takes a supplier that cannot throw IOException, so call rethrows it
            // unchecked.
            MilestoneBean milestone = found.orElseGet(() -> call(() -> client.addMilestone(project.getId(), name.trim(), parent)));
            parentId = milestone.getId();
            level = milestone.getMilestones();
        }
        return parentId;
    }

    private RunBean run(int suiteId, List<CaseWithResult<?>> results, Integer milestoneId) throws IOException {
        // The LinkedHashSet removes duplicate case ids and keeps report order.
        Set<Integer> caseIds = results.stream().map(Case::getId).collect(Collectors.toCollection(LinkedHashSet::new));
        // A given run is reused as is. If it covers only selected cases, the missing case ids are
        // joined with the cases already in it, and the run is updated only when something was
        // missing. A run that includes all cases needs no change.
        if (parameters.getRunId().isPresent()) {
            RunBean run = client.getRun(parameters.getRunId().get().getId());
            if (!run.isIncludeAll()) {
                Set<Integer> inRun = client.getTests(run.getId()).stream().map(TestBean::getCaseId).collect(Collectors.toSet());
                if (!inRun.containsAll(caseIds)) {
                    inRun.addAll(caseIds);
                    client.updateRun(run.getId(), Map.of("case_ids", inRun));
                }
            }
            return run;
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put("suite_id", suiteId);
        fields.put("name", parameters.getTestRun().orElse(parameters.getProject()));
        // include_all false keeps the new run to the uploaded cases only.
        fields.put("include_all", false);
        fields.put("case_ids", caseIds);
        if (milestoneId != null) {
            fields.put("milestone_id", milestoneId);
        }
        RunBean run = client.addRun(project.getId(), fields);
        LOGGER.info("Created test run '{}' ({})", run.getName(), run.getUrl());
        return run;
    }

    /**
     * Only an open plan with exactly this name is reused. The match is reloaded by id with getPlan
     * and its entries are read from that answer. The milestone applies only when a new plan is
     * made.
     */
    private void uploadToPlan(Map<Integer, List<CaseWithResult<?>>> bySuite, Integer milestoneId, UploadResult result)
            throws IOException {
        String name = parameters.getTestPlan().get();
        Optional<PlanBean> found = client.getPlans(project.getId()).stream()
                .filter(p -> name.equals(p.getName()) && !p.isCompleted()).findFirst();
        Map<String, Object> planFields = new HashMap<>();
        planFields.put("name", name);
        if (milestoneId != null) {
            planFields.put("milestone_id", milestoneId);
        }
        PlanBean plan = found.isPresent() ? client.getPlan(found.get().getId()) : client.addPlan(project.getId(), planFields);
        result.planId = plan.getId();
        for (Map.Entry<Integer, List<CaseWithResult<?>>> suite : bySuite.entrySet()) {
            Set<Integer> caseIds = suite.getValue().stream().map(Case::getId).collect(Collectors.toCollection(LinkedHashSet::new));
            // An entry is reused only if it is for this suite and has at least one open run whose
            // configurations equal configIds.
            Optional<PlanBean.Entry> entry = plan.getEntries().stream().filter(e -> e.getSuiteId() == suite.getKey()
                    && e.getRuns().stream().anyMatch(this::openWithConfigs)).findFirst();
            PlanBean.Entry written;
            if (entry.isPresent()) {
                // Case ids from the tests already in every run of the entry are added to the
                // uploaded ones, so the updated entry keeps those cases.
                Set<Integer> all = new LinkedHashSet<>(caseIds);
                for (RunBean run : entry.get().getRuns()) {
                    client.getTests(run.getId()).forEach(test -> all.add(test.getCaseId()));
                }
                written = client.updatePlanEntry(new UpdatePlanEntryParameter(plan.getId(), entry.get().getId()),
                        Map.of("include_all", false, "case_ids", all));
            } else {
                // The entry is named only when a test run name is given. Configurations are set
                // both on the entry and on its single run.
                Map<String, Object> fields = new HashMap<>();
                fields.put("suite_id", suite.getKey());
                parameters.getTestRun().ifPresent(run -> fields.put("name", run));
                fields.put("include_all", false);
                fields.put("case_ids", caseIds);
                fields.put("config_ids", configIds);
                fields.put("runs", List.of(Map.of("include_all", false, "case_ids", caseIds, "config_ids", configIds)));
                written = client.addPlanEntry(plan.getId(), fields);
            }
            // Results go to the first open run whose configurations match. If the written entry
            // has none, the upload stops with an IOException.
            RunBean run = written.getRuns().stream().filter(this::openWithConfigs).findFirst().orElseThrow(
                    () -> new IOException("The plan entry of suite " + suite.getKey() + " has no open run"));
            addResults(run.getId(), suite.getValue(), result);
        }
        // The plan is closed only after every suite's results have been sent.
        if (parameters.isClosePlan()) {
            client.closePlan(plan.getId());
        }
    }

    private boolean openWithConfigs(RunBean run) {
        // Set equality ignores order and repeats: configIds {1, 2} matches a run with [2, 1]. An
        // empty configIds matches only runs without configurations.
        return !run.isCompleted() && configIds.equals(new HashSet<>(run.getConfigIds()));
    }

    private void addResults(int runId, List<CaseWithResult<?>> cases, UploadResult result) throws IOException {
        // Steps are sent as step results only if the project has a STEP_RESULTS result field for
        // every template (empty list) or for the project's template. Otherwise, cases with steps
        // send them inside the comment through StepsAsCommentResultModel.
        boolean stepResults = project.getResultFields().stream().anyMatch(f -> f.getType() == CustomFieldType.STEP_RESULTS
                && (f.getTemplateIds().isEmpty() || f.getTemplateIds().contains(project.getTemplate().getId())));
        List<ResultModel> models = cases.stream().map(c -> stepResults || c.getSteps().isEmpty() ? new ResultModel(c)
                : new StepsAsCommentResultModel(c)).collect(Collectors.toList());
        LOGGER.info("Uploading {} results to test run {}", models.size(), runId);
        List<Integer> ids = client.addResultsForCases(runId, models);
        // Index i pairs result id i with model i and case i. This depends on the ids coming back
        // in the order the results were sent.
        for (int i = 0; i < ids.size(); i++) {
            // A file gets the model's attachments plus the case's own, named by the attachment
            // name or, when that is blank, by the file name.
            List<Attachment> attachments = new ArrayList<>(models.get(i).getAttachments());
            attachments.addAll(cases.get(i).getAttachments());
            for (Attachment attachment : attachments) {
                client.addAttachmentToResult(ids.get(i), attachment.getFile(),
                        StringUtils.defaultIfBlank(attachment.getName(), attachment.getFile().getFileName().toString()));
            }
        }
        // Each call adds one run id, so a given run that is reused for several suites appears more
        // than once. The count adds up over all calls.
        result.runIds.add(runId);
        result.resultsCount += ids.size();
    }

    private interface Call<T> {
        T get() throws IOException;
    }

    /**
     * call rethrows an IOException as an IllegalStateException with the same message and cause,
     * for lambdas such as computeIfAbsent and orElseGet that cannot throw checked exceptions.
     */
    private static <T> T call(Call<T> call) {
        try {
            return call.get();
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static <T> List<T> list(Call<List<T>> call) {
        // The copy makes sure the cached lists accept add.
        return new ArrayList<>(call(call));
    }

    /**
     * What an upload wrote: the runs results went to, the plan (if any) and the number of results.
     */
    public static class UploadResult {
        /**
         * ResultsUploader fills these fields directly. planId stays null when no plan is used.
         */
        private final List<Integer> runIds = new ArrayList<>();
        private Integer planId;
        private int resultsCount;

        public List<Integer> getRunIds() {
            return runIds;
        }

        public Integer getPlanId() {
            return planId;
        }

        public int getResultsCount() {
            return resultsCount;
        }
    }
}
