/*
 * Turns one Allure result file into ReportData. The file is loaded through ReportHelper and parsed
 * by Gson into the private Result classes. Its fields are then mapped onto a TestData, and the
 * test is wrapped in one section per suite label, from innermost to outermost. Nested steps are
 * flattened depth-first into one list, and attachment paths resolve against the folder of the
 * result file. Files with other names, and files that fail to load, give empty ReportData.
 */
package io.nordanix.testreport;

import com.google.gson.Gson;

import io.nordanix.ReportContext;
import io.nordanix.ReportHelper;
import io.nordanix.testrail.client.model.Attachment;
import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.ReaderSupport.TestData;
import io.nordanix.testreport.model.AbstractTestReport;
import io.nordanix.testreport.model.ReportData;
import io.nordanix.testreport.model.ReportFile;
import io.nordanix.testreport.model.ReportFormat;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads one test of an Allure results folder (a *-result.json file): its sections from the suite
 * labels, its steps (nested ones flattened) and attachments, its Nordanix values from its labels.
 */
public class AllureReport extends AbstractTestReport {

    private static final Gson GSON = new Gson();

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        // Only result files hold a test; any other file in the folder yields empty data.
        if (!file.getFileName().toString().endsWith("-result.json")) {
            return new ReportData();
        }
        ReportFile loaded = ReportHelper.loadFile(file.toString(), configuration.getErrorsCollector());
        // A null return from loadFile gives empty data rather than an exception.
        if (loaded == null) {
            return new ReportData();
        }
        Result result;
        // Reads the loaded file's path; try-with-resources closes the reader even if parsing
        // throws, and the exception then leaves readFile.
        try (Reader reader = Files.newBufferedReader(loaded.getFile().toPath())) {
            result = GSON.fromJson(reader, Result.class);
        }
        Path folder = file.getParent();
        TestData test = new TestData();
        test.name = result.name;
        test.className = label(result, "testClass");
        test.status = status(result.status);
        test.comment = ReaderSupport.comment(result.statusDetails.message, result.statusDetails.trace);
        // Dividing by 1000.0 gives seconds as a double: a start of 1000 and a stop of 3500 give
        // 2.5, which ReaderSupport.elapsed then formats.
        test.elapsed = ReaderSupport.elapsed((result.stop - result.start) / 1000.0);
        addSteps(result.steps, folder, test.steps);
        // Attachment files are resolved against the folder of the result file.
        result.attachments.forEach(attachment -> test.attachments.add(attachment.in(folder)));
        // Every label goes into the list in file order, duplicates included, for
        // ReaderSupport.nordanix to read; labels named "tag" also become tags.
        List<Map.Entry<String, String>> labels = new ArrayList<>();
        for (Label label : result.labels) {
            labels.add(new AbstractMap.SimpleEntry<>(label.name, label.value));
            if ("tag".equals(label.name)) {
                test.tags.add(label.value);
            }
        }
        test.method = ReaderSupport.nordanix(labels);
        // Builds the section path from the three suite labels, outermost first, dropping missing
        // or blank ones: parentSuite "Api" and subSuite "Login" with no suite give [Api, Login].
        List<String> suites = Stream.of("parentSuite", "suite", "subSuite")
                .map(name -> label(result, name)).filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (suites.isEmpty()) {
            // With no suite labels, the test falls under one section named by its class, else by
            // its package label, else "Allure", so the list is never empty afterwards.
            suites.add(StringUtils.firstNonBlank(test.className, label(result, "package"), "Allure"));
        }
        ReportData fileData = new ReportData();
        ReportData group = new ReportData();
        // The test goes into the innermost group first; the loop then wraps each group in a
        // section for the next outer name.
        ReaderSupport.addTest(configuration, ReportFormat.ALLURE, folder, test, group);
        // Walks from the last name down to index 1: for [Api, Login], one pass makes section Login
        // around the test, and the final step wraps that in Api.
        for (int index = suites.size() - 1; index > 0; index--) {
            ReportData outer = new ReportData();
            outer.addSection(ReaderSupport.section(suites.get(index), group, fileData));
            group = outer;
        }
        // Index 0 is the outermost name; only this section is added to fileData directly, and the
        // inner ones sit inside it.
        fileData.addSection(ReaderSupport.section(suites.get(0), group, fileData));
        return fileData;
    }

    /**
     * Depth-first: each step is added before its children, so step A with children B and C gives
     * A, B, C in one flat list, with no nesting kept.
     */
    private static void addSteps(List<AllureStep> steps, Path folder, List<StepWithResult> target) {
        for (AllureStep step : steps) {
            Status status = status(step.status);
            // Steps pass only the message, not the trace that the test comment also gets.
            StepWithResult result = ReaderSupport.step(step.name, status, step.statusDetails.message);
            // Attachments are added after the step is made, so the list returned by getAttachments
            // must accept additions.
            step.attachments.forEach(attachment -> result.getAttachments().add(attachment.in(folder)));
            target.add(result);
            addSteps(step.steps, folder, target);
        }
    }

    /**
     * Maps Allure statuses: passed to PASSED, failed and broken to FAILED, and anything else, null
     * included, to UNTESTED.
     */
    private static Status status(String status) {
        return "passed".equals(status) ? Status.PASSED
                : "failed".equals(status) || "broken".equals(status) ? Status.FAILED : Status.UNTESTED;
    }

    /**
     * Returns the value of the first label with this name, or null when none matches; later
     * duplicates are ignored.
     */
    private static String label(Result result, String name) {
        return result.labels.stream().filter(label -> name.equals(label.name)).map(label -> label.value).findFirst()
                .orElse(null);
    }

    /**
     * Gson fills these by field name; the initial values keep nested objects and lists non-null
     * when the JSON omits them, and start or stop default to 0.
     */
    private static class Result {
        String name;
        String status;
        StatusDetails statusDetails = new StatusDetails();
        long start;
        long stop;
        List<AllureStep> steps = new ArrayList<>();
        List<AllureAttachment> attachments = new ArrayList<>();
        List<Label> labels = new ArrayList<>();
    }

    private static class AllureStep {
        String name;
        String status;
        StatusDetails statusDetails = new StatusDetails();
        List<AllureAttachment> attachments = new ArrayList<>();
        List<AllureStep> steps = new ArrayList<>();
    }

    private static class StatusDetails {
        String message;
        String trace;
    }

    private static class AllureAttachment {
        String name;
        String source;

        Attachment in(Path folder) {
            // The display name falls back to the source file name when the name is blank or
            // missing.
            return new Attachment(StringUtils.defaultIfBlank(name, source), folder.resolve(source));
        }
    }

    private static class Label {
        String name;
        String value;
    }
}
