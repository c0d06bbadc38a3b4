package io.nordanix.testreport.model;

import io.nordanix.testrail.client.r;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.Map;

/**
 * Dropdown field values: the label of one of the field's items becomes its id.
 */
public class H extends AbstractChoiceResolver<Integer> {

    @Override
    protected Integer fromChoices(Map<String, Integer> choices, Object value, r type, ErrorsCollector errors) {
        return findId(choices, value.toString(), type, errors);
    }
}
