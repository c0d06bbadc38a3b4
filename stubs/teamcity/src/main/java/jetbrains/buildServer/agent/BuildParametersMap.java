// Stand-in for TeamCity's API type jetbrains.buildServer.agent.BuildParametersMap.
package jetbrains.buildServer.agent;

import java.util.Map;

/**
 * The parameters of a running build.
 */
public interface BuildParametersMap {

    Map<String, String> getEnvironmentVariables();
}
