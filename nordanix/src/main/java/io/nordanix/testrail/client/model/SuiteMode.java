package io.nordanix.testrail.client.model;

/**
 * TestRail project suite modes, by the id TestRail gives them.
 */
public enum SuiteMode {
    SINGLE, SINGLE_WITH_BASELINES, MULTIPLE;

    public static SuiteMode byId(int id) {
        return values()[Math.max(0, Math.min(id, 3) - 1)];
    }
}
