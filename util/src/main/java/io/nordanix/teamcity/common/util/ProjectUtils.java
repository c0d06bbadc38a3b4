package io.nordanix.teamcity.common.util;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * Project utils class to access general data of project.
 */
public final class ProjectUtils {
    private static final String UNKNOWN = "unknown";

    private ProjectUtils() {
        // don't allow to instantiate
    }

    /**
     * collect a plugin version from properties
     *
     * @return plugin version
     */
    public static String getPluginVersion() {
        return getPropertiesValue("nordanix.properties", "version");
    }

    static String getPropertiesValue(String filename, String key) {
        try (InputStream stream = ProjectUtils.class.getClassLoader().getResourceAsStream(filename)) {
            Properties properties = new Properties();
            // If the resource is absent, the stream is null and load throws. The catch turns that,
            // and any read error, into "unknown", so callers always get a non-empty string.
            properties.load(stream);
            String pluginVersion = properties.getProperty(key);
            // An empty value is treated like a missing one.
            if (!StringUtils.isEmpty(pluginVersion)) {
                return pluginVersion;
            } else {
                return UNKNOWN;
            }
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
