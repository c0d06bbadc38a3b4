/*
 * Reads an xUnit.net v2 XML file. Every test element anywhere in the document becomes a TestData,
 * grouped by its type attribute into sections in order of first appearance. The name loses its
 * class prefix, the result is mapped to a status, and the comment comes from the failure or,
 * failing that, the skip reason. Each trait becomes a "name:value" tag and a Nordanix value.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** xUnit.net v2 XML: a section per test class (the test's type, full name), over all assemblies and collections. */
public class XUnitReport extends AbstractTestReport {

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        Element root = ReaderSupport.loadXml(file, configuration);
        ReportData fileData = new ReportData();
        if (root == null) {
            return fileData;
        }
        Map<String, ReportData> groups = new LinkedHashMap<>();
        // Searching the whole tree collects the tests of every assembly and collection into one
        // flat list.
        NodeList tests = root.getElementsByTagName("test");
        for (int i = 0; i < tests.getLength(); i++) {
            Element element = (Element) tests.item(i);
            ReaderSupport.addTest(configuration, ReportFormat.XUNIT, file.getParent(), test(element),
                    groups.computeIfAbsent(element.getAttribute("type"), type -> new ReportData()));
        }
        groups.forEach((type, group) -> fileData.addSection(ReaderSupport.section(type, group, fileData)));
        return fileData;
    }

    private static TestData test(Element element) {
        TestData test = new TestData();
        // The type attribute is both the section key and the class name, so the two always agree.
        test.className = element.getAttribute("type");
        String method = element.getAttribute("method");
        String name = element.getAttribute("name");
        // "Namespace.Class.Method(x: 1)" becomes "Method(x: 1)"; a display name of its own stays
        test.name = name.startsWith(test.className + "." + method) ? name.substring(test.className.length() + 1) : name;
        String result = element.getAttribute("result");
        // Pass maps to PASSED and Fail maps to FAILED; any other result, such as Skip or a missing
        // one, maps to UNTESTED.
        test.status = "Pass".equals(result) ? Status.PASSED : "Fail".equals(result) ? Status.FAILED : Status.UNTESTED;
        test.comment = ReaderSupport.comment(ReaderSupport.text(element, "failure", "message"),
                ReaderSupport.text(element, "failure", "stack-trace"));
        // When the failure gives no comment, a skipped test's reason is used instead.
        if (test.comment == null) {
            test.comment = ReaderSupport.comment(ReaderSupport.text(element, "reason"), null);
        }
        // time is already in seconds; a missing or unparseable value becomes 0.0.
        test.elapsed = ReaderSupport.elapsed(NumberUtils.toDouble(element.getAttribute("time")));
        List<Map.Entry<String, String>> traits = new ArrayList<>();
        Element all = ReaderSupport.child(element, "traits");
        for (Element trait : all == null ? new ArrayList<Element>() : ReaderSupport.children(all, "trait")) {
            traits.add(new AbstractMap.SimpleEntry<>(trait.getAttribute("name"), trait.getAttribute("value")));
            // A trait Category=Smoke becomes the tag "Category:Smoke".
            test.tags.add(trait.getAttribute("name") + ":" + trait.getAttribute("value"));
        }
        test.method = ReaderSupport.nordanix(traits);
        return test;
    }
}
