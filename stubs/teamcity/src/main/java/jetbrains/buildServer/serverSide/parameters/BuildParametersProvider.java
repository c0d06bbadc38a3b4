// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.parameters.BuildParametersProvider.
package jetbrains.buildServer.serverSide.parameters;

import java.util.Collection;
import java.util.Map;

import jetbrains.buildServer.serverSide.SBuild;

/**
 * Adds parameters to every build the server starts.
 */
public interface BuildParametersProvider {

    Map<String, String> getParameters(SBuild build, boolean emulationMode);

    Collection<String> getParametersAvailableOnAgent(SBuild build);
}
