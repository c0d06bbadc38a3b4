// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.ServerPaths.
package jetbrains.buildServer.serverSide;

/**
 * Where the server keeps its files.
 */
public class ServerPaths {

    private final String configDir;

    public ServerPaths(String configDir) {
        this.configDir = configDir;
    }

    public String getConfigDir() {
        return configDir;
    }
}
