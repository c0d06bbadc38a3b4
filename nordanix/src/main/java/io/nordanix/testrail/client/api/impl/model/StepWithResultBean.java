/*
 * Step with its result: status, actual outcome and attachments. Of the fields declared here, Gson
 * writes only statusId and actual, because the status enum and the attachments are transient. The
 * only link between the enum and statusId is setStatus.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;

import java.util.ArrayList;
import java.util.List;

public class StepWithResultBean extends StepBean implements StepWithResult {

    /**
     * Transient, so Gson skips it; the JSON carries the number in statusId instead. After Gson
     * reads a step, this stays null even when statusId is set.
     */
    private transient Status status;

    @SerializedName("status_id")
    private Integer statusId;

    @SerializedName("actual")
    private String actual;

    /**
     * Transient, so attachments never appear in the serialized step.
     */
    private transient List<Attachment> attachments = new ArrayList<>();

    /**
     * Not public, so instances can be made only from this package.
     */
    StepWithResultBean() {
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void setStatus(final Status status) {
        this.status = status;
        // Keeps statusId in step with the enum: FAILED stores 5, and null clears both fields.
        this.statusId = status == null ? null : status.getId();
    }

    @Override
    public String getActual() {
        return actual;
    }

    @Override
    public void setActual(final String actual) {
        this.actual = actual;
    }

    @Override
    public List<Attachment> getAttachments() {
        return attachments;
    }

    @Override
    public void setAttachments(final List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
