/*
 * Step extended with what happened when it ran: its status, actual outcome and attached files,
 * each of which can be set.
 */
package io.nordanix.testrail.client.model;

import java.util.List;

public interface StepWithResult extends Step {

    Status getStatus();

    void setStatus(Status status);

    String getActual();

    void setActual(String actual);

    List<Attachment> getAttachments();

    void setAttachments(List<Attachment> attachments);
}
