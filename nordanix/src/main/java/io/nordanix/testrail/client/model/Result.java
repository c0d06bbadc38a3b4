/*
 * Interface for what is sent for one case of a run; its accessors pair the case id with the
 * outcome, the timing, the per-step results and the files.
 */
package io.nordanix.testrail.client.model;

import java.util.List;
import java.util.Map;

/**
 * A result as sent to TestRail for one case of a run.
 */
public interface Result {

    int getCaseId();

    void setCaseId(int caseId);

    String getElapsed();

    void setElapsed(String elapsed);

    Status getStatus();

    void setStatus(Status status);

    List<? extends StepWithResult> getStepsResults();

    /**
     * The wildcard lets a list of any StepWithResult subtype, such as StepWithResultBean, be set.
     */
    void setStepsResults(List<? extends StepWithResult> stepsResults);

    String getComment();

    void setComment(String comment);

    int getAssignedToId();

    void setAssignedToId(int assignedToId);

    Map<String, Object> getCustomFields();

    void setCustomFields(Map<String, Object> customFields);

    List<Attachment> getAttachments();
}
