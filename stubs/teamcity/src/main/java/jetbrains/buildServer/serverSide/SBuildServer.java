// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.SBuildServer.
package jetbrains.buildServer.serverSide;

/**
 * The running server.
 */
public interface SBuildServer {

    String getFullServerVersion();
}
