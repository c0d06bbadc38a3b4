package io.nordanix.testrail.client.api.impl.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A case as TestRail holds it: id, title, section and every custom field value by system name.
 */
public class CaseBean extends BaseEntity {

    private int sectionId;

    private final Map<String, Object> customFields = new HashMap<>();

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(final int sectionId) {
        this.sectionId = sectionId;
    }

    public Map<String, Object> getCustomFields() {
        return customFields;
    }
}
