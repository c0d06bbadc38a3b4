/*
 * Test in a run, tied to its case through getCaseId; only its name can be changed.
 */
package io.nordanix.testrail.client.model;

public interface Test {

    int getId();

    String getName();

    void setName(String name);

    int getCaseId();
}
