// Stand-in for TeamCity's API type jetbrains.buildServer.agent.BuildProcess.
package jetbrains.buildServer.agent;

import jetbrains.buildServer.RunBuildException;

/**
 * One running build step: the agent starts it, may interrupt it, and waits for its status.
 */
public interface BuildProcess {

    void start();

    void interrupt();

    boolean isFinished();

    boolean isInterrupted();

    BuildFinishedStatus waitFor() throws RunBuildException;
}
