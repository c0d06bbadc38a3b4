/*
 * Holds the settings a case and its result are written with: the project, case type, priority,
 * custom case and result field values, the case name to id map, failure assignees, the search
 * field and the full-names flag. The copy constructor makes a per-test instance. The
 * package-private setters replace the type, priority or assignees on that copy only. Each instance
 * gets its own copies of the two field maps, while the name to id map is shared by reference.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.TestRailProject;
import io.nordanix.testrail.client.api.impl.model.BaseEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The values a case and its result are written with: the upload's defaults, or a test's own
 * values over them.
 */
public class CaseDefaults {

    private final TestRailProject project;
    private BaseEntity caseType;
    private BaseEntity priority;
    private final Map<String, Object> caseFields;
    private final Map<String, Object> resultFields;
    private final Map<String, Integer> caseNameToId;
    private FailureAssignees assignees;
    private final String caseSearchField;
    private final boolean fullCaseNames;

    public CaseDefaults(TestRailProject project, BaseEntity caseType, BaseEntity priority, Map<String, Object> caseFields,
             Map<String, Object> resultFields, Map<String, Integer> caseNameToId, FailureAssignees assignees,
             String caseSearchField, boolean fullCaseNames) {
        this.project = project;
        this.caseType = caseType;
        this.priority = priority;
        // Both maps are copied, so puts on one instance's fields never reach another; a null map
        // fails here.
        this.caseFields = new HashMap<>(caseFields);
        this.resultFields = new HashMap<>(resultFields);
        // Not copied: every copy shares one map, so an entry added through any copy is seen by
        // all.
        this.caseNameToId = caseNameToId;
        // Shared until setAssignees replaces it, so copies keep one round-robin position across
        // tests.
        this.assignees = assignees;
        this.caseSearchField = caseSearchField;
        this.fullCaseNames = fullCaseNames;
    }

    /** A copy that a test's own values can change. */
    CaseDefaults(CaseDefaults other) {
        // Going through the main constructor copies the two field maps again for the new instance.
        this(other.project, other.caseType, other.priority, other.caseFields, other.resultFields, other.caseNameToId,
                other.assignees, other.caseSearchField, other.fullCaseNames);
    }

    public TestRailProject getProject() {
        return project;
    }

    /**
     * Empty when no case type was given or set.
     */
    public Optional<BaseEntity> getCaseType() {
        return Optional.ofNullable(caseType);
    }

    public Optional<BaseEntity> getPriority() {
        return Optional.ofNullable(priority);
    }

    /**
     * Returns this instance's own mutable map; writing to it changes only this instance's values.
     */
    public Map<String, Object> getCaseFields() {
        return caseFields;
    }

    public Map<String, Object> getResultFields() {
        return resultFields;
    }

    public Map<String, Integer> getCaseNameToId() {
        return caseNameToId;
    }

    public FailureAssignees getAssignees() {
        return assignees;
    }

    /** The custom case field that holds a case's name for searching, or null. */
    public String getCaseSearchField() {
        return caseSearchField;
    }

    public boolean isFullCaseNames() {
        return fullCaseNames;
    }

    /**
     * Package-private, so only code in this package changes a copy's type, priority or assignees.
     */
    void setCaseType(BaseEntity caseType) {
        this.caseType = caseType;
    }

    void setPriority(BaseEntity priority) {
        this.priority = priority;
    }

    void setAssignees(FailureAssignees assignees) {
        this.assignees = assignees;
    }
}
