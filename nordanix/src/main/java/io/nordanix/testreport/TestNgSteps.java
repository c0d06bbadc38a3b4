package io.nordanix.testreport;

import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.List;

import org.w3c.dom.Element;

/** How the TestNG reader turns a test method of testng-results.xml into steps. */
public interface TestNgSteps {

    /** The report format the reader reads with these steps. */
    ReportFormat format();

    /** The steps of a test method that ended with the given status. */
    List<StepWithResult> steps(Element method, Status status);
}
