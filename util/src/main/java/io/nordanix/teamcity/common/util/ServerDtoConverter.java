/*
 * Converts between a JSON object string and a map of string keys to typed values, using one shared
 * Jackson ObjectMapper and the given TypeReference to choose the value type. serverType only
 * labels error messages. The two directions are not symmetric for empty data: an empty map becomes
 * null, while null or empty text becomes an empty map.
 */
package io.nordanix.teamcity.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ServerDtoConverter {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static <T> Map<String, T> fromString(String value, String serverType, TypeReference<Map<String, T>> returnType) {
        if (StringUtils.isEmpty(value)) {
            return Collections.emptyMap();
        }
        try {
            return OBJECT_MAPPER.readValue(value.getBytes(StandardCharsets.UTF_8), returnType);
        } catch (IOException e) {
            // Jackson's checked read failures become unchecked, so callers see
            // IllegalArgumentException with the original cause kept.
            throw new IllegalArgumentException("Could not convert JSON string value into " + serverType
                    + " server map: " + e.getMessage(), e);
        }
    }

    public static <T> String toString(Map<String, T> values, String serverType) {
        if (NordanixUtils.isNullOrEmptyMap(values)) {
            return null;
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Could not convert " + serverType
                    + " server map into JSON string: " + e.getMessage(), e);
        }
    }
}
