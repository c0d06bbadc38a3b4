// Stand-in for TeamCity's API type jetbrains.buildServer.agent.AgentBuildRunnerInfo.
package jetbrains.buildServer.agent;

/**
 * Tells the agent which runner type a runner serves and whether this agent can run it.
 */
public interface AgentBuildRunnerInfo {

    String getType();

    boolean canRun(BuildAgentConfiguration agentConfiguration);
}
