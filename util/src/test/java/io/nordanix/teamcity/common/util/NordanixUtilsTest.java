/*
 * Pins the text-splitting helpers of NordanixUtils: key-value maps, line lists and comma-separated
 * assignee lists. It also pins how each treats null or empty input.
 */
package io.nordanix.teamcity.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NordanixUtilsTest {

    @Test
    void splitsEachLineAtTheFirstSplitter() {
        Map<String, Object> expected = new HashMap<>();
        // Only the first "=" splits the line, so "a = b=c" gives key "a" and value "b=c", with the
        // spaces around that splitter trimmed.
        expected.put("a", "b=c");
        // A line with no splitter becomes a key with a null value, and the "\r\n" break leaves no
        // stray carriage return on "flag".
        expected.put("flag", null);
        assertEquals(expected, NordanixUtils.createStringValueMap("a = b=c\r\nflag", "="));
        assertNull(NordanixUtils.createStringValueMap(null, "="));
        assertNull(NordanixUtils.createStringValueMap("", "="));
    }

    @Test
    void splitsListsOnLineBreaks() {
        // The trailing newline adds no empty last element.
        assertEquals(Arrays.asList("one", "two"), NordanixUtils.createList("one\ntwo\n"));
        assertNull(NordanixUtils.createList(null));
    }

    @Test
    void splitsAssigneesOnCommas() {
        List<String> assignees = NordanixUtils.getTestFailureAssignmentList("ann , bob");
        assertEquals(Arrays.asList("ann", "bob"), assignees);
        // Empty input yields an empty list here, not null as in the other two helpers.
        assertTrue(NordanixUtils.getTestFailureAssignmentList("").isEmpty());
    }
}
