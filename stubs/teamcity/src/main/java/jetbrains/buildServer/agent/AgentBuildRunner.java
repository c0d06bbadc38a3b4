// Stand-in for TeamCity's API type jetbrains.buildServer.agent.AgentBuildRunner.
package jetbrains.buildServer.agent;

import jetbrains.buildServer.RunBuildException;

/**
 * Agent-side runner: creates the process that runs one build step of its type.
 */
public interface AgentBuildRunner {

    BuildProcess createBuildProcess(AgentRunningBuild build, BuildRunnerContext context) throws RunBuildException;

    AgentBuildRunnerInfo getRunnerInfo();
}
