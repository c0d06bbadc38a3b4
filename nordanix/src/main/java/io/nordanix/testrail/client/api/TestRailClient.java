package io.nordanix.testrail.client.api;

import io.nordanix.testrail.client.CustomField;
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

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/**
 * The TestRail API calls the upload engine makes. A TestRail error answer is thrown as an
 * IOException carrying TestRail's message.
 */
public interface TestRailClient {

    List<ProjectBean> getProjects() throws IOException;

    List<BaseEntity> getSuites(int projectId) throws IOException;

    BaseEntity addSuite(int projectId, String name) throws IOException;

    List<SectionBean> getSections(SectionParameter parameter) throws IOException;

    SectionBean addSection(SectionParameter parameter, Integer parentId, String name) throws IOException;

    List<CaseBean> getCases(SectionParameter parameter) throws IOException;

    /** Adds a case to a section; fields are TestRail's case fields (title, template_id, custom_...). */
    CaseBean addCase(int sectionId, Map<String, Object> fields) throws IOException;

    CaseBean updateCase(int caseId, Map<String, Object> fields) throws IOException;

    /** The custom case fields that apply to the project, with their options for it. */
    List<CustomField> getCaseFields(int projectId) throws IOException;

    /** The custom result fields that apply to the project, with their options for it. */
    List<CustomField> getResultFields(int projectId) throws IOException;

    List<BaseEntity> getTemplates(int projectId) throws IOException;

    List<BaseEntity> getCaseTypes() throws IOException;

    List<BaseEntity> getPriorities() throws IOException;

    List<UserBean> getUsers() throws IOException;

    List<MilestoneBean> getMilestones(int projectId) throws IOException;

    MilestoneBean addMilestone(int projectId, String name, Integer parentId) throws IOException;

    List<ConfigGroupBean> getConfigs(int projectId) throws IOException;

    RunBean getRun(int runId) throws IOException;

    List<RunBean> getRuns(int projectId) throws IOException;

    /** Adds a run; fields are TestRail's run fields (suite_id, name, milestone_id, include_all, case_ids). */
    RunBean addRun(int projectId, Map<String, Object> fields) throws IOException;

    RunBean updateRun(int runId, Map<String, Object> fields) throws IOException;

    void closeRun(int runId) throws IOException;

    List<TestBean> getTests(int runId) throws IOException;

    List<PlanBean> getPlans(int projectId) throws IOException;

    PlanBean getPlan(int planId) throws IOException;

    PlanBean addPlan(int projectId, Map<String, Object> fields) throws IOException;

    /** Adds an entry (suite_id, name, include_all, case_ids, config_ids, runs) to a plan. */
    PlanBean.Entry addPlanEntry(int planId, Map<String, Object> fields) throws IOException;

    PlanBean.Entry updatePlanEntry(UpdatePlanEntryParameter parameter, Map<String, Object> fields) throws IOException;

    void closePlan(int planId) throws IOException;

    /** Sends the results of a run; answers the ids of the results made, in the order given. */
    List<Integer> addResultsForCases(int runId, List<? extends Result> results) throws IOException;

    /** Attaches a file to a result under the given file name. */
    int addAttachmentToResult(int resultId, Path file, String name) throws IOException;
}
