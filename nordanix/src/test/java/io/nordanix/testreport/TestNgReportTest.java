/*
 * Reads the same TestNG report twice, once as TESTNG and once as TESTNG_STEPS, and checks the
 * class section under Unit. Plain reading gives three cases without steps, while the steps format
 * turns the reporter lines of a test into steps. The helper keeps both tests on one section path.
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

class TestNgReportTest {

    /**
     * Searching inside Unit first limits the class lookup to that subtree, even if a section of
     * the same name exists elsewhere.
     */
    private static Section classSection(ReportFormat format) throws Exception {
        List<Section> sections = ReaderFixture.read(format, "Root", "testng.xml").getSuites().get(0).getSections();
        return ReaderFixture.section(ReaderFixture.section(sections, "Unit").getSections(), "demo.CalcTest");
    }

    @Test
    void readsMethodsWithoutConfigurationOnes() throws Exception {
        Section section = classSection(ReportFormat.TESTNG);
        assertEquals(3, section.getCases().size());
        CaseWithResult<?> add = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Adds");
        assertEquals(Status.PASSED, add.getStatus());
        assertEquals("2s", add.getElapsed());
        // Plain TESTNG reading gives this case no steps.
        assertEquals(0, add.getSteps().size());
        CaseWithResult<?> div = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "div(0)");
        assertEquals(Status.FAILED, div.getStatus());
        assertEquals("by zero\nat div", div.getComment());
        CaseWithResult<?> sub = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "sub");
        // The sub case is UNTESTED and carries no elapsed time.
        assertEquals(Status.UNTESTED, sub.getStatus());
        assertNull(sub.getElapsed());
    }

    @Test
    void readsReporterLinesAsSteps() throws Exception {
        // With TESTNG_STEPS, div(0) gets one step per reporter line, in order.
        List<? extends StepWithResult> steps = ((CaseWithResult<?>) ReaderFixture.caseNamed(classSection(ReportFormat.TESTNG_STEPS), "div(0)")).getSteps();
        assertEquals("open", steps.get(0).getContent());
        assertEquals(Status.PASSED, steps.get(0).getStatus());
        assertEquals("divide", steps.get(1).getContent());
        // The last step reached takes the failure: FAILED status, with the message and trace as
        // its actual result, the same text plain reading puts in the comment.
        assertEquals(Status.FAILED, steps.get(1).getStatus());
        assertEquals("by zero\nat div", steps.get(1).getActual());
    }
}
