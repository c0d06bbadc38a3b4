package io.nordanix.testrail.client.model;

import java.util.List;

/**
 * A test report read as a TestRail project: its suites with their sections and cases.
 */
public interface Project {

    String getName();

    List<Suite> getSuites();
}
