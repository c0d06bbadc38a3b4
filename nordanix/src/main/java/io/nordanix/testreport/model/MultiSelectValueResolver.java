/*
 * Turns a multi-select value, given as a collection or as comma-separated text, into the list of
 * matching item ids.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.utils.ErrorsCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Multi-select field values: a list (or a comma-separated text) of item labels becomes their ids.
 */
public class MultiSelectValueResolver extends AbstractChoiceResolver<List<Integer>> {

    @Override
    protected List<Integer> fromChoices(Map<String, Integer> choices, Object value, CustomField type, ErrorsCollector errors) {
        // Text is split on commas without trimming here, so "a, b" gives the labels "a" and " b".
        Collection<?> labels = value instanceof Collection ? (Collection<?>) value : Arrays.asList(value.toString().split(","));
        List<Integer> ids = new ArrayList<>();
        for (Object label : labels) {
            Integer id = findId(choices, label.toString(), type, errors);
            // Labels for which findId gives null are left out, so the result can be shorter than
            // the input or empty.
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }
}
