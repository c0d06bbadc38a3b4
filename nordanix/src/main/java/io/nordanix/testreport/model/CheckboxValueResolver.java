/*
 * Turns a checkbox value into a Boolean, recording an error and returning null when the text is
 * not a known true or false word.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import org.apache.commons.lang3.BooleanUtils;

/**
 * Checkbox field values: true or false (also yes/no, on/off, 1/0).
 */
public final class CheckboxValueResolver implements ValueResolver<Boolean> {

    public static final CheckboxValueResolver THE_INSTANCE = new CheckboxValueResolver();

    private CheckboxValueResolver() {
    }

    @Override
    public Boolean resolve(Object value, CustomField type, ErrorsCollector errors) {
        // Null and Boolean values are passed through unchanged, with no error.
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        // "1" and "0" are checked first; other text goes to BooleanUtils, so "yes" gives TRUE and
        // "maybe" gives null, which records an error.
        Boolean result = "1".equals(text) ? Boolean.TRUE : "0".equals(text) ? Boolean.FALSE : BooleanUtils.toBooleanObject(text);
        if (result == null) {
            errors.add("Value '%s' of checkbox field '%s' is not true or false", text, type.getLabel());
        }
        return result;
    }
}
