/*
 * Exercises reader behaviour common to every report format, using the JUnit sample: how the test
 * path places report sections, what happens with no report files, and how disabled grouping
 * flattens the cases. Each test builds its project through ReaderFixture, so no TestRail server is
 * involved.
 */
package io.nordanix.testreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.nordanix.UploadParameters;
import io.nordanix.commons.SearchMode;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Suite;
import io.nordanix.testreport.model.ReportFormat;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AbstractTestReportTest {

    /**
     * Reduces sections to their names so a whole level of the tree can be compared as one ordered
     * list.
     */
    private static List<String> names(List<Section> sections) {
        return sections.stream().map(Section::getName).collect(Collectors.toList());
    }

    /**
     * Reads junit.xml for project "Demo" with the given test path and grouping flag, searching by
     * PATH, and returns the first suite.
     */
    private static Suite suite(boolean disableGrouping, String testPath) throws Exception {
        return ReaderFixture.read(UploadParameters.builder("Demo", testPath, ReportFormat.JUNIT, SearchMode.PATH)
                .disableGrouping(disableGrouping).build(), "junit.xml").getSuites().get(0);
    }

    @Test
    void noReportFilesIsAnError() {
        // With no resource names the reader gets an empty file list, and that must end in an
        // exception rather than an empty project.
        assertThrows(RuntimeException.class, () -> ReaderFixture.read(ReportFormat.JUNIT, "Suite"));
    }

    @Test
    void testPathPlacesTheReportSections() throws Exception {
        assertEquals(List.of("app.LoginTest", "inner"), names(suite(false, "Suite").getSections()));
        // With "Suite/A/B", the path segments after the suite become nested sections A and then B,
        // and the report's own sections sit under B.
        Section a = suite(false, "Suite/A/B").getSections().get(0);
        assertEquals("A", a.getName());
        assertEquals(List.of("B"), names(a.getSections()));
        assertEquals(List.of("app.LoginTest", "inner"), names(a.getSections().get(0).getSections()));
    }

    @Test
    void disabledGroupingPutsAllCasesInTheLastSection() throws Exception {
        // With grouping disabled, B keeps no subsections and takes all four cases of the report
        // directly.
        Section b = suite(true, "Suite/A/B").getSections().get(0).getSections().get(0);
        assertEquals(0, b.getSections().size());
        assertEquals(4, b.getCases().size());
    }
}
