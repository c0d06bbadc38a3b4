package io.nordanix.testreport;

import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * NUnit XML written by SpecFlow: a section per feature, a case per scenario (both named by their
 * Description property), the scenario's steps from the trace SpecFlow writes to the test's output.
 */
public class SpecFlowReport extends NUnitReport {

    private static final Pattern STEP = Pattern.compile("(Given|When|Then|And|But) .*");

    public SpecFlowReport() {
        super(ReportFormat.NUNIT_SPECFLOW);
    }

    @Override
    protected String name(Element suiteOrCase) {
        return properties(suiteOrCase).stream().filter(p -> "Description".equals(p.getKey())).map(Map.Entry::getValue)
                .findFirst().orElse(super.name(suiteOrCase));
    }

    /**
     * The scenario's steps: each Given/When/Then/And/But line, with the result of the "-> done:" or
     * "-> error: message (0.1s)" line after it; untested when skipped, pending or undefined.
     */
    @Override
    protected List<StepWithResult> steps(Element testCase) {
        List<StepWithResult> steps = new ArrayList<>();
        String output = ReaderSupport.text(testCase, "output");
        for (String line : output == null ? new String[0] : output.split("\\R")) {
            line = line.trim();
            StepWithResult last = steps.isEmpty() ? null : steps.get(steps.size() - 1);
            if (STEP.matcher(line).matches()) {
                steps.add(ReaderSupport.step(line, Status.UNTESTED, null));
            } else if (last != null && line.startsWith("-> done:")) {
                last.setStatus(Status.PASSED);
            } else if (last != null && line.startsWith("-> error:")) {
                last.setStatus(Status.FAILED);
                last.setActual(line.substring(9).replaceFirst("\\s*\\(\\d+[.,]\\d+s\\)$", "").trim());
            }
        }
        return steps;
    }
}
