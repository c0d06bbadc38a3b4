/*
 * Round-trips a name-keyed server map through the JSON string form of ServerDtoConverter and
 * checks how it handles bad input. toString writes the map, and fromString reads it back using a
 * TypeReference that fixes the value type.
 */
package io.nordanix.teamcity.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServerDtoConverterTest {

    /**
     * The anonymous subclass keeps the generic Map<String, TestRailServerDto> type at runtime, so
     * Jackson builds typed values instead of plain maps.
     */
    private static final TypeReference<Map<String, TestRailServerDto>> TYPE =
            new TypeReference<Map<String, TestRailServerDto>>() {
            };

    @Test
    void roundTripsServerMap() {
        TestRailServerDto server = new TestRailServerDto();
        server.setName("main");
        server.setUrl("http://127.0.0.1:8080");
        server.setUserName("qa");
        server.setPassword("secret");

        String json = ServerDtoConverter.toString(Collections.singletonMap("main", server), "TestRail");
        TestRailServerDto read = ServerDtoConverter.fromString(json, "TestRail", TYPE).get("main");

        // All four fields, the password included, must survive the trip unchanged.
        assertEquals("main", read.getName());
        assertEquals("http://127.0.0.1:8080", read.getUrl());
        assertEquals("qa", read.getUserName());
        assertEquals("secret", read.getPassword());
        // A null map serialises to a string that reads back as an empty map rather than null.
        assertTrue(ServerDtoConverter.fromString(ServerDtoConverter.toString(null, "TestRail"), "TestRail", TYPE)
                .isEmpty());
    }

    @Test
    void rejectsBadJson() {
        // Malformed JSON must surface as IllegalArgumentException, not as a Jackson exception.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ServerDtoConverter.fromString("{not json", "TestRail", TYPE));
        // The message must mention "TestRail server map", so a failure says which map was
        // unreadable.
        assertTrue(e.getMessage().contains("TestRail server map"));
    }
}
