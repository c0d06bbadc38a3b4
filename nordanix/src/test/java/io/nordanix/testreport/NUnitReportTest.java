/*
 * Reads an NUnit report and checks that the CalcTests fixture, wherever it is nested, becomes one
 * section holding exactly four cases. The checks cover the PASSED, FAILED, RETEST and UNTESTED
 * statuses, plus a file attachment on the passing case.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportFormat;

import org.junit.jupiter.api.Test;

class NUnitReportTest {

    @Test
    void readsFixturesAtAnyDepth() throws Exception {
        Section section = ReaderFixture.section(ReaderFixture.read(ReportFormat.NUNIT, "Root", "nunit.xml").getSuites().get(0).getSections(), "CalcTests");
        assertEquals(4, section.getCases().size());
        CaseWithResult<?> add = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Add");
        assertEquals(Status.PASSED, add.getStatus());
        assertEquals("2s", add.getElapsed());
        // Attachment paths are resolved against the report file's own folder, so shot.png is
        // expected beside nunit.xml.
        assertEquals(ReaderFixture.resource("nunit.xml").resolveSibling("shot.png"), add.getAttachments().get(0).getFile());
        // A parameterised case keeps its argument list in its name, as in "Div(0)".
        CaseWithResult<?> div = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Div(0)");
        assertEquals(Status.FAILED, div.getStatus());
        assertEquals("by zero\nat Div", div.getComment());
        CaseWithResult<?> maybe = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Maybe");
        // Maybe maps to RETEST, and its message becomes the comment.
        assertEquals(Status.RETEST, maybe.getStatus());
        assertEquals("no data", maybe.getComment());
        assertEquals(Status.UNTESTED, ((CaseWithResult<?>) ReaderFixture.caseNamed(section, "Sub")).getStatus());
    }
}
