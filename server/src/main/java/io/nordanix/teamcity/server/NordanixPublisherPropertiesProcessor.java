/*
 * Checks the parameters saved for the runner before they are accepted. The mandatory key set and
 * the extra checks reach AbstractPropertiesProcessor through the two overrides. Each extra check
 * reads one or two keys from the map, and when a value is rejected it appends an InvalidProperty
 * naming that key with a localized message.
 */
package io.nordanix.teamcity.server;

import io.nordanix.RunId;
import io.nordanix.teamcity.common.util.MessagesUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.buildServer.serverSide.InvalidProperty;

import org.apache.commons.lang3.StringUtils;

public class NordanixPublisherPropertiesProcessor extends AbstractPropertiesProcessor {

    /**
     * These keys must match those used by the run type and the edit form. The result files key
     * contains "nordanix" twice.
     */
    private static final Set<String> MANDATORY_PROPERTIES = new HashSet<>(Arrays.asList(
            "io.nordanix.test_rail_project",
            "io.nordanix.search_mode",
            "io.nordanix.result_format",
            "io.nordanix.nordanix.result_files_pattern",
            "io.nordanix.test_rail_test_path"
    ));

    @Override
    protected void processOtherProperties(Map<String, String> properties, List<InvalidProperty> invalidProperties) {
        validateMilestonePath(properties, invalidProperties);
        validateReportFormat(properties, invalidProperties);
        validateRunId(properties, invalidProperties);
    }

    /**
     * A milestone path is accepted with at most two segments when split on "/". "Release/Sprint 1"
     * gives 2 and passes, "A/B/C" gives 3 and is flagged, and "/A/B" also gives 3 because of the
     * empty leading segment. An empty or absent value is skipped.
     */
    private void validateMilestonePath(Map<String, String> properties, List<InvalidProperty> invalidProperties) {
        String milestonePath = properties.get("io.nordanix.test_rail_milestones_path");
        if (!StringUtils.isEmpty(milestonePath) && milestonePath.split("/").length > 2) {
            invalidProperties.add(new InvalidProperty("io.nordanix.test_rail_milestones_path",
                    MessagesUtils.getMessage("milestonePathInvalid")));
        }
    }

    /**
     * A run id is valid exactly when RunId.create accepts it. Any exception it throws marks the
     * field invalid, and the object it creates is discarded.
     */
    private void validateRunId(Map<String, String> properties, List<InvalidProperty> invalidProperties) {
        String runId = properties.get("io.nordanix.test_rail_test_run_id");
        try {
            RunId.create(runId);
        } catch (Exception e) {
            invalidProperties.add(new InvalidProperty("io.nordanix.test_rail_test_run_id",
                    MessagesUtils.getMessage("runIdInvalid")));
        }
    }

    private void validateReportFormat(Map<String, String> properties, List<InvalidProperty> invalidProperties) {
        String resultFormat = properties.get("io.nordanix.result_format");
        String testPath = properties.get("io.nordanix.test_rail_test_path");
        if (resultFormat == null || testPath == null) {
            return;
        }
    }

    @Override
    protected Set<String> getMandatoryPropertyNames() {
        return MANDATORY_PROPERTIES;
    }

}
