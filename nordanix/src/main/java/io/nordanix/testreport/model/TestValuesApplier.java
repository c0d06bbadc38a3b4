/*
 * Builds a per-test CaseDefaults from the upload's defaults, overriding case type, priority,
 * custom case and result fields and failure assignees with the values a NordanixValuesGetter
 * gives, each looked up by name in the TestRailProject. A failed lookup adds a message to the
 * ErrorsCollector instead of throwing, so one pass reports every unknown name and the value keeps
 * its default. putDefaults sends the upload-level field maps through the same lookup and
 * DefaultValueResolver.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.TestRailProject;
import io.nordanix.testrail.client.CustomField;
import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.model.User;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.nordanix.NordanixValuesGetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;

/**
 * Applies a test's own case type, priority, case and result fields and failure assignment over
 * the upload's defaults.
 */
public class TestValuesApplier {

    private final DefaultValueResolver valueResolver = new DefaultValueResolver();

    public CaseDefaults apply(CaseDefaults defaults, NordanixValuesGetter values, TestRailClient client, ErrorsCollector errors) {
        // Setters below are called on this new object, not on defaults.
        CaseDefaults resolved = new CaseDefaults(defaults);
        TestRailProject project = defaults.getProject();
        // A blank value keeps the default case type; a name the project does not know is reported
        // and also keeps the default.
        if (StringUtils.isNotBlank(values.getCaseType())) {
            project.findCaseType(values.getCaseType()).ifPresentOrElse(resolved::setCaseType,
                    () -> errors.add("Case type '%s' is not found in TestRail", values.getCaseType()));
        }
        if (StringUtils.isNotBlank(values.getCasePriority())) {
            project.findPriority(values.getCasePriority()).ifPresentOrElse(resolved::setPriority,
                    () -> errors.add("Case priority '%s' is not found in TestRail", values.getCasePriority()));
        }
        putFields(values.getCaseFields(), project::findCaseField, resolved.getCaseFields(), "Case field", errors);
        putFields(values.getResultFields(), project::findResultField, resolved.getResultFields(), "Result field", errors);
        // An empty list keeps the default assignees; otherwise unknown users are reported and
        // skipped, so for [a, ghost] where only a exists the assignees become [a], and if none
        // resolve they become a FailureAssignees over an empty list.
        if (!values.getSmartFailureAssignment().isEmpty()) {
            List<User> users = new ArrayList<>();
            for (String user : values.getSmartFailureAssignment()) {
                project.findUser(user).ifPresentOrElse(users::add,
                        () -> errors.add("User '%s' of smart failure assignment is not found in TestRail", user));
            }
            resolved.setAssignees(new FailureAssignees(users));
        }
        return resolved;
    }

    /**
     * Each value is stored under the found field's system name, not the name as given; names the
     * lookup cannot find are reported with kind as the label and left out of target.
     */
    private void putFields(Map<String, ?> fields, Function<String, Optional<CustomField>> lookup, Map<String, Object> target,
                           String kind, ErrorsCollector errors) {
        fields.forEach((name, value) -> lookup.apply(name).ifPresentOrElse(
                field -> target.put(field.getSystemName(), valueResolver.resolve(value, field, errors)),
                () -> errors.add("%s '%s' is not found in TestRail", kind, name)));
    }

    /** Resolves the upload's own case and result fields, by name, into the given maps. */
    public void putDefaults(Map<String, Object> caseFields, Map<String, Object> resultFields, TestRailProject project,
                            Map<String, Object> givenCaseFields, Map<String, Object> givenResultFields,
                            ErrorsCollector errors) {
        putFields(givenCaseFields, project::findCaseField, caseFields, "Case field", errors);
        putFields(givenResultFields, project::findResultField, resultFields, "Result field", errors);
    }
}
