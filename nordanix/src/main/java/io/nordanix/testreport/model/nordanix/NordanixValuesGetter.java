/*
 * Combines the Nordanix values of a test method and of its class. Single values and lists come
 * from the method unless the method's is null, blank or empty, in which case the class's is used;
 * case and result field maps take both levels, with the method winning per name. The list getters
 * return an empty list when neither level gives one.
 */
package io.nordanix.testreport.model.nordanix;

import io.nordanix.testreport.model.ReportFormat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * A test's Nordanix values: those given on the test method over those given on its class.
 */
public class NordanixValuesGetter {

    private final Nordanix method;
    private final Nordanix type;

    public NordanixValuesGetter(ReportFormat format, Nordanix method, Nordanix type) {
        this.method = method;
        this.type = type;
    }

    /**
     * Example: method title "  " and class title "Login" give "Login"; with no class the method's
     * blank value is returned as it is.
     */
    private <T> T value(Function<Nordanix, T> getter) {
        T value = method == null ? null : getter.apply(method);
        boolean empty = value == null || value instanceof String && StringUtils.isBlank((String) value)
                || value instanceof List && ((List<?>) value).isEmpty();
        return empty && type != null ? getter.apply(type) : value;
    }

    private Map<String, String> fields(Function<Nordanix, List<Field>> getter) {
        Map<String, String> fields = new LinkedHashMap<>();
        // Class fields are put first and method fields second, so a name present at both levels
        // takes the method's value but keeps the class's position in the map.
        for (Nordanix level : new Nordanix[] {type, method}) {
            if (level != null && getter.apply(level) != null) {
                getter.apply(level).forEach(field -> fields.put(field.getName(), field.getValue()));
            }
        }
        return fields;
    }

    public List<Integer> getTestRailIds() {
        List<Integer> ids = value(Nordanix::getTestRailIds);
        return ids == null ? Collections.emptyList() : ids;
    }

    public String getTitle() {
        return value(Nordanix::getTitle);
    }

    public String getCaseType() {
        return value(Nordanix::getCaseType);
    }

    public String getCasePriority() {
        return value(Nordanix::getCasePriority);
    }

    public Map<String, String> getCaseFields() {
        return fields(Nordanix::getCaseFields);
    }

    public Map<String, String> getResultFields() {
        return fields(Nordanix::getResultFields);
    }

    public List<String> getSmartFailureAssignment() {
        List<String> users = value(Nordanix::getSmartFailureAssignmentUserIds);
        return users == null ? Collections.emptyList() : users;
    }

    public List<Attachment> getAttachments() {
        List<Attachment> attachments = value(Nordanix::getAttachments);
        return attachments == null ? Collections.emptyList() : attachments;
    }
}
