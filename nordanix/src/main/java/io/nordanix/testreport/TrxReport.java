/*
 * Reads a Visual Studio TRX file. It first indexes every UnitTest definition in the document by
 * its id. It then walks the UnitTestResult children of Results and joins each result to its
 * definition by testId. Joined results are grouped into one section per class name, in order of
 * first appearance. Each result's TestData takes its name and class from the definition, a status
 * mapped from the outcome, the error message and stack trace as its comment, elapsed seconds from
 * the duration, category tags and Nordanix values from the definition's properties.
 */
package io.nordanix.testreport;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.AbstractTestReport;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFormat;

import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Visual Studio TRX: results joined to their test definitions by test id, a section per test
 * class (TestMethod className without its assembly part).
 */
public class TrxReport extends AbstractTestReport {

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        Element root = ReaderSupport.loadXml(file, configuration);
        ReportData fileData = new ReportData();
        if (root == null) {
            return fileData;
        }
        Map<String, Element> definitions = new HashMap<>();
        // getElementsByTagName searches the whole tree, so definitions are found at any depth; a
        // repeated id keeps the last one.
        NodeList tests = root.getElementsByTagName("UnitTest");
        for (int i = 0; i < tests.getLength(); i++) {
            definitions.put(((Element) tests.item(i)).getAttribute("id"), (Element) tests.item(i));
        }
        // LinkedHashMap keeps the sections in the order their classes first appear among the
        // results.
        Map<String, ReportData> groups = new LinkedHashMap<>();
        Element results = ReaderSupport.child(root, "Results");
        // a data driven test's parent result only: its rows are in its InnerResults
        for (Element result : results == null ? new ArrayList<Element>() : ReaderSupport.children(results, "UnitTestResult")) {
            Element definition = definitions.get(result.getAttribute("testId"));
            // A result whose testId matches no definition is dropped without a message.
            if (definition != null) {
                TestData test = test(result, definition);
                ReaderSupport.addTest(configuration, ReportFormat.TRX, file.getParent(), test,
                        groups.computeIfAbsent(test.className, type -> new ReportData()));
            }
        }
        groups.forEach((type, group) -> fileData.addSection(ReaderSupport.section(type, group, fileData)));
        return fileData;
    }

    private static TestData test(Element result, Element definition) {
        TestData test = new TestData();
        Element method = ReaderSupport.child(definition, "TestMethod");
        // "Ns.Calc, Calc.Tests" gives "Ns.Calc"; a className without a comma is kept whole,
        // trimmed.
        test.className = StringUtils.substringBefore(method.getAttribute("className"), ",").trim();
        String testName = result.getAttribute("testName");
        // a parameterized test's result ("Add(1,2)") keeps its arguments
        test.name = method.getAttribute("name") + (testName.endsWith(")") && testName.indexOf('(') > 0 ? testName.substring(testName.indexOf('(')) : "");
        // Passed, PassedButRunAborted, Warning and Completed map to PASSED; NotExecuted,
        // NotRunnable and Pending map to UNTESTED; Inconclusive maps to RETEST; any other outcome,
        // including an empty one, maps to FAILED.
        switch (result.getAttribute("outcome")) {
            case "Passed":
            case "PassedButRunAborted":
            case "Warning":
            case "Completed":
                test.status = Status.PASSED;
                break;
            case "NotExecuted":
            case "NotRunnable":
            case "Pending":
                test.status = Status.UNTESTED;
                break;
            case "Inconclusive":
                test.status = Status.RETEST;
                break;
            default:
                test.status = Status.FAILED;
        }
        test.comment = ReaderSupport.comment(ReaderSupport.text(result, "Output", "ErrorInfo", "Message"),
                ReaderSupport.text(result, "Output", "ErrorInfo", "StackTrace"));
        // "00:01:02.5" splits into three parts: 0 * 3600 + 1 * 60 + 2.5 = 62.5 seconds.
        String[] duration = result.getAttribute("duration").split(":");
        // A missing duration splits into a single empty part, so elapsed stays null instead of
        // failing the parse.
        test.elapsed = duration.length < 3 ? null : ReaderSupport.elapsed(Integer.parseInt(duration[0]) * 3600
                + Integer.parseInt(duration[1]) * 60 + Double.parseDouble(duration[2]));
        Element categories = ReaderSupport.child(definition, "TestCategory");
        for (Element category : categories == null ? new ArrayList<Element>() : ReaderSupport.children(categories, "TestCategoryItem")) {
            // Each tag is the TestCategory attribute of its item, so a definition without
            // TestCategory adds no tags.
            test.tags.add(category.getAttribute("TestCategory"));
        }
        List<Map.Entry<String, String>> properties = new ArrayList<>();
        Element all = ReaderSupport.child(definition, "Properties");
        for (Element property : all == null ? new ArrayList<Element>() : ReaderSupport.children(all, "Property")) {
            // Key and Value are child element texts, not attributes.
            properties.add(new AbstractMap.SimpleEntry<>(ReaderSupport.text(property, "Key"), ReaderSupport.text(property, "Value")));
        }
        // Called even when the list is empty, so every result gets a method value from nordanix.
        test.method = ReaderSupport.nordanix(properties);
        return test;
    }
}
