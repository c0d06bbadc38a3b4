/*
 * Immutable key pairing a run id with a case id; equality and hash both use exactly these two
 * ints, so instances work as map keys or set members.
 */
package io.nordanix.testrail.client.api.impl.model;

public class ResultParameter {

    private final int runId;
    private final int caseId;

    public ResultParameter(final int runId, final int caseId) {
        this.runId = runId;
        this.caseId = caseId;
    }

    public int getRunId() {
        return runId;
    }

    public int getCaseId() {
        return caseId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds caseId first, then runId, with prime 31: caseId 2 and runId 5 give (31+2)*31+5 =
        // 1028, while swapping the values gives 1118.
        result = prime * result + caseId;
        result = prime * result + runId;
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ResultParameter)) {
            return false;
        }
        final ResultParameter other = (ResultParameter) obj;
        if (caseId != other.caseId) {
            return false;
        }
        return runId == other.runId;
    }

}
