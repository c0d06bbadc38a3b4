/*
 * Reads NUnit 3 XML. suites recurses through test-suite elements until it reaches those of type
 * TestFixture, and each fixture becomes one section holding all of its test-case descendants. The
 * fixture's own properties give the Nordanix values shared by its tests (test.type), and each
 * case's properties give its own values (test.method). test maps a case's result, comment,
 * duration, Category tags, attachments and steps. name and steps are protected hooks, and the
 * format is fixed at construction, which is how SpecFlowReport supplies its own.
 */
package io.nordanix.testreport;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.AbstractTestReport;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFormat;
import io.nordanix.testreport.model.nordanix.Nordanix;

import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** NUnit 3 XML: a section per TestFixture (at any depth of namespaces), named by the fixture's name. */
public class NUnitReport extends AbstractTestReport {

    /**
     * This format is passed to addTest for every test, and it decides how the Nordanix values are
     * read.
     */
    private final ReportFormat format;

    public NUnitReport() {
        this(ReportFormat.NUNIT);
    }

    protected NUnitReport(ReportFormat format) {
        this.format = format;
    }

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        Element root = ReaderSupport.loadXml(file, configuration);
        ReportData fileData = new ReportData();
        if (root != null) {
            suites(root, file.getParent(), configuration, fileData);
        }
        return fileData;
    }

    private void suites(Element parent, Path folder, ReportContext configuration, ReportData fileData) {
        for (Element suite : ReaderSupport.children(parent, "test-suite")) {
            // Assembly and namespace suites are only descended into and never become sections of
            // their own.
            if (!"TestFixture".equals(suite.getAttribute("type"))) {
                suites(suite, folder, configuration, fileData);
                continue;
            }
            ReportData group = new ReportData();
            Nordanix fixture = ReaderSupport.nordanix(properties(suite));
            // getElementsByTagName searches every depth, so cases nested in parameterized-method
            // suites inside the fixture are included too.
            NodeList cases = suite.getElementsByTagName("test-case");
            for (int i = 0; i < cases.getLength(); i++) {
                TestData test = test((Element) cases.item(i), folder);
                // className is the fixture's full name, while the section is named by name(suite).
                test.className = suite.getAttribute("fullname");
                test.type = fixture;
                ReaderSupport.addTest(configuration, format, folder, test, group);
            }
            fileData.addSection(ReaderSupport.section(name(suite), group, fileData));
        }
    }

    private TestData test(Element testCase, Path folder) {
        TestData test = new TestData();
        test.name = name(testCase);
        String result = testCase.getAttribute("result");
        // Passed maps to PASSED, Skipped to UNTESTED and Inconclusive to RETEST. Every other
        // result, including Failed, Warning or a missing attribute (""), maps to FAILED.
        test.status = "Passed".equals(result) ? Status.PASSED : "Skipped".equals(result) ? Status.UNTESTED
                : "Inconclusive".equals(result) ? Status.RETEST : Status.FAILED;
        // A failed case's comment joins failure/message and failure/stack-trace. Other cases use
        // reason/message. The comment is null when the texts are absent or blank.
        test.comment = test.status == Status.FAILED
                ? ReaderSupport.comment(ReaderSupport.text(testCase, "failure", "message"), ReaderSupport.text(testCase, "failure", "stack-trace"))
                : ReaderSupport.comment(ReaderSupport.text(testCase, "reason", "message"), null);
        // duration is in seconds, so 0.25 is rounded up to "1s".
        test.elapsed = ReaderSupport.elapsed(NumberUtils.toDouble(testCase.getAttribute("duration")));
        test.steps = steps(testCase);
        List<Map.Entry<String, String>> properties = properties(testCase);
        // Every Category property adds a tag, so a case with two Category properties gets two
        // tags.
        properties.stream().filter(p -> "Category".equals(p.getKey())).forEach(p -> test.tags.add(p.getValue()));
        test.method = ReaderSupport.nordanix(properties);
        Element attachments = ReaderSupport.child(testCase, "attachments");
        for (Element attachment : attachments == null ? new ArrayList<Element>() : ReaderSupport.children(attachments, "attachment")) {
            // Each filePath is resolved against the report's folder, and an absolute path is kept
            // as it stands.
            Path path = folder.resolve(ReaderSupport.text(attachment, "filePath").trim());
            test.attachments.add(new Attachment(path.getFileName().toString(), path));
        }
        return test;
    }

    /** The properties of a test suite or test case. */
    protected static List<Map.Entry<String, String>> properties(Element element) {
        List<Map.Entry<String, String>> properties = new ArrayList<>();
        Element all = ReaderSupport.child(element, "properties");
        for (Element property : all == null ? new ArrayList<Element>() : ReaderSupport.children(all, "property")) {
            // A property without a value attribute gets "", since that is what DOM returns for an
            // absent attribute.
            properties.add(new AbstractMap.SimpleEntry<>(property.getAttribute("name"), property.getAttribute("value")));
        }
        return properties;
    }

    /** The name of a fixture's section or of a test case. */
    protected String name(Element suiteOrCase) {
        return suiteOrCase.getAttribute("name");
    }

    /** The steps of a test case: none in plain NUnit. */
    protected List<StepWithResult> steps(Element testCase) {
        // A fresh list is returned on each call, so callers may add to it.
        return new ArrayList<>();
    }
}
