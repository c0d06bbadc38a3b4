/*
 * Reads a TestNG results XML file into nested ReportData: for each suite, one section per test
 * element, holding one section per class, holding that class's test methods. Config methods are
 * skipped. Each remaining method becomes a TestData with a status, a failure comment, elapsed
 * seconds, steps from the injected TestNgSteps, group tags and Nordanix values from its
 * attributes. ReaderSupport.addTest then files that TestData into its class group. The group map
 * is built once per suite, before that suite's tests are walked, and is looked up by method
 * signature.
 */
package io.nordanix.testreport;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.AbstractTestReport;
import io.nordanix.testreport.model.ReportData;

import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Element;

/** TestNG testng-results.xml: a section per test tag, holding a section per class (its full name). */
public class TestNgReport extends AbstractTestReport {

    /**
     * The strategy decides how steps are built and also which ReportFormat is passed to addTest,
     * through steps.format().
     */
    private final TestNgSteps steps;

    public TestNgReport(TestNgSteps steps) {
        this.steps = steps;
    }

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        Element root = ReaderSupport.loadXml(file, configuration);
        ReportData fileData = new ReportData();
        // When loadXml gives no root element, the file adds nothing: an empty ReportData is
        // returned.
        if (root == null) {
            return fileData;
        }
        for (Element suite : ReaderSupport.children(root, "suite")) {
            // Groups are listed per suite, so the map is rebuilt for each suite element.
            Map<String, List<String>> groups = groups(suite);
            for (Element test : ReaderSupport.children(suite, "test")) {
                ReportData testGroup = new ReportData();
                for (Element type : ReaderSupport.children(test, "class")) {
                    ReportData classGroup = new ReportData();
                    for (Element method : ReaderSupport.children(type, "test-method")) {
                        // Only the exact text "true" marks a config method; a missing attribute
                        // gives the empty string, so the method is read as a test.
                        if (!"true".equals(method.getAttribute("is-config"))) {
                            ReaderSupport.addTest(configuration, steps.format(), file.getParent(),
                                    test(method, type.getAttribute("name"), groups), classGroup);
                        }
                    }
                    // The class's full name becomes the section name, nested inside the section of
                    // its test element.
                    testGroup.addSection(ReaderSupport.section(type.getAttribute("name"), classGroup, fileData));
                }
                fileData.addSection(ReaderSupport.section(test.getAttribute("name"), testGroup, fileData));
            }
        }
        return fileData;
    }

    /** The groups of the suite's methods by method signature. */
    private static Map<String, List<String>> groups(Element suite) {
        // Keys are method signatures; a method in several groups gets one group name per group, in
        // XML order.
        Map<String, List<String>> groups = new HashMap<>();
        Element all = ReaderSupport.child(suite, "groups");
        // A suite without a groups element yields an empty map, so its methods get no group tags.
        for (Element group : all == null ? new ArrayList<Element>() : ReaderSupport.children(all, "group")) {
            for (Element method : ReaderSupport.children(group, "method")) {
                groups.computeIfAbsent(method.getAttribute("signature"), key -> new ArrayList<>()).add(group.getAttribute("name"));
            }
        }
        return groups;
    }

    private TestData test(Element method, String className, Map<String, List<String>> groups) {
        TestData test = new TestData();
        // A method "add" with params 1 and b is named "add(1, b)"; without params the name is
        // unchanged.
        test.name = method.getAttribute("name") + parameters(method);
        test.className = className;
        String status = method.getAttribute("status");
        // PASS maps to PASSED and SKIP to UNTESTED; any other value, including a missing status,
        // maps to FAILED.
        test.status = "PASS".equals(status) ? Status.PASSED : "SKIP".equals(status) ? Status.UNTESTED : Status.FAILED;
        test.comment = ReaderSupport.comment(ReaderSupport.text(method, "exception", "message"),
                ReaderSupport.text(method, "exception", "full-stacktrace"));
        test.elapsed = ReaderSupport.elapsed(NumberUtils.toDouble(method.getAttribute("duration-ms")) / 1000);
        test.steps = steps.steps(method, test.status);
        // The failure comment is put on the last step as its actual result, so a step list ends
        // with the failure text.
        if (!test.steps.isEmpty()) {
            test.steps.get(test.steps.size() - 1).setActual(test.comment);
        }
        // Methods in no group get no tags from this lookup.
        test.tags.addAll(groups.getOrDefault(method.getAttribute("signature"), new ArrayList<>()));
        Element attributes = ReaderSupport.child(method, "attributes");
        if (attributes != null) {
            // Each attribute's name and text content form one entry, in XML order.
            List<Map.Entry<String, String>> properties = new ArrayList<>();
            for (Element attribute : ReaderSupport.children(attributes, "attribute")) {
                properties.add(new AbstractMap.SimpleEntry<>(attribute.getAttribute("name"), attribute.getTextContent()));
            }
            test.method = ReaderSupport.nordanix(properties);
        }
        return test;
    }

    /** The method's data provider parameters as a name suffix, "(1, b)"; empty when it has none. */
    private static String parameters(Element method) {
        Element params = ReaderSupport.child(method, "params");
        // A params element with no param children counts as no parameters, so the name gets no
        // suffix.
        if (params == null || ReaderSupport.children(params, "param").isEmpty()) {
            return "";
        }
        StringJoiner values = new StringJoiner(", ", "(", ")");
        // Each value is trimmed; trimToEmpty turns a null text into an empty value.
        ReaderSupport.children(params, "param").forEach(param -> values.add(StringUtils.trimToEmpty(ReaderSupport.text(param, "value"))));
        return values.toString();
    }
}
