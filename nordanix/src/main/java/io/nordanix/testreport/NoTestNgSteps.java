/*
 * Supplies the TESTNG format and, for any test method and status, a new empty list of steps.
 */
package io.nordanix.testreport;

import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** TestNG test methods without steps. */
public class NoTestNgSteps implements TestNgSteps {

    @Override
    public ReportFormat format() {
        return ReportFormat.TESTNG;
    }

    @Override
    public List<StepWithResult> steps(Element method, Status status) {
        return new ArrayList<>();
    }
}
