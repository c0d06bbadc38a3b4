// Stand-in for TeamCity's API type jetbrains.buildServer.agent.AgentRunningBuild.
package jetbrains.buildServer.agent;

/**
 * The build an agent is running.
 */
public interface AgentRunningBuild {

    BuildProgressLogger getBuildLogger();
}
