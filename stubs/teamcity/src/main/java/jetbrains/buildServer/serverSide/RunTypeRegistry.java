// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.RunTypeRegistry.
package jetbrains.buildServer.serverSide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's run types, keyed by their type identifier. A later registration of the same type
 * replaces the earlier one.
 */
public class RunTypeRegistry {

    private final Map<String, RunType> runTypes = new ConcurrentHashMap<>();

    public void registerRunType(RunType runType) {
        runTypes.put(runType.getType(), runType);
    }

    /**
     * @return the run type registered for the identifier, or null when there is none
     */
    public RunType findRunType(String type) {
        return runTypes.get(type);
    }
}
