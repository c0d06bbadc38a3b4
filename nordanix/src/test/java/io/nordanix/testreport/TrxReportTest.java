/*
 * Reads a TRX report and checks that results are matched to their test definitions, so each case
 * lands in the section of its class. Status, elapsed time and failure text are checked for three
 * cases.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.nordanix.testrail.client.model.CaseWithResult;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.model.ReportFormat;

import org.junit.jupiter.api.Test;

class TrxReportTest {

    @Test
    void joinsResultsToDefinitions() throws Exception {
        Section section = ReaderFixture.section(ReaderFixture.read(ReportFormat.TRX, "Root", "trx.xml").getSuites().get(0).getSections(), "Demo.CalcTests");
        CaseWithResult<?> add = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Add(1)");
        assertEquals(Status.PASSED, add.getStatus());
        // A duration just over a minute is written as "1m 2s".
        assertEquals("1m 2s", add.getElapsed());
        CaseWithResult<?> div = (CaseWithResult<?>) ReaderFixture.caseNamed(section, "Div");
        assertEquals(Status.FAILED, div.getStatus());
        assertEquals("by zero\nat Div", div.getComment());
        assertEquals("1s", div.getElapsed());
        // Sub, which neither passed nor failed, is UNTESTED.
        assertEquals(Status.UNTESTED, ((CaseWithResult<?>) ReaderFixture.caseNamed(section, "Sub")).getStatus());
    }
}
