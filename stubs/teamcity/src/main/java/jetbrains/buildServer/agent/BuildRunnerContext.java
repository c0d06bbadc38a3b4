// Stand-in for TeamCity's API type jetbrains.buildServer.agent.BuildRunnerContext.
package jetbrains.buildServer.agent;

import java.io.File;
import java.util.Map;

/**
 * What one build step runs with: its runner settings, the build's configuration parameters, its
 * working directory and the build's parameters.
 */
public interface BuildRunnerContext {

    Map<String, String> getRunnerParameters();

    Map<String, String> getConfigParameters();

    File getWorkingDirectory();

    BuildParametersMap getBuildParameters();
}
