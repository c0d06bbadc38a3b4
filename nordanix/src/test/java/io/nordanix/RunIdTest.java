/*
 * Unit tests for parsing RunId values and for how SuiteAwareUploadParameters prefixes the test
 * path depending on the suite mode.
 */
package io.nordanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.nordanix.commons.SearchMode;
import io.nordanix.testrail.client.model.SuiteMode;
import io.nordanix.testreport.model.ReportFormat;

import org.junit.jupiter.api.Test;

class RunIdTest {

    @Test
    void runIdAcceptsTestRailsPrefixAndRefusesOthers() {
        assertEquals(123, RunId.create("R123").getId());
        assertEquals(123, RunId.create(" r123 ").getId());
        assertEquals(123, RunId.create("123").getId());
        // Blank text is accepted as id 0, while negative numbers, as text or as an int, and
        // non-numeric text throw IllegalArgumentException.
        assertEquals(0, RunId.create("  ").getId());
        assertThrows(IllegalArgumentException.class, () -> RunId.create("-1"));
        assertThrows(IllegalArgumentException.class, () -> RunId.create("abc"));
        assertThrows(IllegalArgumentException.class, () -> RunId.create(-3));
    }

    @Test
    void singleSuiteProjectsGetTheirSuiteAsPathPrefix() {
        UploadParameters given = UploadParameters.builder("Demo", "Nightly/Login", ReportFormat.JUNIT, SearchMode.PATH).build();
        // Both single-suite modes put Master before the given path; the multiple-suite mode leaves
        // the path unchanged.
        assertEquals("Master/Nightly/Login", new SuiteAwareUploadParameters(given, SuiteMode.SINGLE).getTestPath());
        assertEquals("Master/Nightly/Login",
                new SuiteAwareUploadParameters(given, SuiteMode.SINGLE_WITH_BASELINES).getTestPath());
        assertEquals("Nightly/Login", new SuiteAwareUploadParameters(given, SuiteMode.MULTIPLE).getTestPath());
    }
}
