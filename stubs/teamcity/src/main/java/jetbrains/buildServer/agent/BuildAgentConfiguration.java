// Stand-in for TeamCity's API type jetbrains.buildServer.agent.BuildAgentConfiguration.
package jetbrains.buildServer.agent;

/**
 * The configuration of the agent a runner is asked about; the plugin reads none of it.
 */
public interface BuildAgentConfiguration {
}
