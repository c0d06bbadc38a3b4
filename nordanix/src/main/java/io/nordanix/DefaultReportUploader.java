/*
 * Uploads test reports to TestRail in two phases. It first finds the project by name, then
 * resolves the template, case type, priority, custom field defaults, failure assignees, search and
 * tags fields and plan configurations, and reads the reports. Each lookup or reading problem goes
 * into one ErrorsCollector instead of stopping at once. ResultsUploader is only called when the
 * collector is still empty after reading, so these problems stop the upload before any write.
 */
package io.nordanix;

import io.nordanix.testrail.ResultsUploader;
import io.nordanix.testrail.TestRailProject;
import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.api.impl.TestRailClientImpl;
import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.api.impl.model.ConfigGroupBean;
import io.nordanix.testrail.client.api.impl.model.ProjectBean;
import io.nordanix.testrail.client.model.User;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.CaseDefaults;
import io.nordanix.testreport.model.FailureAssignees;
import io.nordanix.testreport.model.ProjectProvider;
import io.nordanix.testreport.model.ProjectProviders;
import io.nordanix.testreport.model.TestReport;
import io.nordanix.testreport.model.TestValuesApplier;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The upload engine: looks the target project up in TestRail, reads the test reports and writes
 * them to TestRail. Problems found before writing stop the upload with one message listing them.
 */
