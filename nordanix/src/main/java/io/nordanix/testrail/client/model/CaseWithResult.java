package io.nordanix.testrail.client.model;

import java.util.List;
import java.util.Map;

/**
 * A case together with the result a test report gives it.
 */
public interface CaseWithResult<S extends StepWithResult> extends Case<S> {

    Status getStatus();

    String getComment();

    void setComment(String comment);

    String getElapsed();

    void setElapsed(String elapsed);

    User getAssignedTo();

    Map<String, Object> getCustomResultFields();

    void setCustomResultFields(Map<String, Object> customResultFields);

    List<Attachment> getAttachments();
}
