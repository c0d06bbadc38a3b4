/*
 * Reads an xUnit report and checks that tests are grouped by class into the Demo.CalcTests
 * section, whatever collections they sit in. Exactly three cases are expected, each checked for
 * status plus elapsed time or comment.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportFormat;

import org.junit.jupiter.api.Test;

class XUnitReportTest {

    @Test
    void readsTestsByClassOverCollections() throws Exception {
        Section section = ReaderFixture.section(ReaderFixture.read(ReportFormat.XUNIT, "Root", "xunit.xml").getSuites().get(0).getSections(), "Demo.CalcTests");
        assertEquals(3, section.getCases().size());
        // The display name, including its argument, becomes the case name "Add(x: 1)".
        CaseWithResult<?> add = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Add(x: 1)");
        assertEquals(Status.PASSED, add.getStatus());
        assertEquals("2s", add.getElapsed());
        CaseWithResult<?> div = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Div");
        assertEquals(Status.FAILED, div.getStatus());
        assertEquals("by zero\nat Div", div.getComment());
        CaseWithResult<?> sub = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Subtracts");
        // Subtracts is UNTESTED, and its reason text "later" becomes the comment.
        assertEquals(Status.UNTESTED, sub.getStatus());
        assertEquals("later", sub.getComment());
    }
}
