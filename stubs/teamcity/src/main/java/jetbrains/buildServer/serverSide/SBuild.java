// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.SBuild.
package jetbrains.buildServer.serverSide;

/**
 * A build on the server; the plugin reads none of its members.
 */
public interface SBuild {
}
