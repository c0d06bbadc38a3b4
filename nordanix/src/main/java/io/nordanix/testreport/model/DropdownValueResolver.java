package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.Map;

/**
 * Dropdown field values: the label of one of the field's items becomes its id.
 */
public class DropdownValueResolver extends AbstractChoiceResolver<Integer> {

    @Override
    protected Integer fromChoices(Map<String, Integer> choices, Object value, CustomField type, ErrorsCollector errors) {
        return findId(choices, value.toString(), type, errors);
    }
}
