/*
 * Checks that the plugin version equals the projectVersion system property, and that a missing
 * properties file yields "unknown".
 */
package io.nordanix.teamcity.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProjectUtilsTest {

    @Test
    void readsVersionFromPom() {
        assertEquals(System.getProperty("projectVersion"), ProjectUtils.getPluginVersion());
        assertEquals("unknown", ProjectUtils.getPropertiesValue("missing.properties", "version"));
    }
}
