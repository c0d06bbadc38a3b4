/*
 * Uses reflection to check that each public static String constant on MessagesUtils resolves to a
 * non-empty message, so a key added without a bundle entry fails.
 */
package io.nordanix.teamcity.common.util;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.jupiter.api.Test;

class MessagesUtilsTest {

    @Test
    void bundleHasEveryKey() throws IllegalAccessException {
        for (Field field : MessagesUtils.class.getFields()) {
            // field.get(null) only works on static fields, and the cast needs String-typed ones.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                // The field name is the failure message, which points at the missing key.
                assertFalse(MessagesUtils.getMessage((String) field.get(null)).isEmpty(), field.getName());
            }
        }
    }
}
