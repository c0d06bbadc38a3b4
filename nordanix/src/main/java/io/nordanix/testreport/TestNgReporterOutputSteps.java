package io.nordanix.testreport;

import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * TestNG test methods whose Reporter.log lines (reporter-output) are their steps: passed, but for
 * the last one, which takes the method's status.
 */
public class TestNgReporterOutputSteps implements TestNgSteps {

    @Override
    public ReportFormat format() {
        return ReportFormat.TESTNG_STEPS;
    }

    @Override
    public List<StepWithResult> steps(Element method, Status status) {
        List<StepWithResult> steps = new ArrayList<>();
        Element output = ReaderSupport.child(method, "reporter-output");
        if (output != null) {
            for (Element line : ReaderSupport.children(output, "line")) {
                steps.add(ReaderSupport.step(line.getTextContent().trim(), Status.PASSED, null));
            }
        }
        if (!steps.isEmpty()) {
            steps.get(steps.size() - 1).setStatus(status);
        }
        return steps;
    }
}
