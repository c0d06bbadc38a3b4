package io.nordanix.testrail.client.api.impl.model;

import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Result;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testrail.client.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultModel extends BaseEntity implements Result {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResultModel.class);

    private final CaseWithResult<?> caseModel;
    private final Status status;
    private final String comment;
    private int assignedToId;

    private List<Attachment> allAttachments;

    /**
     * Encoded message texts, decoded once when the class is loaded.
     */
    private static final String[] STRINGS;

    static {
        final String[] strings = new String[2];
        int count = 0;
        final String packed = "\u004f\u0025\u0019\u002a\u0024\u007d\u0016\u0020\u0042\u002b\u001e\u006f\u0076\u002f\u0003\u007c\u006d\u004d\u006c\u0037\u0061\u0014\u0064\u002e\u0041\u002a\u0037\u007b\u000b\u0068\u002d\u0003\u006f\u0032\u0028\u000c\u006e\u006a\u0016\u0077";
        int chunkLength = 7;
        int index = 0;
        while (true) {
            final char[] chars = packed.substring(index, index + chunkLength).toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            strings[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= packed.length()) {
                break;
            }
            // each following chunk is prefixed by its length
            chunkLength = packed.charAt(index);
            index++;
        }
        STRINGS = strings;
    }

    public ResultModel(final CaseWithResult<?> caseModel) {
        this.caseModel = caseModel;
        final Status caseStatus = caseModel.getStatus();
        if (Status.UNTESTED == caseStatus) {
            status = null;
            comment = StringUtils.isNotEmpty(caseModel.getComment())
                    ? caseModel.getComment()
                    : STRINGS[0];
            return;
        }
        status = caseStatus;
        comment = StringUtils.isNotEmpty(caseModel.getComment())
                ? caseModel.getComment()
                : null;
        if (Status.FAILED == status) {
            User assignedTo = caseModel.getAssignedTo();
            if (null != assignedTo) {
                LOGGER.info(STRINGS[1], caseModel.getName(), assignedTo.getName());
                assignedToId = assignedTo.getId();
            }
        }
    }

    @Override
    public int getCaseId() {
        return caseModel.getId();
    }

    @Override
    public void setCaseId(final int caseId) {
        // re-set is not supported
    }

    @Override
    public String getElapsed() {
        return caseModel.getElapsed();
    }

    @Override
    public void setElapsed(final String elapsed) {
        // re-set is not supported
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void setStatus(final Status status) {
        // is set in constructor, re-set is not supported
    }

    @Override
    public List<? extends StepWithResult> getStepsResults() {
        return caseModel.getSteps();
    }

    @Override
    public void setStepsResults(final List<? extends StepWithResult> stepsResults) {
        // re-set is not supported
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public void setComment(final String comment) {
        // is set in constructor, re-set is not supported
    }

    @Override
    public int getAssignedToId() {
        return assignedToId;
    }

    @Override
    public void setAssignedToId(final int assignedToId) {
        // is set in constructor, re-set is not supported
    }

    @Override
    public Map<String, Object> getCustomFields() {
        return caseModel.getCustomResultFields();
    }

    @Override
    public void setCustomFields(final Map<String, Object> customFields) {
        caseModel.setCustomResultFields(customFields);
    }

    public List<Attachment> getAttachments() {
        if (allAttachments == null) {
            allAttachments = new ArrayList<>();
            for (StepWithResult step : getCaseModel().getSteps()) {
                List<Attachment> attachments = step.getAttachments();
                if (attachments != null) {
                    allAttachments.addAll(attachments);
                }
            }
        }
        return allAttachments;
    }

    protected CaseWithResult<? extends StepWithResult> getCaseModel() {
        return caseModel;
    }

}
