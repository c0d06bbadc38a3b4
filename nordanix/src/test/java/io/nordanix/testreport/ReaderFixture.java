/*
 * Runs a report reader the way the upload engine does, but against a locally built
 * TestRailProject, so tests can inspect the Project it returns. read() turns resource names into
 * paths, builds the project and case defaults, calls the provider for the format and then turns
 * any collected errors into one exception. section() and caseNamed() then search the resulting
 * tree.
 */
package io.nordanix.testreport;

import io.nordanix.ReportContext;
import io.nordanix.UploadParameters;
import io.nordanix.commons.SearchMode;
import io.nordanix.testrail.TestRailProject;
import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.Project;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.SuiteMode;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.CaseDefaults;
import io.nordanix.testreport.model.FailureAssignees;
import io.nordanix.testreport.model.ProjectProviders;
import io.nordanix.testreport.model.ReportFormat;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Reads sample reports from the test resources the way the engine does, without TestRail.
 */
public final class ReaderFixture {

    private ReaderFixture() {
    }

    /**
     * Resolves a name under /reports on the test classpath to a Path. An unknown name makes
     * getResource return null, and the call then throws NullPointerException.
     */
    public static Path resource(String name) {
        try {
            return Paths.get(ReaderFixture.class.getResource("/reports/" + name).toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Shortcut that uses project "Demo", the given test path and search by PATH, leaving every
     * other parameter at the builder default.
     */
    public static Project read(ReportFormat format, String testPath, String... resources) throws Exception {
        return read(UploadParameters.builder("Demo", testPath, format, SearchMode.PATH).build(), resources);
    }

    public static Project read(UploadParameters parameters, String... resources) throws Exception {
        BaseEntity template = new BaseEntity();
        template.setId(1);
        // The project is built with id 1, multiple-suite mode and every list empty.
        TestRailProject project = new TestRailProject(1, SuiteMode.MULTIPLE, template, null, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        // Every map is empty and every nullable argument null; only the full-case-names flag is
        // taken from the parameters.
        CaseDefaults defaults = new CaseDefaults(project, null, null, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(),
                new FailureAssignees(Collections.emptyList()), null, parameters.isFullCaseNamesAllowed());
        // Each name goes through resource(), so a missing file fails here before any reading
        // starts.
        List<Path> files = java.util.Arrays.stream(resources).map(ReaderFixture::resource).collect(java.util.stream.Collectors.toList());
        ErrorsCollector errors = new ErrorsCollector();
        // The file supplier returns the same list on every call, the working folder is ".", and
        // problems the reader reports go to the collector.
        Project result = ProjectProviders.forFormat(parameters.getReportFormat())
                .get(new ReportContext(parameters, null, () -> files, Paths.get("."), errors, defaults));
        // All collected errors are joined with "; " into a single IllegalStateException, so one
        // test failure shows every problem.
        if (errors.hasErrors()) {
            throw new IllegalStateException(String.join("; ", errors.getErrors()));
        }
        return result;
    }

    /** The first section of the given name at any depth. */
    public static Section section(List<Section> sections, String name) {
        // Searches depth-first in list order: each section is checked before its subsections, and
        // its whole subtree before its next sibling. Null means no match anywhere.
        for (Section section : sections) {
            Section found = name.equals(section.getName()) ? section : section(section.getSections(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Case<?> caseNamed(Section section, String name) {
        // Only the section's direct cases are searched, not those of its subsections; the first
        // equal name wins, and null means none.
        return section.getCases().stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null);
    }
}