public class DefaultReportUploader implements ReportUploader {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultReportUploader.class);

    @Override
    public ResultsUploader.UploadResult upload(String rootFolder, TestRailParameters testRailParameters,
                                               UploadParameters uploadParameters, ReportFilesProvider reportFilesProvider,
                                               JiraParameters jiraParameters) throws Exception {
        // Converts the string folder to a Path and delegates to the Path overload.
        return upload(Paths.get(rootFolder), testRailParameters, uploadParameters, reportFilesProvider, jiraParameters);
    }

    @Override
    public ResultsUploader.UploadResult upload(Path rootFolder, TestRailParameters testRailParameters,
                                               UploadParameters uploadParameters, ReportFilesProvider reportFilesProvider,
                                               JiraParameters jiraParameters) throws Exception {
        TestRailClient client = new TestRailClientImpl(testRailParameters);
        // Matches the trimmed project name exactly, case included, against the TestRail names; a
        // missing project throws at once, since every later lookup needs its id.
        ProjectBean projectBean = client.getProjects().stream()
                .filter(p -> uploadParameters.getProject().trim().equals(p.getName())).findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "Project '" + uploadParameters.getProject() + "' is not found in TestRail"));
        // Every later step reads these wrapped parameters, which also carry the project's suite
        // mode.
        UploadParameters parameters = new SuiteAwareUploadParameters(uploadParameters, projectBean.getSuiteMode());
        ErrorsCollector errors = new ErrorsCollector();
        int projectId = projectBean.getId();

        List<BaseEntity> templates = client.getTemplates(projectId);
        // A given name is looked up ignoring case. Without a name the first template is used, or
        // an empty BaseEntity when the project has none. When a named template is missing, named
        // returns null, which map turns into an empty Optional, so the default is chosen here too;
        // the error it recorded still stops the upload.
        BaseEntity template = parameters.getTemplateName().map(name -> named(templates, name, "Template", errors))
                .orElse(templates.isEmpty() ? new BaseEntity() : templates.get(0));
        List<BaseEntity> caseTypes = client.getCaseTypes();
        List<BaseEntity> priorities = client.getPriorities();
        TestRailProject project = new TestRailProject(projectId, projectBean.getSuiteMode(), template, client, caseTypes,
                priorities, client.getCaseFields(projectId), client.getResultFields(projectId), client.getUsers());

        // Both stay null when not configured or not found; a name that is not found is recorded as
        // an error.
        BaseEntity caseType = parameters.getCaseType().map(name -> named(caseTypes, name, "Case type", errors)).orElse(null);
        BaseEntity priority = parameters.getCasePriority().map(name -> named(priorities, name, "Case priority", errors))
                .orElse(null);
        Map<String, Object> caseFields = new HashMap<>();
        Map<String, Object> resultFields = new HashMap<>();
        // Fills caseFields and resultFields from the configured values, with the project passed in
        // and problems going to errors.
        new TestValuesApplier().putDefaults(caseFields, resultFields, project, parameters.getCaseFields().orElse(Collections.emptyMap()),
                parameters.getResultFields().orElse(Collections.emptyMap()), errors);
        List<User> assignees = new ArrayList<>();
        // Found users keep their configured order; each missing one adds an error instead of being
        // dropped silently.
        for (String user : parameters.getSmartTestFailureAssignment().orElse(Collections.emptyList())) {
            project.findUser(user).ifPresentOrElse(assignees::add,
                    () -> errors.add("User '%s' of smart failure assignment is not found in TestRail", user));
        }
        String searchField = field(parameters.getCaseSearchField(), project::findCaseField, "Case search field", errors);
        // Result discarded: the call only records an error when the configured tags field does not
        // exist.
        field(parameters.getTagsFieldName(), project::findCaseField, "Tags field", errors);
        CaseDefaults defaults = new CaseDefaults(project, caseType, priority, caseFields, resultFields,
                parameters.getCaseNameToIdMap().orElse(Collections.emptyMap()), new FailureAssignees(assignees),
                searchField, parameters.isFullCaseNamesAllowed());

        // Keeps insertion order and drops duplicates, so a configuration named twice gives its id
        // once; configurations are only resolved for a test plan with names given.
        Set<Integer> configIds = new LinkedHashSet<>();
        if (parameters.getTestPlan().isPresent() && parameters.getConfigNames().isPresent()) {
            List<ConfigGroupBean> groups = client.getConfigs(projectId);
            for (String name : parameters.getConfigNames().get()) {
                // Searches all groups in order, matching the trimmed name exactly; the first match
                // wins, e.g. a name present in two groups takes the id from the first group.
                groups.stream().flatMap(g -> g.getConfigs().stream()).filter(c -> name.trim().equals(c.getName()))
                        .findFirst().ifPresentOrElse(c -> configIds.add(c.getId()),
                                () -> errors.add("Configuration '%s' is not found in TestRail", name));
            }
        }

        ProjectProvider reader = ProjectProviders.forFormat(parameters.getReportFormat());
        // The reader is passed as the context's report only when it is a TestReport, otherwise
        // null.
        ReportContext context = new ReportContext(parameters, reader instanceof TestReport ? (TestReport) reader : null, reportFilesProvider,
                rootFolder, errors, defaults);
        io.nordanix.testrail.client.model.Project report = reader.get(context);
        // Checked after reading, so problems in the report files join the lookup errors; e.g.
        // errors A and B give a message ending in ":\n - A\n - B".
        if (errors.hasErrors()) {
            throw new IllegalStateException("The upload is stopped, nothing was written to TestRail:\n - "
                    + String.join("\n - ", errors.getErrors()));
        }
        ResultsUploader.UploadResult result = new ResultsUploader(client, project, parameters, configIds).upload(report);
        LOGGER.info("Uploaded {} results to TestRail", result.getResultsCount());
        return result;
    }

    /**
     * Returns the first entity whose name equals the given one ignoring case; on no match it
     * records "<kind> '<name>' is not found in TestRail" and returns null.
     */
    private static BaseEntity named(List<BaseEntity> entities, String name, String kind, ErrorsCollector errors) {
        return entities.stream().filter(e -> name.equalsIgnoreCase(e.getName())).findFirst().orElseGet(() -> {
            errors.add("%s '%s' is not found in TestRail", kind, name);
            return null;
        });
    }

    /**
     * An absent name gives null with no error; an unknown one records an error and gives null; a
     * known one gives the field's system name.
     */
    private static String field(Optional<String> name, Function<String, Optional<CustomField>> lookup, String kind,
                                ErrorsCollector errors) {
        if (!name.isPresent()) {
            return null;
        }
        Optional<CustomField> field = lookup.apply(name.get());
        if (!field.isPresent()) {
            errors.add("%s '%s' is not found in TestRail", kind, name.get());
        }
        return field.map(CustomField::getSystemName).orElse(null);
    }
}
