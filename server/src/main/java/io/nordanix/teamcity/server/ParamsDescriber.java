/*
 * Builds a readable summary of parameter values, one line for each entry of the label map in that
 * map's iteration order. Each line is the label, a space, and the value. Three parameters have
 * their raw values turned into display text by NordanixPublisherConfigController first, and a
 * missing value prints as nothing.
 */
package io.nordanix.teamcity.server;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

public final class ParamsDescriber {

    private ParamsDescriber() {
    }

    private static final Map<String, SpecialDescriber> SPECIAL_DESCRIBERS = ImmutableMap.of(
            "io.nordanix.result_format", NordanixPublisherConfigController::getReportFormatValue,
            "io.nordanix.search_mode", NordanixPublisherConfigController::getSearchModeValue,
            "io.nordanix.upload_mode", NordanixPublisherConfigController::getUploadModeValue
    );

    public static String describeParameters(Map<String, String> paramNameToLabel, Map<String, String> paramValues) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : paramNameToLabel.entrySet()) {
            // Adds the newline before every entry except the first, so there is no trailing
            // newline.
            if (builder.length() > 0) {
                builder.append("\n");
            }

            String paramValue = paramValues.get(entry.getKey());

            SpecialDescriber specialDescriber = SPECIAL_DESCRIBERS.get(entry.getKey());
            if (specialDescriber != null) {
                // The describer may receive null when the parameter has no value.
                paramValue = specialDescriber.describe(paramValue);
            }

            // With the label "Mode:" and no value, the line reads "Mode: " with its trailing
            // space.
            builder.append(entry.getValue()).append(" ").append(paramValue == null ? "" : paramValue);
        }
        return builder.toString();
    }

    @FunctionalInterface
    private interface SpecialDescriber {
        String describe(String value);
    }
}
