package io.nordanix.testreport.model;

import io.nordanix.testrail.client.utils.ErrorsCollector;

public interface ValueResolver<T> {

    T resolve(Object value, io.nordanix.testrail.client.r type, ErrorsCollector errors);

}
