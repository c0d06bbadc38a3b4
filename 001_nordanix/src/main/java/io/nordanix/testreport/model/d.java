package io.nordanix.testreport.model;

import io.nordanix.testrail.client.r;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Integer field values.
 */
public final class d implements ValueResolver<Integer> {

    public static final d THE_INSTANCE = new d();

    private d() {
    }

    @Override
    public Integer resolve(Object value, r type, ErrorsCollector errors) {
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        String text = value.toString().trim();
        if (!NumberUtils.isCreatable(text) || text.contains(".")) {
            errors.add("Value '%s' of integer field '%s' is not a whole number", text, type.getLabel());
            return null;
        }
        return NumberUtils.createInteger(text);
    }
}
