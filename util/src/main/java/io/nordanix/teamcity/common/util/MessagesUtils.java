/*
 * Maps constant names to message keys and resolves them against one English resource bundle,
 * i18n.Messages, which is loaded once when the class initializes. Callers pass one of the
 * constants to getMessage, which looks the key up in that shared bundle and returns the text. The
 * constants are plain strings, so any key a caller passes must exist verbatim in the bundle. A
 * constant's Java name does not have to match its value, and several do not.
 */
package io.nordanix.teamcity.common.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utils class to retrieve translatable messages
 * from the English i18n Messages bundle.
 */
public final class MessagesUtils {

    /**
     * Plugin identity keys. The strings are looked up as they are, so renaming a value here needs
     * the same rename in the bundle file.
     */
    public static final String PLUGIN_NAME_KEY = "pluginName";

    public static final String PLUGIN_VERSION_KEY = "pluginVersion";

    /**
     * Validation message keys. Each value is an exact bundle key and the Java names are free-form,
     * so TEST_RAIL_NAME_IS_REQUIRED_KEY resolves "testRailServerNameIsRequired", not a key built
     * from the constant's name.
     */
    public static final String THIS_FIELD_IS_REQUIRED_KEY = "thisFieldIsRequired";
    public static final String TEST_RAIL_NAME_IS_REQUIRED_KEY = "testRailServerNameIsRequired";
    public static final String TEST_RAIL_URL_IS_REQUIRED_KEY = "testRailUrlIsRequired";
    public static final String TEST_RAIL_URL_VALID_FORMAT_KEY = "validTestRailUrlFormat";
    public static final String TEST_RAIL_USERNAME_IS_REQUIRED_KEY = "testRailUserNameIsRequired";
    public static final String TEST_RAIL_PASSWORD_IS_REQUIRED_KEY = "testRailPasswordIsRequired";

    /**
     * These license and request error keys have no _KEY suffix but are passed to getMessage in the
     * same way as the others.
     */
    public static final String LICENSE_VALIDATION_FAILURE = "licenseValidationFailure";
    public static final String LICENSE_FILE_VALIDATION_FAILURE = "licenseFileValidationFailure";
    public static final String EMPTY_LICENSE_VALUE_PROVIDED = "emptyLicenseValueProvided";
    public static final String SERVER_ERROR = "serverError";
    public static final String LICENSE_FILE_READ_ERROR = "licenseFileReadError";
    public static final String EMPTY_LICENSE_FILE_PROVIDED = "emptyLicenseFileProvided";
    public static final String INVALID_LICENSE_FILE_FORMAT = "invalidLicenseFileFormat";
    public static final String LICENSE_NOT_ACTIVATED = "licenseNotActivated";
    /**
     * The constant name and its value differ here, so search the bundle for
     * "noTestRailServersProvided", not for the constant name.
     */
    public static final String NO_SERVERS_IN_REQUEST = "noTestRailServersProvided";
    public static final String LICENSE_EXPIRED = "licenseExpired";
    public static final String LICENSE_IS_FREE_ERROR = "licenseIsFreeError";

    /**
     * Display name and description keys for the runner, without the nordanixPublisher. prefix that
     * the label keys below use.
     */
    public static final String NORDANIX_PUBLISHER_RUNNER_DISPLAY_NAME_KEY = "nordanixPublisherRunnerDisplayName";
    public static final String NORDANIX_PUBLISHER_RUNNER_DESCRIPTION_KEY = "nordanixPublisherRunnerDescription";
    /**
     * Keys with the nordanixPublisher. prefix are flat strings. The dot is part of the key and
     * implies no nesting in the bundle.
     */
    public static final String TEST_RAIL_SERVER_NAME_KEY = "nordanixPublisher.testRailServerNameLabel";
    public static final String TEST_RAIL_OVERRIDING_USERNAME_KEY = "nordanixPublisher.testRailOverridingUserNameLabel";
    public static final String TEST_RAIL_PROJECT_KEY = "nordanixPublisher.projectLabel";
    public static final String TEST_RAIL_TEST_PATH_KEY = "nordanixPublisher.testPathLabel";
    public static final String RESULT_FORMAT_KEY = "nordanixPublisher.resultFormatLabel";
    public static final String SEARCH_MODE_KEY = "nordanixPublisher.searchModeLabel";
    public static final String RESULT_FILES_PATTERN_KEY = "nordanixPublisher.resultFilesPatternLabel";
    public static final String TEST_RAIL_TEST_RUN_KEY = "nordanixPublisher.testRunLabel";
    public static final String TEST_RAIL_TEST_RUN_ID_KEY = "nordanixPublisher.testRunIdLabel";
    public static final String TEST_RAIL_TEST_PLAN_KEY = "nordanixPublisher.testPlanLabel";
    public static final String TEST_RAIL_MILESTONES_PATH_KEY = "nordanixPublisher.milestonePathLabel";
    public static final String TEST_RAIL_CUSTOM_CASE_FIELDS_KEY = "nordanixPublisher.testRailCustomCaseFieldsLabel";
    public static final String CUSTOM_RESULT_FIELDS_KEY = "nordanixPublisher.customResultFieldsLabel";
    public static final String SMART_TEST_FAILURE_ASSIGNMENT_KEY = "nordanixPublisher.smartTestFailureAssignmentLabel";
    public static final String UPLOAD_MODE_KEY = "nordanixPublisher.uploadModeLabel";
    public static final String FAIL_BUILD_IF_UPLOAD_FAILS_KEY = "nordanixPublisher.failBuildIfUploadUnsuccessfulLabel";
    public static final String CASE_TYPE_KEY = "nordanixPublisher.caseTypeLabel";
    public static final String CASE_PRIORITY_KEY = "nordanixPublisher.casePriorityLabel";
    public static final String TEST_RAIL_TEMPLATE_KEY = "nordanixPublisher.testRailTemplateLabel";
    public static final String CONFIG_NAME_KEY = "nordanixPublisher.configNamesLabel";
    public static final String CLOSE_RUN_KEY = "nordanixPublisher.closeRunLabel";
    public static final String CLOSE_PLAN_KEY = "nordanixPublisher.closePlanLabel";
    public static final String DISABLE_GROUPING_KEY = "nordanixPublisher.disableGroupingLabel";
    /**
     * Unlike the neighbouring label keys, this value has no nordanixPublisher. prefix, and neither
     * do the TRX warning, milestone path and run id keys below. Copy each value exactly rather
     * than adding the prefix.
     */
    public static final String LOG_FAIL_IF_UPLOAD_FALSE_MSG_KEY = "logFailIfUploadFalse";
    /**
     * The constant name has no _KEY suffix, but the value is a normal prefixed label key.
     */
    public static final String UPLOAD_TIMEOUT = "nordanixPublisher.uploadTimeoutLabel";
    public static final String SECTION_NAME_IN_TEST_PATH_WARNING_IN_TRX_REPORT_FORMAT_KEY = "sectionNameInTestPathWarningInTrxReportFormat";
    public static final String MILESTONE_PATH_IS_INVALID_KEY = "milestonePathInvalid";
    public static final String RUN_ID_IS_INVALID_KEY = "runIdInvalid";
    public static final String ENABLE_DEBUG_LOG_KEY = "nordanixPublisher.enableDebugLogLabel";
    public static final String CASE_SEARCH_FIELD_KEY = "nordanixPublisher.caseSearchFieldLabel";
    public static final String TAGS_FIELD_NAME_KEY = "nordanixPublisher.tagsFieldNameLabel";
    public static final String FULL_CASE_NAMES_ALLOWED_KEY = "nordanixPublisher.fullCaseNamesAllowedLabel";

