// Stand-in for TeamCity's API type jetbrains.buildServer.web.openapi.WebControllerManager.
package jetbrains.buildServer.web.openapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.servlet.mvc.Controller;

/**
 * Maps request paths to the controllers plugins register for them.
 */
public class WebControllerManager {

    private final Map<String, Controller> controllers = new ConcurrentHashMap<>();

    public void registerController(String path, Controller controller) {
        controllers.put(path, controller);
    }

    /**
     * @return the controller registered for the path, or null when there is none
     */
    public Controller getController(String path) {
        return controllers.get(path);
    }
}
