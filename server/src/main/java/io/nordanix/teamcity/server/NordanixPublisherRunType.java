/*
 * Describes the runner to TeamCity and wires up its pages. Construction registers the edit
 * controller under an .html path and then registers this run type, so the form is served through
 * the controller's model rather than straight from a JSP. Two maps built once in the static block
 * supply the labels used to summarize a configured step and the values a new step starts with. A
 * fresh properties processor is handed out to validate saved parameters, and it checks the same
 * key strings used here.
 */
package io.nordanix.teamcity.server;

import io.nordanix.teamcity.common.util.MessagesUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jetbrains.buildServer.serverSide.PropertiesProcessor;
import jetbrains.buildServer.serverSide.RunType;
import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.web.openapi.PluginDescriptor;
import jetbrains.buildServer.web.openapi.WebControllerManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers the Nordanix runner with TeamCity and supplies its edit form controller, parameter
 * labels and defaults.
 */
public class NordanixPublisherRunType extends RunType {

    protected static final String EDIT_PAGE_NAME = "editNordanixPublisher.jsp";
    protected static final String VIEW_PAGE_NAME = "viewNordanixPublisher.jsp";

    /**
     * Keys are parameter names and values are localized labels. The map is read-only once class
     * initialization finishes.
     */
    private static final Map<String, String> PARAM_NAME_TO_LABEL;
    private static final Map<String, String> DEFAULT_PROPERTY_VALUES;

    private final PluginDescriptor pluginDescriptor;

    static {
        // A LinkedHashMap keeps the labels in the order they are put here, and that is the order
        // in which ParamsDescriber receives them.
        Map<String, String> tempMap = new LinkedHashMap<String, String>();
        tempMap.put("io.nordanix.test_rail_server_name",
                MessagesUtils.getMessage("nordanixPublisher.testRailServerNameLabel"));
        tempMap.put("io.nordanix.test_rail_overriding_user_name",
                MessagesUtils.getMessage("nordanixPublisher.testRailOverridingUserNameLabel"));
        tempMap.put("io.nordanix.test_rail_project",
                MessagesUtils.getMessage("nordanixPublisher.projectLabel"));
        tempMap.put("io.nordanix.fail_build_if_upload_fails",
                MessagesUtils.getMessage("nordanixPublisher.failBuildIfUploadUnsuccessfulLabel"));
        // This key must stay identical to the mandatory key in
        // NordanixPublisherPropertiesProcessor; otherwise the required-field check and this label
        // refer to different parameters.
        tempMap.put("io.nordanix.nordanix.result_files_pattern",
                MessagesUtils.getMessage("nordanixPublisher.resultFilesPatternLabel"));
        tempMap.put("io.nordanix.result_format",
                MessagesUtils.getMessage("nordanixPublisher.resultFormatLabel"));
        tempMap.put("io.nordanix.search_mode",
                MessagesUtils.getMessage("nordanixPublisher.searchModeLabel"));
        tempMap.put("io.nordanix.test_rail_test_path",
                MessagesUtils.getMessage("nordanixPublisher.testPathLabel"));
        tempMap.put("io.nordanix.test_rail_test_plan",
                MessagesUtils.getMessage("nordanixPublisher.testPlanLabel"));
        tempMap.put("io.nordanix.test_rail_test_run",
                MessagesUtils.getMessage("nordanixPublisher.testRunLabel"));
        tempMap.put("io.nordanix.test_rail_test_run_id",
                MessagesUtils.getMessage("nordanixPublisher.testRunIdLabel"));
        tempMap.put("io.nordanix.test_rail_milestones_path",
                MessagesUtils.getMessage("nordanixPublisher.milestonePathLabel"));
        tempMap.put("io.nordanix.smart_test_failure_assignment",
                MessagesUtils.getMessage("nordanixPublisher.smartTestFailureAssignmentLabel"));
        tempMap.put("io.nordanix.test_rail_case_type",
                MessagesUtils.getMessage("nordanixPublisher.caseTypeLabel"));
        tempMap.put("io.nordanix.test_rail_case_priority",
                MessagesUtils.getMessage("nordanixPublisher.casePriorityLabel"));
        tempMap.put("io.nordanix.test_rail_template",
                MessagesUtils.getMessage("nordanixPublisher.testRailTemplateLabel"));
        tempMap.put("io.nordanix.test_rail_custom_case_fields",
                MessagesUtils.getMessage("nordanixPublisher.testRailCustomCaseFieldsLabel"));
        tempMap.put("io.nordanix.test_rail_custom_result_fields",
                MessagesUtils.getMessage("nordanixPublisher.customResultFieldsLabel"));
        tempMap.put("io.nordanix.config_name",
                MessagesUtils.getMessage("nordanixPublisher.configNamesLabel"));
        tempMap.put("io.nordanix.case_search_field",
                MessagesUtils.getMessage("nordanixPublisher.caseSearchFieldLabel"));
        tempMap.put("io.nordanix.tags_field_name",
                MessagesUtils.getMessage("nordanixPublisher.tagsFieldNameLabel"));
        tempMap.put("io.nordanix.upload_mode",
                MessagesUtils.getMessage("nordanixPublisher.uploadModeLabel"));
        tempMap.put("io.nordanix.close_run",
                MessagesUtils.getMessage("nordanixPublisher.closeRunLabel"));
        tempMap.put("io.nordanix.close_plan",
                MessagesUtils.getMessage("nordanixPublisher.closePlanLabel"));
        tempMap.put("io.nordanix.disable_grouping",
                MessagesUtils.getMessage("nordanixPublisher.disableGroupingLabel"));
        tempMap.put("io.nordanix.upload_time_out",
                MessagesUtils.getMessage("nordanixPublisher.uploadTimeoutLabel"));
        tempMap.put("io.nordanix.enable_debug_log",
                MessagesUtils.getMessage("nordanixPublisher.enableDebugLogLabel"));
        tempMap.put("io.nordanix.full_case_names_allowed",
                MessagesUtils.getMessage("nordanixPublisher.fullCaseNamesAllowedLabel"));
        // The unmodifiable view stops callers from altering the labels, and since tempMap is not
        // referenced afterwards, the view's contents cannot change.
        PARAM_NAME_TO_LABEL = Collections.unmodifiableMap(tempMap);

        // Only the upload timeout and the test run name get a default value.
        Map<String, String> tempDefaultPropsMap = new HashMap<String, String>();
        tempDefaultPropsMap.put("io.nordanix.upload_time_out", "0");
        // The %...% references are TeamCity parameters that are substituted for the build. A step
        // in project "Web" with configuration "Nightly" at build 42 therefore gets a run named
        // Web-Nightly-42.
        tempDefaultPropsMap.put("io.nordanix.test_rail_test_run", "%system.teamcity.projectName%-%system.teamcity.buildConfName%-%build.number%");
        DEFAULT_PROPERTY_VALUES = Collections.unmodifiableMap(tempDefaultPropsMap);
    }

