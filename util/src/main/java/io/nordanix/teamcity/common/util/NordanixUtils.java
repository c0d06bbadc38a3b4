package io.nordanix.teamcity.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Utils class to get access to common plugin functionalities
 */
public final class NordanixUtils {

    public static final String REGEX_NEWLINE = "\\R";
    private static final String COMMA_DELIMITER = ",";

    private NordanixUtils() {
        // don't allow to instantiate
    }

    /**
     * Creates {@link Map} containing name-value pairs
     * from a string based on the provided splitter.
     *
     * @param mapValues the string containing name-value pairs
     * @param splitter  the name-value pair splitter
     * @return the name-value pairs map
     */
    public static Map<String, Object> createStringValueMap(String mapValues, String splitter) {
        // Returns null, not an empty map, for null or empty input.
        Map<String, Object> valueMap = null;
        if (!StringUtils.isEmpty(mapValues)) {
            // Input is split into lines on any line break, and each line is split at the first
            // match of splitter, which is treated as a regex. With "=", the line "a = b=c" gives a
            // -> "b=c". A line without the splitter maps to null, and a repeated key keeps the
            // last line's value.
            valueMap = Arrays.stream(mapValues.split(REGEX_NEWLINE))
                    .map(str -> str.split(splitter, 2))
                    .collect(HashMap::new, (m, v) -> m.put(v[0].trim(), v.length > 1 ? v[1].trim() : null),
                            HashMap::putAll);
        }
        return valueMap;
    }

    /**
     * Creates {@link List} containing values split by new line in provided string
     *
     * @param value the string containing values separated by new line
     * @return the list of values
     */
    public static List<String> createList(String value) {
        List<String> valueList = null;
        if (null != value) {
            // Null input gives null. The list is fixed-size, and split drops trailing empty lines.
            valueList = Arrays.asList(value.split(REGEX_NEWLINE));
        }
        return valueList;
    }

    /**
     * Returns list containing {@link String} assignees
     *
     * @param smartTestFailureAssignment failure assignment string containing
     *                                   assignees separated by comma divider
     * @return the assignee list
     */
    public static List<String> getTestFailureAssignmentList(String smartTestFailureAssignment) {
        // Input "a, b" gives [a, b]. Null or empty input gives an immutable empty list.
        return StringUtils.isNotEmpty(smartTestFailureAssignment) ?
                Arrays.stream(smartTestFailureAssignment.split(COMMA_DELIMITER)).map(String::trim)
                        .collect(Collectors.toList()) : Collections.emptyList();
    }

    public static boolean isNullOrEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
