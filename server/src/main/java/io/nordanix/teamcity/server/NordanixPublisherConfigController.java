/*
 * Builds the option maps and the model for the runner's edit page. Three immutable maps pair each
 * listed report format, search mode and upload mode constant with a localized label. The static
 * lookup methods turn a stored enum name back into that label, and doHandle hands the same maps
 * plus the global settings to the JSP. The maps are filled once, when the class is initialized, so
 * label text is read from the message bundle at that moment and not on each request.
 */
package io.nordanix.teamcity.server;

import com.google.common.collect.ImmutableMap;

import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.teamcity.common.util.MessagesUtils;
import io.nordanix.testreport.model.ReportFormat;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jetbrains.buildServer.controllers.BaseController;
import jetbrains.buildServer.web.openapi.PluginDescriptor;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.web.servlet.ModelAndView;

/**
 * Serves the runner's edit form. It renders editNordanixPublisher.jsp with the option maps and the
 * global settings the page uses.
 */
public class NordanixPublisherConfigController extends BaseController {

    /**
     * ImmutableMap keeps insertion order, so the order of these put calls is the order in which
     * the entries are iterated. A second put with a key already present would make build throw
     * when the class loads.
     */
    public static final Map<ReportFormat, String> TEST_REPORT_FORMATS = ImmutableMap
            .<ReportFormat, String>builder()
            .put(ReportFormat.ALLURE, MessagesUtils.getMessage("nordanixPublisher.reportFormat.allure"))
            .put(ReportFormat.CUCUMBER, MessagesUtils.getMessage("nordanixPublisher.reportFormat.cucumber"))
            .put(ReportFormat.JUNIT, MessagesUtils.getMessage("nordanixPublisher.reportFormat.junit"))
            .put(ReportFormat.NUNIT, MessagesUtils.getMessage("nordanixPublisher.reportFormat.nunit"))
            .put(ReportFormat.NUNIT_SPECFLOW,
                    MessagesUtils.getMessage("nordanixPublisher.reportFormat.nunit.specflow"))
            .put(ReportFormat.PYTEST_NORDANIX,
                    MessagesUtils.getMessage("nordanixPublisher.reportFormat.pytestNordanix"))
            .put(ReportFormat.PLAYWRIGHT,
                    MessagesUtils.getMessage("nordanixPublisher.reportFormat.playwright"))
            .put(ReportFormat.ROBOT, MessagesUtils.getMessage("nordanixPublisher.reportFormat.robot"))
            .put(ReportFormat.TESTNG, MessagesUtils.getMessage("nordanixPublisher.reportFormat.testng"))
            .put(ReportFormat.TESTNG_STEPS,
                    MessagesUtils.getMessage("nordanixPublisher.reportFormat.testngSteps"))
            .put(ReportFormat.TRX, MessagesUtils.getMessage("nordanixPublisher.reportFormat.trx"))
            .put(ReportFormat.XUNIT, MessagesUtils.getMessage("nordanixPublisher.reportFormat.xunit"))
            .build();

    public static final Map<SearchMode, String> SEARCH_MODES = ImmutableMap
            .<SearchMode, String>builder()
            .put(SearchMode.PATH, MessagesUtils.getMessage("nordanixPublisher.searchMode.path"))
            .put(SearchMode.NAME, MessagesUtils.getMessage("nordanixPublisher.searchMode.name"))
            .build();

    public static final Map<UploadMode, String> UPLOAD_MODES = ImmutableMap
            .<UploadMode, String>builder()
            .put(UploadMode.CREATE_NO_UPDATE,
                    MessagesUtils.getMessage("nordanixPublisher.uploadMode.createNoUpdate"))
            .put(UploadMode.CREATE_UPDATE,
                    MessagesUtils.getMessage("nordanixPublisher.uploadMode.createUpdate"))
            .put(UploadMode.NO_CREATE_UPDATE,
                    MessagesUtils.getMessage("nordanixPublisher.uploadMode.noCreateUpdate"))
            .put(UploadMode.NO_CREATE_NO_UPDATE,
                    MessagesUtils.getMessage("nordanixPublisher.uploadMode.noCreateNoUpdate"))
            .build();

    private final GlobalNordanixSettings globalNordanixSettings;
    private final PluginDescriptor pluginDescriptor;

    public NordanixPublisherConfigController(GlobalNordanixSettings globalNordanixSettings,
            PluginDescriptor pluginDescriptor) {
        this.globalNordanixSettings = globalNordanixSettings;
        this.pluginDescriptor = pluginDescriptor;
    }

    /**
     * Turns a stored enum name such as "JUNIT" into its display label. Null or empty input yields
     * an empty string. A name that is not a ReportFormat constant makes valueOf throw
     * IllegalArgumentException, and a constant that is not in the map yields null.
     */
    public static String getReportFormatValue(final String reportFormat) {
        if (StringUtils.isEmpty(reportFormat)) {
            return "";
        }
        return TEST_REPORT_FORMATS.get(ReportFormat.valueOf(reportFormat));
    }

    /**
     * Follows the same rules as getReportFormatValue, applied to SEARCH_MODES. "PATH" gives the
     * path label, null or "" gives an empty string, and an unknown name throws from valueOf.
     */
    public static String getSearchModeValue(final String searchMode) {
        if (StringUtils.isEmpty(searchMode)) {
            return "";
        }
        return SEARCH_MODES.get(SearchMode.valueOf(searchMode));
    }

    /**
     * Applies the same rule as the two methods above to UPLOAD_MODES, written as one conditional
     * expression.
     */
    public static String getUploadModeValue(final String uploadMode) {
        return (StringUtils.isNotEmpty(uploadMode)) ? UPLOAD_MODES.get(UploadMode.valueOf(uploadMode)) : "";
    }

    @Override
    protected @Nullable ModelAndView doHandle(@NotNull HttpServletRequest httpServletRequest,
            @NotNull HttpServletResponse httpServletResponse) {
        // The view is resolved under the plugin's resources path, so this name must match the JSP
        // file shipped with the plugin.
        ModelAndView modelAndView = new ModelAndView(
                pluginDescriptor.getPluginResourcesPath("editNordanixPublisher.jsp"));
        // getModel returns the map the view reads, so each entry put here is visible to the page
        // under the key given. Renaming a key means the page must use the new name.
        Map<String, Object> model = modelAndView.getModel();
        model.put("globalNordanixSettings", this.globalNordanixSettings);
        model.put("testReportFormats", TEST_REPORT_FORMATS);
        model.put("searchModes", SEARCH_MODES);
        model.put("uploadModes", UPLOAD_MODES);
        return modelAndView;
    }

}