    public NordanixPublisherRunType(RunTypeRegistry runTypeRegistry, PluginDescriptor pluginDescriptor,
        GlobalNordanixSettings globalNordanixSettings, WebControllerManager webControllerManager) {
        // The descriptor is kept for the resource path lookups that the page getters make later.
        this.pluginDescriptor = pluginDescriptor;
        // The edit form URL ends in .html because it is served by
        // NordanixPublisherConfigController, which then renders the JSP with its model.
        // getEditRunnerParamsJspFilePath must return this same path.
        webControllerManager
	        .registerController(pluginDescriptor.getPluginResourcesPath("editNordanixPublisher.html"), new NordanixPublisherConfigController(globalNordanixSettings, pluginDescriptor));
        // The run type is registered last, after its edit controller is already in place.
        runTypeRegistry.registerRunType(this);
    }

    @Override
    public @NotNull String getType() {
        // This identifier is stored with each configured step, so changing it means existing steps
        // no longer match this run type.
        return "nordanix-runner";
    }

    @Override
    public @NotNull String getDisplayName() {
        return MessagesUtils.getMessage("nordanixPublisherRunnerDisplayName");
    }

    @Override
    public @NotNull String getDescription() {
        return MessagesUtils.getMessage("nordanixPublisherRunnerDescription");
    }

    @Override
    public @Nullable PropertiesProcessor getRunnerPropertiesProcessor() {
        // A new processor is created on each call; its only state is its static key set.
        return new NordanixPublisherPropertiesProcessor();
    }

    @Override
    public @Nullable String getEditRunnerParamsJspFilePath() {
        // Returns the .html controller path rather than the JSP, so the edit form is rendered
        // through NordanixPublisherConfigController together with its option maps.
        return pluginDescriptor.getPluginResourcesPath("editNordanixPublisher.html");
    }

    @Override
    public @Nullable String getViewRunnerParamsJspFilePath() {
        // Unlike the edit page, the view page is returned directly as a JSP path, with no
        // controller in front of it.
        return pluginDescriptor.getPluginResourcesPath(VIEW_PAGE_NAME);
    }

    @Override
    public @Nullable Map<String, String> getDefaultRunnerProperties() {
        // The shared unmodifiable map is returned as is, so it cannot be changed through this
        // reference.
        return DEFAULT_PROPERTY_VALUES;
    }

    @Override
    public @NotNull String describeParameters(@NotNull Map<String, String> parameters) {
        // The step summary is built by ParamsDescriber from the ordered label map and the step's
        // values.
        return ParamsDescriber.describeParameters(PARAM_NAME_TO_LABEL, parameters);
    }

}
