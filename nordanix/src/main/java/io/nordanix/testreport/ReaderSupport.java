package io.nordanix.testreport;

import com.google.gson.Gson;

import io.nordanix.ReportContext;
import io.nordanix.ReportHelper;
import io.nordanix.testrail.ClientResolver;
import io.nordanix.testrail.client.api.impl.model.StepBeanFactory;
import io.nordanix.testrail.client.api.impl.model.StepWithResultBean;
import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFile;
import io.nordanix.testreport.model.ReportFormat;
import io.nordanix.testreport.model.ReportSection;
import io.nordanix.testreport.model.ReportUploader;
import io.nordanix.testreport.model.nordanix.Field;
import io.nordanix.testreport.model.nordanix.Nordanix;
import io.nordanix.testreport.model.nordanix.NordanixValuesGetter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What the report readers share: reading XML, TestRail elapsed times, a test's Nordanix values
 * from its properties, and adding one test to what a report file gives.
 */
public final class ReaderSupport {

    /** The property a report carries a test's Nordanix values in, as JSON. */
    public static final String NORDANIX_PROPERTY = "nordanix";

    private static final Gson GSON = new Gson();

    private ReaderSupport() {
    }

    /** The root element of an XML report file; null when the file can't be had (the problem is collected). */
    public static Element loadXml(Path file, ReportContext context) throws Exception {
        ReportFile loaded = ReportHelper.loadFile(file.toString(), context.getErrorsCollector());
        if (loaded == null) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(loaded.getFile()).getDocumentElement();
    }

    /** The child elements of the given name (any name for null). */
    public static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && (name == null || name.equals(((Element) node).getTagName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    public static Element child(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The text of the element at the given path of child names below the parent; null when there is none. */
    public static String text(Element parent, String... path) {
        Element element = parent;
        for (String name : path) {
            element = element == null ? null : child(element, name);
        }
        return element == null ? null : element.getTextContent();
    }

    /** A failure's message and its further text (stack trace) as a case comment; null when both are blank. */
    public static String comment(String message, String detail) {
        return StringUtils.trimToNull(StringUtils.defaultString(message).trim() + "\n" + StringUtils.defaultString(detail).trim());
    }

    /** A duration in seconds as TestRail writes elapsed time ("1m 5s"); null when none. */
    public static String elapsed(double seconds) {
        long total = (long) Math.ceil(seconds);
        if (total <= 0) {
            return null;
        }
        String text = (total >= 3600 ? total / 3600 + "h " : "") + (total % 3600 >= 60 ? total % 3600 / 60 + "m " : "")
                + (total % 60 > 0 ? total % 60 + "s" : "");
        return text.trim();
    }

    /**
     * A test's Nordanix values from its properties: the JSON of the "nordanix" property, or the
     * single properties testrail_id (repeatable), title, case_type, case_priority,
     * case_field.NAME, result_field.NAME, smart_failure_assignment and attachment; null when none
     * is given.
     */
    public static Nordanix nordanix(List<Map.Entry<String, String>> properties) {
        Nordanix nordanix = null;
        for (Map.Entry<String, String> property : properties) {
            String name = StringUtils.defaultString(property.getKey()).trim();
            String value = StringUtils.defaultString(property.getValue()).trim();
            if (NORDANIX_PROPERTY.equals(name)) {
                return GSON.fromJson(value, Nordanix.class);
            }
            Nordanix target = nordanix == null ? new Nordanix() : nordanix;
            if ("testrail_id".equals(name)) {
                for (String id : value.split(",")) {
                    target.getTestRailIds().add(Integer.valueOf(StringUtils.removeStartIgnoreCase(id.trim(), "C")));
                }
            } else if ("title".equals(name)) {
                target.setTitle(value);
            } else if ("case_type".equals(name)) {
                target.setCaseType(value);
            } else if ("case_priority".equals(name)) {
                target.setCasePriority(value);
            } else if (name.startsWith("case_field.")) {
                target.getCaseFields().add(new Field(name.substring(11), value));
            } else if (name.startsWith("result_field.")) {
                target.getResultFields().add(new Field(name.substring(13), value));
            } else if ("smart_failure_assignment".equals(name)) {
                Collections.addAll(target.getSmartFailureAssignmentUserIds(), value.split("\\s*,\\s*"));
            } else if ("attachment".equals(name)) {
                io.nordanix.testreport.model.nordanix.Attachment attachment = new io.nordanix.testreport.model.nordanix.Attachment();
                attachment.setFilePath(value);
                target.getAttachments().add(attachment);
            } else {
                continue;
            }
            nordanix = target;
        }
        return nordanix;
    }

    public static StepWithResult step(String content, Status status, String actual) {
        StepWithResultBean step = StepBeanFactory.createWithResult();
        step.setContent(content);
        step.setStatus(status);
        step.setActual(actual);
        return step;
    }

    /** The section a group of tests forms: its cases without ids; its cases with ids go to the file's data. */
    public static ReportSection section(String name, ReportData group, ReportData file) {
        ReportSection section = new ReportSection(name);
        section.addCases(group.getGlobalCases());
        section.addSections(group.getSections());
        group.getCasesWithIds().forEach(file::addCaseWithId);
        return section;
    }

    /** Everything about one test that a reader found. */
    public static class TestData {
        public String name;
        public String className;
        public Status status = Status.PASSED;
        public String comment;
        public String elapsed;
        public List<StepWithResult> steps = new ArrayList<>();
        public List<Attachment> attachments = new ArrayList<>();
        public List<String> tags = new ArrayList<>();
        public Nordanix method;
        public Nordanix type;
    }

    /**
     * Adds one test to the data of its group through the report uploader: its Nordanix values
     * applied, its ids honoured, its elapsed time, tags and attachments (those of its Nordanix
     * values resolved against the report's folder) set on its result.
     */
    public static void addTest(ReportContext context, ReportFormat format, Path reportFolder, TestData test, ReportData output) {
        NordanixValuesGetter values = new NordanixValuesGetter(format, test.method, test.type);
        List<Attachment> attachments = new ArrayList<>(test.attachments);
        for (io.nordanix.testreport.model.nordanix.Attachment attachment : values.getAttachments()) {
            Path file = reportFolder.resolve(attachment.getFilePath().trim());
            attachments.add(new Attachment(StringUtils.defaultIfBlank(attachment.getName(), file.getFileName().toString()), file));
        }
        String name = ReportHelper.resolveTitle(test.method != null ? test.method : test.type, test.name, test.name, false);
        new ReportUploader().upload(format, test.method, test.type,
                ReportUploader.nodeResolver(context,
                        ReportUploader.clientSupplier(context, test.method, new ClientResolver(), context.getClient())),
                ReportUploader.caseFactory(name, test.className, test.status, test.comment, test.steps, testCase -> {
                    testCase.setElapsed(test.elapsed);
                    testCase.getAttachments().addAll(attachments);
                    ReportHelper.putJoined(testCase, context.getParameters().getTagsFieldName().orElse(null), test.tags);
                }), output);
    }
}
