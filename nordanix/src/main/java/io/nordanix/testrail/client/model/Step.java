/*
 * Test step: the action to perform and the outcome expected from it.
 */
package io.nordanix.testrail.client.model;

public interface Step {

    String getContent();

    void setContent(String content);

    String getExpected();

    void setExpected(String expected);
}
