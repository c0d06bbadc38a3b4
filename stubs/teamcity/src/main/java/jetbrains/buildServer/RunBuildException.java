// Stand-in for TeamCity's API type jetbrains.buildServer.RunBuildException.
package jetbrains.buildServer;

/**
 * Thrown when a build step cannot be run or waited for.
 */
public class RunBuildException extends Exception {

    public RunBuildException(Throwable cause) {
        super(cause);
    }
}
