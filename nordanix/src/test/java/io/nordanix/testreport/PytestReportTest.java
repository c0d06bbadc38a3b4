/*
 * Reads a pytest report in the PYTEST_NORDANIX format, in which recorded properties supply case
 * ids and titles. One case lands directly in the first suite, and class sections appear in the
 * second suite.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.nordanix.testrail.client.model.Project;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportCaseWithResult;
import io.nordanix.testreport.model.ReportFormat;

import org.junit.jupiter.api.Test;

class PytestReportTest {

    @Test
    void recordedPropertiesGiveIdsAndTitles() throws Exception {
        Project project = ReaderFixture.read(ReportFormat.PYTEST_NORDANIX, "Suite", "pytest.xml");
        // The first suite's first case must carry id 42.
        assertEquals(42, project.getSuites().get(0).getCases().get(0).getId());
        Section section = ReaderFixture.section(project.getSuites().get(1).getSections(), "tests.test_login.TestLogin");
        // The class section holds a single case, found by its title "Skipped one", and the skip
        // maps to UNTESTED.
        assertEquals(1, section.getCases().size());
        assertEquals(Status.UNTESTED, ((ReportCaseWithResult) ReaderFixture.caseNamed(section, "Skipped one")).getStatus());
    }
}
