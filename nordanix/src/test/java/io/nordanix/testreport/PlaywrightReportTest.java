/*
 * Reads a Playwright XML report in which each spec file becomes a section, then checks a failing
 * test's status, time, comment and attachment. The attachment comes from a marker in the test
 * output.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportFormat;

import org.junit.jupiter.api.Test;

class PlaywrightReportTest {

    @Test
    void specFilesAreSectionsAndMarkersAttachments() throws Exception {
        Section spec = ReaderFixture.section(ReaderFixture.read(ReportFormat.PLAYWRIGHT, "Suite", "playwright.xml")
                .getSuites().get(0).getSections(), "login.spec.ts");
        ReportCaseWithResult test = (ReportCaseWithResult) ReaderFixture.caseNamed(spec, "logs in");
        assertEquals(Status.FAILED, test.getStatus());
        assertEquals("4s", test.getElapsed());
        // The comment is the short message, a newline, and then the full error text.
        assertEquals("timeout\nError: timeout", test.getComment());
        Attachment attachment = test.getAttachments().get(0);
        assertEquals("a.png", attachment.getName());
        // The marker path is resolved against the report's folder, so "shots/a.png" points into a
        // subfolder beside playwright.xml, while the attachment name is the bare file name.
        assertEquals(ReaderFixture.resource("playwright.xml").resolveSibling("shots/a.png"), attachment.getFile());
    }
}
