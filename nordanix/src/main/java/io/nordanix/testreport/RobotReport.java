/*
 * Reads a Robot Framework output.xml. readFile passes each top-level suite to readSuite, which
 * recurses into child suites before it adds the suite's own tests, so the sections nest the way
 * the suites do. Each test takes its status, elapsed time and comment from its status element, its
 * direct kw children as steps, and its tags. The same fileData is passed down every level, so
 * cases with TestRail ids collect at the file level.
 */
package io.nordanix.testreport;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.AbstractTestReport;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFormat;

import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;

/**
 * Reads a Robot Framework output.xml: nested sections from the suites that hold tests, a case per
 * test with its keywords as steps.
 */
public class RobotReport extends AbstractTestReport {

    /**
     * This is the pattern of the starttime and endtime attributes: an eight-digit date, then the
     * time with milliseconds.
     */
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss.SSS");

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        Element robot = ReaderSupport.loadXml(file, configuration);
        ReportData fileData = new ReportData();
        if (robot == null) {
            return fileData;
        }
        for (Element suite : ReaderSupport.children(robot, "suite")) {
            readSuite(suite, null, fileData, fileData, configuration, file.getParent());
        }
        return fileData;
    }

    private static void readSuite(Element suite, String parentName, ReportData parent, ReportData fileData, ReportContext configuration,
            Path folder) {
        // getElementsByTagName counts tests at any depth, so only suites holding no test anywhere
        // below them are skipped, and no empty sections appear.
        if (suite.getElementsByTagName("test").getLength() == 0) {
            return;
        }
        String name = suite.getAttribute("name");
        // Names are joined with dots, so suite "Login" under "Root" gives the class name
        // "Root.Login".
        String fullName = parentName == null ? name : parentName + "." + name;
        ReportData group = new ReportData();
        for (Element inner : ReaderSupport.children(suite, "suite")) {
            readSuite(inner, fullName, group, fileData, configuration, folder);
        }
        for (Element element : ReaderSupport.children(suite, "test")) {
            TestData test = new TestData();
            test.name = element.getAttribute("name");
            test.className = fullName;
            Element status = ReaderSupport.child(element, "status");
            test.status = status(status);
            test.elapsed = elapsed(status);
            // For a failure, the status element's text is the message; a pass with empty text
            // leaves the comment null.
            test.comment = StringUtils.trimToNull(status.getTextContent());
            // Only direct kw children become steps; keywords nested inside them are not read.
            for (Element keyword : ReaderSupport.children(element, "kw")) {
                List<String> content = new ArrayList<>();
                content.add(keyword.getAttribute("name"));
                ReaderSupport.children(keyword, "arg").forEach(arg -> content.add(arg.getTextContent()));
                Element keywordStatus = ReaderSupport.child(keyword, "status");
                Status stepStatus = status(keywordStatus);
                // A step is the keyword name followed by its arguments, joined by two spaces, e.g.
                // "Should Be Equal  ${a}  1".
                test.steps.add(ReaderSupport.step(String.join("  ", content), stepStatus,
                        stepStatus == Status.FAILED ? StringUtils.trimToNull(keywordStatus.getTextContent()) : null));
            }
            ReaderSupport.children(element, "tag").forEach(tag -> test.tags.add(tag.getTextContent().trim()));
            ReaderSupport.addTest(configuration, ReportFormat.ROBOT, folder, test, group);
        }
        // The suite's section is added to its parent's group, or to fileData at the top level.
        parent.addSection(ReaderSupport.section(name, group, fileData));
    }

    private static Status status(Element status) {
        String value = status.getAttribute("status");
        // Any value other than PASS or FAIL, such as SKIP or NOT RUN, maps to UNTESTED.
        return "PASS".equals(value) ? Status.PASSED : "FAIL".equals(value) ? Status.FAILED : Status.UNTESTED;
    }

    /** From the elapsed seconds Robot 7 writes, or from the start and end times older versions write. */
    private static String elapsed(Element status) {
        // The elapsed attribute is in seconds, so "2.5" becomes "3s".
        if (status.hasAttribute("elapsed")) {
            return ReaderSupport.elapsed(Double.parseDouble(status.getAttribute("elapsed")));
        }
        try {
            // The difference in milliseconds is turned into seconds: 1500 ms is 1.5 s, which
            // becomes "2s".
            return ReaderSupport.elapsed(Duration.between(LocalDateTime.parse(status.getAttribute("starttime"), TIMESTAMP),
                    LocalDateTime.parse(status.getAttribute("endtime"), TIMESTAMP)).toMillis() / 1000.0);
        } catch (DateTimeParseException e) {
            // Missing start or end times arrive as "" and fail to parse, which leaves the elapsed
            // time unset.
            return null;
        }
    }
}
