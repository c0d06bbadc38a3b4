// Stand-in for TeamCity's API type jetbrains.buildServer.agent.BuildFinishedStatus.
package jetbrains.buildServer.agent;

/**
 * How a build step ended.
 */
public enum BuildFinishedStatus {
    FINISHED_SUCCESS,
    FINISHED_FAILED,
    INTERRUPTED
}
