/*
 * Reads a JUnit XML report and checks that test classes become sections and test cases become
 * cases with status, elapsed time and failure or skip text. Passed, failed, errored and skipped
 * cases are all covered.
 */
package io.nordanix.testreport;

import static io.nordanix.testreport.ReaderFixture.caseNamed;
import static io.nordanix.testreport.ReaderFixture.section;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.List;

import org.junit.jupiter.api.Test;

class JUnitReportTest {

    @Test
    void readsClassesAsSectionsWithStatusElapsedAndFailure() throws Exception {
        List<Section> sections = ReaderFixture.read(ReportFormat.JUNIT, "Suite", "junit.xml").getSuites().get(0).getSections();
        Section login = section(sections, "app.LoginTest");
        ReportCaseWithResult ok = (ReportCaseWithResult) caseNamed(login, "ok");
        ReportCaseWithResult bad = (ReportCaseWithResult) caseNamed(login, "bad");
        assertEquals(Status.PASSED, ok.getStatus());
        // Elapsed time is written as minutes and seconds, so a 65-second run reads "1m 5s".
        assertEquals("1m 5s", ok.getElapsed());
        assertEquals(Status.FAILED, bad.getStatus());
        assertEquals("1s", bad.getElapsed());
        // The comment is the failure message, then a newline, then the trace text.
        assertEquals("boom\nat line 3", bad.getComment());
        Section inner = section(sections, "inner");
        // The err case gets FAILED, the same status as a case with a failure.
        assertEquals(Status.FAILED, ((ReportCaseWithResult) caseNamed(inner, "err")).getStatus());
        ReportCaseWithResult skip = (ReportCaseWithResult) caseNamed(inner, "skip");
        assertEquals(Status.UNTESTED, skip.getStatus());
        // A skipped case carries no elapsed time, and its skip message becomes the comment.
        assertNull(skip.getElapsed());
        assertEquals("Needs a database", skip.getComment());
    }
}
