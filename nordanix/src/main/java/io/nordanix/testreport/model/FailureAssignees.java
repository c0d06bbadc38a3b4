package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.User;

import java.util.List;

/**
 * Smart failure assignment: hands out the given users in turn, one for each failed case.
 */
public class FailureAssignees {

    private final List<? extends User> users;
    private int next;

    public FailureAssignees(List<? extends User> users) {
        this.users = users;
    }

    /** The next user to assign a failure to; null when there are none. */
    public synchronized User next() {
        if (users.isEmpty()) {
            return null;
        }
        return users.get(next++ % users.size());
    }
}
