// Stand-in for TeamCity's API type jetbrains.buildServer.agent.BuildProgressLogger.
package jetbrains.buildServer.agent;

/**
 * Writes to a build's log.
 */
public interface BuildProgressLogger {

    void message(String message);

    void warning(String message);

    void error(String message);

    void exception(Throwable throwable);
}
