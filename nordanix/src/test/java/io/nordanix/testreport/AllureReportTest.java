/*
 * Reads two Allure result files plus a text attachment into one project, then checks suites,
 * nested sections, steps, attachments and statuses. The suites are picked by position, so a change
 * in suite order would move the cases these checks expect.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.nordanix.testrail.client.model.Project;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportFormat;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AllureReportTest {

    @Test
    void readsResultFilesWithSuitesStepsAndLabels() throws Exception {
        // att.txt is listed with the results so that the attachment a step refers to resolves to a
        // real file.
        Project project = ReaderFixture.read(ReportFormat.ALLURE, "Demo", "allure/a-result.json",
                "allure/b-result.json", "allure/att.txt");
        // Under the second suite, the first child of the Web section is Auth, which holds the
        // login case.
        Section auth = ReaderFixture.section(project.getSuites().get(1).getSections(), "Web").getSections().get(0);
        ReportCaseWithResult login = (ReportCaseWithResult) ReaderFixture.caseNamed(auth, "login");
        assertEquals("Auth", auth.getName());
        assertEquals(Status.PASSED, login.getStatus());
        assertEquals("3s", login.getElapsed());
        // The second step is the nested one, and its first attachment must point to a file that
        // exists.
        StepWithResult nested = login.getSteps().get(1);
        assertEquals("type", nested.getContent());
        assertTrue(Files.exists(nested.getAttachments().get(0).getFile()));
        ReportCaseWithResult logout = (ReportCaseWithResult) project.getSuites().get(0).getCases().get(0);
        assertEquals(7, logout.getId());
        assertEquals(Status.FAILED, logout.getStatus());
        // The comment holds the failure message and trace joined by a newline, while the step's
        // actual result keeps only the message.
        assertEquals("boom\nat x", logout.getComment());
        assertEquals("boom", logout.getSteps().get(0).getActual());
    }
}
