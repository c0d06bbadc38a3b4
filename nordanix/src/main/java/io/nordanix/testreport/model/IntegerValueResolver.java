/*
 * Turns an integer field value into an Integer, recording an error and returning null when the
 * text is not a whole number.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Integer field values.
 */
public final class IntegerValueResolver implements ValueResolver<Integer> {

    public static final IntegerValueResolver THE_INSTANCE = new IntegerValueResolver();

    private IntegerValueResolver() {
    }

    @Override
    public Integer resolve(Object value, CustomField type, ErrorsCollector errors) {
        // Null and Integer values are passed through unchanged, with no error.
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        String text = value.toString().trim();
        // "12" passes, "1.5" fails the dot check and "abc" fails isCreatable; both failures give
        // null.
        if (!NumberUtils.isCreatable(text) || text.contains(".")) {
            errors.add("Value '%s' of integer field '%s' is not a whole number", text, type.getLabel());
            return null;
        }
        return NumberUtils.createInteger(text);
    }
}
