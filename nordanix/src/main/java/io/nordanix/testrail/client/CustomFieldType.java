package io.nordanix.testrail.client;

/**
 * TestRail custom field types, by the type id TestRail gives them.
 */
public enum CustomFieldType {
    STRING, INTEGER, TEXT, URL, CHECKBOX, DROPDOWN, USER, DATE, MILESTONE, STEPS, STEP_RESULTS, MULTI_SELECT;

    public static CustomFieldType byTypeId(int typeId) {
        return typeId >= 1 && typeId <= values().length ? values()[typeId - 1] : STRING;
    }
}
