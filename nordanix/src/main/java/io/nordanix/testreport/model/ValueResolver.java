/*
 * Converts a raw value for one custom field into its typed form, recording problems in the errors
 * collector.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

public interface ValueResolver<T> {

    T resolve(Object value, CustomField type, ErrorsCollector errors);

}
