package io.nordanix.testrail.client.model;

/**
 * TestRail result statuses with their TestRail ids.
 */
public enum Status {
    PASSED(1), BLOCKED(2), UNTESTED(3), RETEST(4), FAILED(5);

    private final int id;

    Status(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