    /**
     * Option label keys for result formats. nunit and nunit.specflow are two separate flat keys,
     * and looking up one never returns the other.
     */
    public static final String REPORT_FORMAT_ALLURE_KEY = "nordanixPublisher.reportFormat.allure";
    public static final String REPORT_FORMAT_CUCUMBER_KEY = "nordanixPublisher.reportFormat.cucumber";
    public static final String REPORT_FORMAT_JUNIT_KEY = "nordanixPublisher.reportFormat.junit";
    public static final String REPORT_FORMAT_NUNIT_KEY = "nordanixPublisher.reportFormat.nunit";
    public static final String REPORT_FORMAT_NUNIT_SPECFLOW_KEY = "nordanixPublisher.reportFormat.nunit.specflow";
    public static final String REPORT_FORMAT_ROBOT_KEY = "nordanixPublisher.reportFormat.robot";
    public static final String REPORT_FORMAT_TESTNG_KEY = "nordanixPublisher.reportFormat.testng";
    public static final String REPORT_FORMAT_TESTNG_STEPS_KEY = "nordanixPublisher.reportFormat.testngSteps";
    public static final String REPORT_FORMAT_TRX_KEY = "nordanixPublisher.reportFormat.trx";
    public static final String REPORT_FORMAT_XUNIT_KEY = "nordanixPublisher.reportFormat.xunit";
    public static final String REPORT_FORMAT_PYTEST_NORDANIX_KEY = "nordanixPublisher.reportFormat.pytestNordanix";
    public static final String REPORT_FORMAT_PLAYWRIGHT_KEY = "nordanixPublisher.reportFormat.playwright";

    public static final String SEARCH_MODE_PATH_KEY = "nordanixPublisher.searchMode.path";
    public static final String SEARCH_MODE_NAME_KEY = "nordanixPublisher.searchMode.name";

    /**
     * Four upload-mode label keys, one for each combination of the create and update flags, from
     * createNoUpdate to noCreateNoUpdate.
     */
    public static final String UPLOAD_MODE_CREATE_NO_UPDATE_KEY = "nordanixPublisher.uploadMode.createNoUpdate";
    public static final String UPLOAD_MODE_CREATE_UPDATE_KEY = "nordanixPublisher.uploadMode.createUpdate";
    public static final String UPLOAD_MODE_NO_CREATE_UPDATE_KEY = "nordanixPublisher.uploadMode.noCreateUpdate";
    public static final String UPLOAD_MODE_NO_CREATE_NO_UPDATE_KEY = "nordanixPublisher.uploadMode.noCreateNoUpdate";

    /**
     * Fixed to English so that lookups do not follow the JVM default locale.
     * ResourceBundle.getBundle can still fall back to the default locale's bundle or to the base
     * i18n.Messages bundle when no English-specific one exists.
     */
    private static final Locale LOCALE = Locale.ENGLISH;

    /**
     * Loaded during class initialization. If no i18n.Messages bundle is on the classpath,
     * getBundle throws MissingResourceException and the class fails to initialize, so the first
     * getMessage call fails instead of returning any default text.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("i18n.Messages", LOCALE);


    private MessagesUtils() {
        // don't allow to instantiate
    }

    /**
     * Retrieve a message for provided key
     * from the Messages bundle.
     *
     * @param key the key
     * @return the message
     */
    public static String getMessage(String key) {
        // There is no fallback text. An unknown key throws MissingResourceException and a null key
        // throws NullPointerException, so callers must pass one of the constants above or another
        // key present in the bundle.
        return BUNDLE.getString(key);
    }
}
