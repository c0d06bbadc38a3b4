package io.nordanix.testreport.model.nordanix;

import com.google.gson.annotations.SerializedName;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@XmlAccessorType(XmlAccessType.FIELD)
public class Nordanix {
    @SerializedName("title")
    @XmlElement(name = "title")
    private String title;
    @SerializedName("case_type")
    @XmlElement(name = "case_type")
    private String caseType;
    @SerializedName("case_priority")
    @XmlElement(name = "case_priority")
    private String casePriority;
    @SerializedName("testrail_ids")
    @XmlElement(name = "testrail_id")
    private List<Integer> testRailIds = new ArrayList<>();
    @SerializedName("jira_ids")
    @XmlElement(name = "jira_id")
    private List<String> jiraIds = new ArrayList<>();

    @XmlElement(name = "attachment")
    private List<Attachment> attachments = new ArrayList<>();

    @SerializedName("case_fields")
    @XmlElement(name = "field")
    @XmlElementWrapper(name = "case_fields")
    private List<Field> caseFields = new ArrayList<>();
    @SerializedName("result_fields")
    @XmlElement(name = "field")
    @XmlElementWrapper(name = "result_fields")
    private List<Field> resultFields = new ArrayList<>();

    @SerializedName("smart_failure_assignment")
    @XmlElement(name = "user")
    @XmlElementWrapper(name = "smart_failure_assignment")
    private List<String> smartFailureAssignmentUserIds = new ArrayList<>();

    
    public Nordanix() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaseType() {
        return caseType;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public String getCasePriority() {
        return casePriority;
    }

    public void setCasePriority(String casePriority) {
        this.casePriority = casePriority;
    }

    public List<Integer> getTestRailIds() {
        return testRailIds;
    }

    public void setTestRailIds(List<Integer> testRailIds) {
        this.testRailIds = testRailIds;
    }

    public List<Field> getCaseFields() {
        return caseFields;
    }

    public void setCaseFields(List<Field> caseFields) {
        this.caseFields = caseFields;
    }

    public List<Field> getResultFields() {
        return resultFields;
    }

    public void setResultFields(List<Field> resultFields) {
        this.resultFields = resultFields;
    }

    public List<String> getJiraIds() {
        return jiraIds;
    }

    public void setJiraIds(List<String> jiraIds) {
        this.jiraIds = jiraIds;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public List<String> getSmartFailureAssignmentUserIds() {
        return smartFailureAssignmentUserIds;
    }

    public void setSmartFailureAssignmentUserIds(List<String> smartFailureAssignmentUserIds) {
        this.smartFailureAssignmentUserIds = smartFailureAssignmentUserIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Nordanix nordanix = (Nordanix) o;
        return Objects.equals(title, nordanix.title) &&
                Objects.equals(caseType, nordanix.caseType) &&
                Objects.equals(casePriority, nordanix.casePriority) &&
                Objects.equals(testRailIds, nordanix.testRailIds) &&
                Objects.equals(jiraIds, nordanix.jiraIds) &&
                Objects.equals(attachments, nordanix.attachments) &&
                Objects.equals(caseFields, nordanix.caseFields) &&
                Objects.equals(resultFields, nordanix.resultFields) &&
                Objects.equals(smartFailureAssignmentUserIds, nordanix.smartFailureAssignmentUserIds);
    }

    @Override
    public int hashCode() {
        int result = 31 * (title != null ? title.hashCode() : 0) + (caseType != null ? caseType.hashCode() : 0);
        result = 31 * result + (casePriority != null ? casePriority.hashCode() : 0);
        result = 31 * result + (testRailIds != null ? testRailIds.hashCode() : 0);
        result = 31 * result + (jiraIds != null ? jiraIds.hashCode() : 0);
        result = 31 * result + (attachments != null ? attachments.hashCode() : 0);
        result = 31 * result + (caseFields != null ? caseFields.hashCode() : 0);
        result = 31 * result + (resultFields != null ? resultFields.hashCode() : 0);
        result = 31 * result + (smartFailureAssignmentUserIds != null ? smartFailureAssignmentUserIds.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(LABELS[1]).append(title).append('\'');
        sb.append(LABELS[8]).append(caseType).append('\'');
        sb.append(LABELS[6]).append(casePriority).append('\'');
        sb.append(LABELS[4]).append(testRailIds);
        sb.append(LABELS[7]).append(jiraIds);
        sb.append(LABELS[5]).append(attachments);
        sb.append(LABELS[2]).append(caseFields);
        sb.append(LABELS[3]).append(resultFields);
        sb.append(LABELS[0]).append(smartFailureAssignmentUserIds);
        sb.append('}');
        return sb.toString();
    }

    private static final String[] LABELS;

    static {
        // Decode the label strings from two packed parts (chunked XOR with a 7-value key).
        String[] decoded = new String[9];
        int count = 0;
        String packed = "\u0041\u0010\u001e\u0023\u0076\u002c\u002d\u002b\u0051\u0004\"\u0062\u002c\u003c\u002c\u0043\u001e\u0027\u0070\u0030\u0034\u0008\u005e\u0019\u001b\u0064\u003b\u002b\u0024\u0054\u001e\u0073\u0010\u0023\u005f\u001f\u002a\u0076\u0030\u0030\u0015\u004b\u0019\u0027\u0063\u0032\u003c\u0050\u0017\r\u0041\u0010\u000e\u002f\u0064\u003b\u001f\u0004\u0055\u0001\u002a\u0064\u0063\u000f\u0041\u0010\u001f\u002b\u0064\u002b\u0035\u0019\u0076\u0004\u002b\u007b\u003a\u002a\u0050\u000e\u0041\u0010\u0019\u002b\u0064\u002a\u000b\u000c\u0059\u0001\u0007\u0073\u002d\u0064\u000e\u0041\u0010\u000c\u003a\u0063\u003f\u003a\u0005\u005d\u0008\u0020\u0063\u002d\u0064\u0010\u0041\u0010\u000e\u002f\u0064\u003b\u0009\u001f\u0059\u0002\u003c\u007e\u002a\u0020\u0050\u0017";
        int packedLength = packed.length();
        char chunkLength = 32;
        int offset = -1;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 109;
                        break;
                    case 1:
                        key = 48;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 78;
                        break;
                    case 4:
                        key = 23;
                        break;
                    case 5:
                        key = 94;
                        break;
                    default:
                        key = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "\u0041\u0010\u0007\u0027\u0065\u003f\u0010\u0009\u0043\u0050\u000c\u0041\u0010\u000e\u002f\u0064\u003b\r\u0014\u0040\u0008\u0073\u0030";
            packedLength = packed.length();
            chunkLength = 10;
            offset = -1;
        }
        LABELS = decoded;
    }
}
