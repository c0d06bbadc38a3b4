// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.PropertiesProcessor.
package jetbrains.buildServer.serverSide;

import java.util.Collection;
import java.util.Map;

/**
 * Validates the settings of a build step before they are saved.
 */
public interface PropertiesProcessor {

    Collection<InvalidProperty> process(Map<String, String> properties);
}
