/*
 * Reads a Cucumber JSON report with tags mapped to a "tags" custom field, then checks the
 * scenarios of one feature. Passing, failing and not-run scenarios are checked for status, elapsed
 * time, step text, failure text and embedded attachments.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.nordanix.UploadParameters;
import io.nordanix.commons.SearchMode;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CucumberReportTest {

    @Test
    void readsScenarios() throws Exception {
        // tagsFieldName names the custom field that receives the scenario tags, and the tags
        // assertion below relies on it.
        Section feature = ReaderFixture.section(ReaderFixture.read(UploadParameters.builder("Demo", "Demo",
                ReportFormat.CUCUMBER, SearchMode.PATH).tagsFieldName("tags").build(), "cucumber.json")
                .getSuites().get(0).getSections(), "Login");
        ReportCaseWithResult good = (ReportCaseWithResult) ReaderFixture.caseNamed(feature, "Good");
        assertEquals(Status.PASSED, good.getStatus());
        assertEquals("2s", good.getElapsed());
        // Step content joins the keyword with the step text, as in "Given a user".
        assertEquals("Given a user", good.getSteps().get(0).getContent());
        // All tags of the scenario are joined by single spaces, each keeping its @ sign.
        assertEquals("@web @fast", good.getCustomFieldsValues().get("tags"));
        ReportCaseWithResult bad = (ReportCaseWithResult) ReaderFixture.caseNamed(feature, "Bad");
        assertEquals(Status.FAILED, bad.getStatus());
        assertEquals("no home", bad.getComment());
        StepWithResult failed = bad.getSteps().get(0);
        assertEquals("no home", failed.getActual());
        // The embedding is written out to a file whose text must read back as "hi".
        Path embedding = failed.getAttachments().get(0).getFile();
        assertEquals("hi", Files.readString(embedding));
        // The step after the failing one did not run, so it counts as UNTESTED.
        assertEquals(Status.UNTESTED, bad.getSteps().get(1).getStatus());
        // A scenario that never ran is UNTESTED as a whole.
        assertEquals(Status.UNTESTED, ((ReportCaseWithResult) ReaderFixture.caseNamed(feature, "Later")).getStatus());
    }
}
