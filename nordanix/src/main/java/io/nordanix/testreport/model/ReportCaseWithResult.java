/*
 * A mutable holder for one case read from a report and its result, filled through setters and read
 * through CaseWithResult. Until set, the id, template, type and priority are 0. The maps and step
 * list start empty rather than null. Status, comment, elapsed and assignee stay null until set.
 * Attachments have no setter: callers add to the list that getAttachments returns.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testrail.client.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A case read from a test report, with its result.
 */
public class ReportCaseWithResult implements CaseWithResult<StepWithResult> {

    /**
     * 0 until setId is called.
     */
    private int id;
    private String name;
    private int templateId;
    private int typeId;
    private int priorityId;
    /**
     * Both field maps start empty; their setters store the given map itself, not a copy.
     */
    private Map<String, Object> customFieldsValues = new HashMap<>();
    private Map<String, Object> customResultFields = new HashMap<>();
    private Status status;
    private String comment;
    /**
     * Elapsed is kept as text, in whatever form the caller sets it.
     */
    private String elapsed;
    private List<StepWithResult> steps = new ArrayList<>();
    private User assignedTo;
    /**
     * Final and never replaced; getAttachments returns this live list, so additions land here.
     */
    private final List<Attachment> attachments = new ArrayList<>();

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    @Override
    public int getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(int priorityId) {
        this.priorityId = priorityId;
    }

    @Override
    public Map<String, Object> getCustomFieldsValues() {
        return customFieldsValues;
    }

    /**
     * Stores the caller's map itself, so later changes to that map show here; a null argument
     * makes the getter return null.
     */
    public void setCustomFieldsValues(Map<String, Object> customFieldsValues) {
        this.customFieldsValues = customFieldsValues;
    }

    @Override
    public Map<String, Object> getCustomResultFields() {
        return customResultFields;
    }

    @Override
    public void setCustomResultFields(Map<String, Object> customResultFields) {
        this.customResultFields = customResultFields;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public String getElapsed() {
        return elapsed;
    }

    @Override
    public void setElapsed(String elapsed) {
        this.elapsed = elapsed;
    }

    @Override
    public List<StepWithResult> getSteps() {
        // Returns the live list, so changes through it alter this case's steps.
        return steps;
    }

    public void setSteps(List<StepWithResult> steps) {
        // The list is copied, so later changes to the caller's list do not reach this case; a null
        // argument fails here.
        this.steps = new ArrayList<>(steps);
    }

    @Override
    public User getAssignedTo() {
        return assignedTo;
    }

    /**
     * Null means no user is assigned.
     */
    public void setAssignedTo(User assignedTo) {
        this.assignedTo = assignedTo;
    }

    /** Files attached to the result as a whole, beside those of its steps. */
    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }
}
