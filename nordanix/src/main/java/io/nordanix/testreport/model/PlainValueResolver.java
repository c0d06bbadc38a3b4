/*
 * Passes any field value through unchanged, for field types that need no conversion.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

/**
 * Values of the other field types, sent as given.
 */
public final class PlainValueResolver implements ValueResolver<Object> {

    public static final PlainValueResolver THE_INSTANCE = new PlainValueResolver();

    private PlainValueResolver() {
    }

    @Override
    public Object resolve(Object value, CustomField type, ErrorsCollector errors) {
        // The errors collector is not used, so this resolver never reports a problem.
        return value;
    }
}
