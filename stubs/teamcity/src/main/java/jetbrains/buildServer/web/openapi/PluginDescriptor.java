// Stand-in for TeamCity's API type jetbrains.buildServer.web.openapi.PluginDescriptor.
package jetbrains.buildServer.web.openapi;

/**
 * A loaded plugin, as its web resources see it.
 */
public class PluginDescriptor {

    private final String pluginName;

    public PluginDescriptor(String pluginName) {
        this.pluginName = pluginName;
    }

    /**
     * @return the URL path of one of the plugin's web resources, e.g. "/plugins/name/page.jsp"
     */
    public String getPluginResourcesPath(String relativePath) {
        return "/plugins/" + pluginName + "/" + relativePath;
    }
}
