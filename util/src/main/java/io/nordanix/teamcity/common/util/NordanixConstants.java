/*
 * Holds shared string constants: request-type and license field names, license status texts, error
 * attribute names, the runner type id, a date format, and the property names under which settings
 * are kept. The only member with behaviour is DATE_FORMAT, which gives each thread its own
 * formatter. Values are compared as exact strings, so changing one means changing every place that
 * holds the same string.
 */
package io.nordanix.teamcity.common.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Common plugin Nordanix constants.
 */
public final class NordanixConstants {

    public static final String REQUEST_TYPE = "requestType";
    /**
     * The REQUEST_TYPE_ values are the strings that tell activation apart from upload. The
     * LICENSE_ constants hold field names, not license data.
     */
    public static final String REQUEST_TYPE_ACTIVATE_LICENSE = "activateLicense";
    public static final String REQUEST_TYPE_UPLOAD_LICENSE = "uploadLicense";
    public static final String LICENSE_KEY = "licenseKey";
    public static final String LICENSE_FILE = "licenseFile";
    public static final String LICENSE_EXPIRY_DATE = "licenseExpirationDate";
    /**
     * License status texts. N/A stands for no license set, as distinct from Valid and Expired.
     */
    public static final String LICENSE_STATUS_VALID = "Valid";
    public static final String LICENSE_STATUS_EXPIRED = "Expired";
    public static final String LICENSE_STATUS_NOT_SET = "N/A";

    /**
     * Error attribute names are short camel-case strings and are not related to the io.nordanix.
     * property names below.
     */
    public static final String ERROR_ATTRIBUTE_TEST_RAIL_SERVER_NAME = "testRailName";
    public static final String ERROR_ATTRIBUTE_TEST_RAIL_SERVER_URL = "testRailUrl";
    public static final String ERROR_ATTRIBUTE_TEST_RAIL_SERVER_USER_NAME = "testRailUserName";
    public static final String ERROR_ATTRIBUTE_TEST_RAIL_SERVER_PASSWORD = "testRailPassword";
    public static final String ERROR_ATTRIBUTE_LICENSE_ACTIVATION = "licenseActivation";
    public static final String ERROR_ATTRIBUTE_TEST_RAIL_SERVERS = "testRailServers";

    public static final String NORDANIX_PUBLISHER_RUNNER_TYPE = "nordanix-runner";
    public static final String PERPETUAL = "Perpetual";
    public static final String DATE_FORMAT_STRING = "dd-MMM-yyyy HH:mm:ss";
    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread gets its own
     * instance, built lazily on its first get(). Locale.ENGLISH keeps the MMM month abbreviation
     * in English whatever the JVM locale, so formatted text parses back with the same pattern.
     */
    public static final ThreadLocal<SimpleDateFormat> DATE_FORMAT =
            ThreadLocal.withInitial(() -> new SimpleDateFormat(DATE_FORMAT_STRING, Locale.ENGLISH));
    /**
     * Property names are matched as exact strings and do not all follow one pattern. The result
     * files pattern repeats nordanix, and online activation uses a dot instead of an underscore,
     * so copy these values rather than deriving them from their neighbours.
     */
    public static final String PROPERTY_TEST_RAIL_SERVER_NAME = "io.nordanix.test_rail_server_name";
    /**
     * Most property names are io.nordanix. followed by the setting in lowercase snake_case. The
     * overriding credentials use overriding_user_name, with an underscore between user and name.
     */
    public static final String PROPERTY_TEST_RAIL_OVERRIDING_USERNAME = "io.nordanix.test_rail_overriding_user_name";
    public static final String PROPERTY_TEST_RAIL_OVERRIDING_PASSWORD = "io.nordanix.test_rail_overriding_password";
    public static final String PROPERTY_TEST_RAIL_PROJECT = "io.nordanix.test_rail_project";
    public static final String PROPERTY_TEST_RAIL_TEST_PATH = "io.nordanix.test_rail_test_path";
    public static final String PROPERTY_RESULT_FORMAT = "io.nordanix.result_format";
    public static final String PROPERTY_SEARCH_MODE = "io.nordanix.search_mode";
    public static final String PROPERTY_RESULT_FILES_PATTERN = "io.nordanix.nordanix.result_files_pattern";
    public static final String PROPERTY_TEST_RAIL_TEST_RUN = "io.nordanix.test_rail_test_run";
    public static final String PROPERTY_TEST_RAIL_TEST_RUN_ID = "io.nordanix.test_rail_test_run_id";
    public static final String PROPERTY_TEST_RAIL_TEST_PLAN = "io.nordanix.test_rail_test_plan";
    public static final String PROPERTY_TEST_RAIL_MILESTONES_PATH = "io.nordanix.test_rail_milestones_path";
    public static final String PROPERTY_TEST_RAIL_CUSTOM_CASE_FIELDS = "io.nordanix.test_rail_custom_case_fields";
    public static final String PROPERTY_TEST_RAIL_CUSTOM_RESULT_FIELDS = "io.nordanix.test_rail_custom_result_fields";
    public static final String PROPERTY_SMART_TEST_FAILURE_ASSIGNMENT = "io.nordanix.smart_test_failure_assignment";
    public static final String PROPERTY_UPLOAD_MODE = "io.nordanix.upload_mode";
    public static final String PROPERTY_CASE_SEARCH_FIELD = "io.nordanix.case_search_field";
    public static final String PROPERTY_TAGS_FIELD_NAME = "io.nordanix.tags_field_name";
    public static final String PROPERTY_FAIL_BUILD_IF_UPLOAD_FAILS = "io.nordanix.fail_build_if_upload_fails";
    public static final String PROPERTY_TEST_RAIL_CASE_TYPE = "io.nordanix.test_rail_case_type";
    public static final String PROPERTY_TEST_RAIL_CASE_PRIORITY = "io.nordanix.test_rail_case_priority";
    public static final String PROPERTY_TEST_RAIL_TEMPLATE = "io.nordanix.test_rail_template";
    public static final String PROPERTY_CONFIG_NAME = "io.nordanix.config_name";
    public static final String PROPERTY_CLOSE_RUN = "io.nordanix.close_run";
    public static final String PROPERTY_CLOSE_PLAN = "io.nordanix.close_plan";
    public static final String PROPERTY_DISABLE_GROUPING = "io.nordanix.disable_grouping";
    public static final String PROPERTY_ONLINE_ACTIVATION = "io.nordanix.online.activation";
    public static final String PROPERTY_LICENSE_KEY = "io.nordanix.license_key";
    public static final String PROPERTY_TEST_RAIL_SERVERS = "io.nordanix.test_rail_servers";
    /**
     * The value spells time_out with an underscore, although the constant name says TIMEOUT.
     */
    public static final String PROPERTY_UPLOAD_TIMEOUT = "io.nordanix.upload_time_out";
    public static final String PROPERTY_UPLOAD_STATISTICS = "io.nordanix.upload_statistics";
    public static final String PROPERTY_TRIAL = "io.nordanix.trial";
    public static final String PROPERTY_ENABLE_DEBUG_LOG = "io.nordanix.enable_debug_log";
    public static final String PROPERTY_FULL_CASE_NAMES_ALLOWED = "io.nordanix.full_case_names_allowed";

    private NordanixConstants() {
        // don't allow to instantiate
    }
}
