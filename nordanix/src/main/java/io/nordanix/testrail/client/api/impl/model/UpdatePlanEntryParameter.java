/*
 * Immutable holder of a plan's int id and a String entry id; with no equals or hashCode, instances
 * compare by identity.
 */
package io.nordanix.testrail.client.api.impl.model;

public class UpdatePlanEntryParameter {
    private final int planId;
    private final String entryId;

    public UpdatePlanEntryParameter(final int planId, final String entryId) {
        this.planId = planId;
        this.entryId = entryId;
    }

    public int getPlanId() {
        return planId;
    }

    public String getEntryId() {
        return entryId;
    }
}
