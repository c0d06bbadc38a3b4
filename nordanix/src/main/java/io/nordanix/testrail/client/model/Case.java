package io.nordanix.testrail.client.model;

import java.util.List;
import java.util.Map;

/**
 * A TestRail case: its id (0 when not known yet), title, template, type, priority and custom
 * field values keyed by system name.
 */
public interface Case<S extends Step> {

    int getId();

    void setId(int id);

    String getName();

    void setName(String name);

    int getTemplateId();

    int getTypeId();

    int getPriorityId();

    Map<String, Object> getCustomFieldsValues();

    List<S> getSteps();
}
