package io.nordanix.testreport;

import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.ReportFormat;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Playwright's JUnit reporter output: a section per spec file (the testsuite), and the files of
 * the "[[ATTACHMENT|path]]" lines of a test's output attached to its result.
 */
public class PlaywrightReport extends JUnitReport {

    private static final Pattern ATTACHMENT = Pattern.compile("\\[\\[ATTACHMENT\\|(.+?)]]");

    @Override
    protected ReportFormat format() {
        return ReportFormat.PLAYWRIGHT;
    }

    @Override
    protected String sectionName(Element suite, Element testCase) {
        return suite.getAttribute("name");
    }

    @Override
    protected TestData test(Element testCase, Path folder) {
        TestData test = super.test(testCase, folder);
        Element output = ReaderSupport.child(testCase, "system-out");
        Matcher matcher = ATTACHMENT.matcher(output == null ? "" : output.getTextContent());
        while (matcher.find()) {
            Path file = folder.resolve(matcher.group(1).trim());
            test.attachments.add(new Attachment(file.getFileName().toString(), file));
        }
        return test;
    }
}
