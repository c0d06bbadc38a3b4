/*
 * Reads a Robot Framework output file with tags mapped to a "tags" custom field, then checks the
 * nested suites, tests and keywords. Suites become nested sections, tests become cases and
 * keywords become steps carrying status and failure text.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.nordanix.UploadParameters;
import io.nordanix.commons.SearchMode;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.util.List;

import org.junit.jupiter.api.Test;

class RobotReportTest {

    @Test
    void readsNestedSuitesTestsAndKeywords() throws Exception {
        List<Section> sections = ReaderFixture.read(UploadParameters.builder("Demo", "Demo", ReportFormat.ROBOT,
                SearchMode.PATH).tagsFieldName("tags").build(), "robot.xml").getSuites().get(0).getSections();
        // Top has exactly one subsection, the suite that holds Good and Bad.
        Section top = ReaderFixture.section(sections, "Top");
        assertEquals(1, top.getSections().size());
        // No section named Empty may appear anywhere in the tree.
        assertNull(ReaderFixture.section(sections, "Empty"));
        Section login = top.getSections().get(0);
        ReportCaseWithResult good = (ReportCaseWithResult) ReaderFixture.caseNamed(login, "Good");
        assertEquals(Status.PASSED, good.getStatus());
        assertEquals("1m 5s", good.getElapsed());
        // Step content is compared exactly, so the double space between Open and x must survive
        // reading.
        assertEquals("Open  x", good.getSteps().get(0).getContent());
        assertEquals("smoke", good.getCustomFieldsValues().get("tags"));
        ReportCaseWithResult bad = (ReportCaseWithResult) ReaderFixture.caseNamed(login, "Bad");
        assertEquals(Status.FAILED, bad.getStatus());
        assertEquals("3s", bad.getElapsed());
        assertEquals("boom", bad.getComment());
        // The failing keyword's message is both the case comment and the step's actual result, and
        // the keyword after it did not run.
        assertEquals("boom", bad.getSteps().get(0).getActual());
        assertEquals(Status.UNTESTED, bad.getSteps().get(1).getStatus());
    }
}
