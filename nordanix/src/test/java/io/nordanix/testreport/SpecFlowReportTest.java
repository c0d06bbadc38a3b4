/*
 * Reads an NUnit report in the SpecFlow flavour, where scenario steps come from each test's
 * output. The failing scenario must yield three steps in order: one passed, one failed with its
 * error as the actual result, and one that never ran.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpecFlowReportTest {

    @Test
    void readsScenarioStepsFromOutput() throws Exception {
        Section feature = ReaderFixture.section(ReaderFixture.read(ReportFormat.NUNIT_SPECFLOW, "Root", "specflow.xml").getSuites().get(0).getSections(), "Calculator");
        CaseWithResult<?> scenario = (CaseWithResult<?>) ReaderFixture.caseNamed(feature, "Add two numbers");
        assertEquals(Status.FAILED, scenario.getStatus());
        List<? extends StepWithResult> steps = scenario.getSteps();
        assertEquals(3, steps.size());
        assertEquals("Given I have entered 50", steps.get(0).getContent());
        assertEquals(Status.PASSED, steps.get(0).getStatus());
        // A passed step carries no actual result.
        assertNull(steps.get(0).getActual());
        assertEquals(Status.FAILED, steps.get(1).getStatus());
        assertEquals("expected 120", steps.get(1).getActual());
        // Steps after the failing one stay in the list as UNTESTED rather than being dropped.
        assertEquals(Status.UNTESTED, steps.get(2).getStatus());
    }
}
