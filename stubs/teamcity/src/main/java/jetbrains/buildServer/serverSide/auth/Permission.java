// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.auth.Permission.
package jetbrains.buildServer.serverSide.auth;

/**
 * What a user may do on the server.
 */
public enum Permission {
    CHANGE_SERVER_SETTINGS
}
