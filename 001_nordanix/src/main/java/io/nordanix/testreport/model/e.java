package io.nordanix.testreport.model;

import io.nordanix.testrail.client.r;
import io.nordanix.testrail.client.utils.ErrorsCollector;

/**
 * Values of the other field types, sent as given.
 */
public final class e implements ValueResolver<Object> {

    public static final e THE_INSTANCE = new e();

    private e() {
    }

    @Override
    public Object resolve(Object value, r type, ErrorsCollector errors) {
        return value;
    }
}
