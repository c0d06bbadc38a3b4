/*
 * Reads the TEAMCITY_VERSION environment variable from the build parameters, falling back to
 * "unknown".
 */
package io.nordanix.teamcity.agent.util;

import jetbrains.buildServer.agent.BuildRunnerContext;

import org.apache.commons.lang3.StringUtils;

public final class AgentUtils {
    private static final String UNKNOWN = "unknown";
    private AgentUtils() {
        // Not to be instantiated
    }

    public static String getTeamCityVersion(BuildRunnerContext context) {
        try {
            String teamcityVersion = context.getBuildParameters().getEnvironmentVariables().get("TEAMCITY_VERSION");
            return StringUtils.isEmpty(teamcityVersion) ? UNKNOWN : teamcityVersion;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
