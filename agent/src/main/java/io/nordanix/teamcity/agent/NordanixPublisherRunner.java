/*
 * Registers the Nordanix runner on the agent under the type "nordanix-runner". It creates a new
 * NordanixPublisherProcess for each build step, and that process does the upload.
 */
package io.nordanix.teamcity.agent;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.AgentBuildRunner;
import jetbrains.buildServer.agent.AgentBuildRunnerInfo;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildAgentConfiguration;
import jetbrains.buildServer.agent.BuildProcess;
import jetbrains.buildServer.agent.BuildRunnerContext;

import org.jetbrains.annotations.NotNull;

/**
 * Agent side of the runner. Each build step gets a new NordanixPublisherProcess.
 */
public class NordanixPublisherRunner implements AgentBuildRunner, AgentBuildRunnerInfo {

  @NotNull
  @Override
  public BuildProcess createBuildProcess(@NotNull AgentRunningBuild agentRunningBuild,
      @NotNull BuildRunnerContext buildRunnerContext) throws RunBuildException {
    return new NordanixPublisherProcess(agentRunningBuild, buildRunnerContext);
  }

  @NotNull
  @Override
  public AgentBuildRunnerInfo getRunnerInfo() {
    // The runner is also its own runner info, so getType and canRun are answered by this same
    // object.
    return this;
  }

  @NotNull
  @Override
  public String getType() {
    return "nordanix-runner";
  }

  @Override
  public boolean canRun(@NotNull BuildAgentConfiguration buildAgentConfiguration) {
    // Every agent configuration is accepted, so any agent can run this step.
    return true;
  }


}
