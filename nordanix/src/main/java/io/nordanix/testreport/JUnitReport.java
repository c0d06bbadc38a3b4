/*
 * Reads JUnit XML. readSuite walks the root and every nested testsuite, turns each testcase into
 * TestData through test, and adds it to the group keyed by sectionName. One LinkedHashMap is
 * shared across the whole recursion, so tests that give the same section name in different suites
 * merge into one section, and sections keep the order in which they were first seen. format,
 * sectionName and test are protected hooks that the Playwright and pytest readers override.
 */
package io.nordanix.testreport;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.AbstractTestReport;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFormat;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Element;

/**
 * JUnit XML: a section per test class (the suite's name where a test has none), a case per
 * testcase; a test's Nordanix values from its own properties.
 */
public class JUnitReport extends AbstractTestReport {

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        ReportData fileData = new ReportData();
        Element root = ReaderSupport.loadXml(file, configuration);
        if (root != null) {
            Map<String, ReportData> groups = new LinkedHashMap<>();
            // The absolute parent keeps the folder non-null for a bare file name. Attachment paths
            // in the tests' Nordanix values are resolved against this folder.
            readSuite(root, file.toAbsolutePath().getParent(), configuration, groups);
            // Sections are built only after all suites are read, so a group holds every test of
            // its name.
            groups.forEach((name, group) -> fileData.addSection(ReaderSupport.section(name, group, fileData)));
        }
        return fileData;
    }

    /** Reads the tests of a testsuite (or testsuites) element and of the suites nested in it. */
    private void readSuite(Element suite, Path folder, ReportContext configuration, Map<String, ReportData> groups) {
        // Only direct testcase children are read here, because the root may be a testsuites
        // element holding suites rather than tests.
        for (Element testCase : ReaderSupport.children(suite, "testcase")) {
            ReaderSupport.addTest(configuration, format(), folder, test(testCase, folder),
                    groups.computeIfAbsent(sectionName(suite, testCase), name -> new ReportData()));
        }
        for (Element inner : ReaderSupport.children(suite, "testsuite")) {
            readSuite(inner, folder, configuration, groups);
        }
    }

    protected ReportFormat format() {
        return ReportFormat.JUNIT;
    }

    protected String sectionName(Element suite, Element testCase) {
        // DOM returns "" for an absent attribute, so a testcase without classname falls back to
        // its suite's name.
        return StringUtils.defaultIfBlank(testCase.getAttribute("classname"), suite.getAttribute("name"));
    }

    protected TestData test(Element testCase, Path folder) {
        TestData test = new TestData();
        test.name = testCase.getAttribute("name");
        test.className = testCase.getAttribute("classname");
        // NumberUtils gives 0 for a missing or unparsable time, and elapsed then yields null. A
        // time of 1.2 becomes "2s".
        test.elapsed = ReaderSupport.elapsed(NumberUtils.toDouble(testCase.getAttribute("time")));
        // A failure element wins over an error element. Either one fails the test, with the
        // message attribute and the body text (the stack trace) as comment.
        Element failure = ObjectUtils.firstNonNull(ReaderSupport.child(testCase, "failure"),
                ReaderSupport.child(testCase, "error"));
        if (failure != null) {
            test.status = Status.FAILED;
            test.comment = ReaderSupport.comment(failure.getAttribute("message"), failure.getTextContent());
        } else if (ReaderSupport.child(testCase, "skipped") != null) {
            test.status = Status.UNTESTED;
            test.comment = ReaderSupport.comment(ReaderSupport.child(testCase, "skipped").getAttribute("message"), null);
        }
        List<Map.Entry<String, String>> properties = new ArrayList<>();
        Element bag = ReaderSupport.child(testCase, "properties");
        // Only the testcase's own properties are read. A value attribute wins over the element's
        // text, so <property name="nordanix">{…}</property> also works.
        for (Element property : bag == null ? List.<Element>of() : ReaderSupport.children(bag, "property")) {
            properties.add(Map.entry(property.getAttribute("name"),
                    property.hasAttribute("value") ? property.getAttribute("value") : property.getTextContent()));
        }
        // nordanix gives null when no property it knows is present, which leaves the test without
        // its own values.
        test.method = ReaderSupport.nordanix(properties);
        return test;
    }
}
