package io.nordanix.testreport.model;

/**
 * The test report formats the engine reads.
 */
public enum ReportFormat {
    JUNIT, TESTNG, TESTNG_STEPS, NUNIT, NUNIT_SPECFLOW, TRX, XUNIT, CUCUMBER, ROBOT, ALLURE, PYTEST_NORDANIX, PLAYWRIGHT
}
