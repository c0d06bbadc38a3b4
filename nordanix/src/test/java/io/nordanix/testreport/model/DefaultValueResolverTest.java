/*
 * Checks how DefaultValueResolver turns a text value into what a custom field of each type
 * expects. Conversion problems are added to the collector, and the value that failed resolves to
 * null.
 */
package io.nordanix.testreport.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.CustomFieldType;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultValueResolverTest {

    private final DefaultValueResolver resolver = new DefaultValueResolver();

    private static CustomField field(CustomFieldType type) {
        // Each option line reads "id, label", so the options here are 1 for First and 2 for Second
        // Choice.
        return new CustomField("custom_area", "area", "Area", type, "1, First\n2, Second Choice", Collections.emptyList());
    }

    @Test
    void choiceLabelsBecomeTheirIds() {
        ErrorsCollector errors = new ErrorsCollector();
        // Labels match after trimming and ignoring case, so " second choice" gives id 2.
        assertEquals(2, resolver.resolve(" second choice", field(CustomFieldType.DROPDOWN), errors));
        // A multi-select value is split on commas and each label is mapped, giving [1, 2] in input
        // order.
        assertEquals(List.of(1, 2), resolver.resolve("First, Second Choice", field(CustomFieldType.MULTI_SELECT), errors));
        assertTrue(errors.getErrors().isEmpty());
    }

    @Test
    void unknownLabelAndBadNumbersAreCollected() {
        ErrorsCollector errors = new ErrorsCollector();
        // Each bad value returns null and adds one error: an unknown label, a non-integer number
        // and an unknown boolean word make three.
        assertNull(resolver.resolve("Third", field(CustomFieldType.DROPDOWN), errors));
        assertNull(resolver.resolve("1.5", field(CustomFieldType.INTEGER), errors));
        assertNull(resolver.resolve("maybe", field(CustomFieldType.CHECKBOX), errors));
        assertEquals(3, errors.getErrors().size());
        // The first message names both the bad value and the field's label.
        assertTrue(errors.getErrors().get(0).contains("Third") && errors.getErrors().get(0).contains("Area"));
        // The same collector still accepts valid values: "yes" gives true, "7" gives 7, and a
        // string field keeps its text unchanged.
        assertEquals(Boolean.TRUE, resolver.resolve("yes", field(CustomFieldType.CHECKBOX), errors));
        assertEquals(7, resolver.resolve("7", field(CustomFieldType.INTEGER), errors));
        assertEquals("free text", resolver.resolve("free text", field(CustomFieldType.STRING), errors));
    }
}
