/*
 * Parses a Cucumber JSON report with Gson into Feature, Element and CucumberStep objects, and the
 * ScreenshotDeserializer writes each step's embeddings as files into a new temporary folder.
 * readFile walks each feature's elements in order and collects steps into a running list, so
 * background steps are carried into the scenario that follows them. scenario turns that list into
 * one TestData and derives its status and elapsed time from the steps. Each test goes through
 * ReaderSupport.addTest into the feature's group, and that group becomes one section of the file's
 * data.
 */
package io.nordanix.testreport;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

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

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a Cucumber JSON report: a section per feature, a case per scenario (the steps of the
 * background before it first), its steps with their results and embeddings.
 */
public class CucumberReport extends AbstractTestReport {

    @Override
    protected ReportData readFile(Path file, ReportContext configuration) throws Exception {
        ReportFile loaded = ReportHelper.loadFile(file.toString(), configuration.getErrorsCollector());
        // When loadFile gives null, the problem is already in the errors collector, and an empty
        // result lets the other files carry on.
        if (loaded == null) {
            return new ReportData();
        }
        File embeddings = Files.createTempDirectory("cucumber").toFile();
        // The folder is registered for deletion before its files are registered in scenario. Java
        // deletes on exit in reverse order of registration, so the files go first and the folder
        // is empty when its turn comes.
        embeddings.deleteOnExit();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Screenshot.class, new ScreenshotDeserializer(embeddings)).create();
        Feature[] features;
        try (Reader reader = Files.newBufferedReader(loaded.getFile().toPath())) {
            features = gson.fromJson(reader, Feature[].class);
        }
        ReportData fileData = new ReportData();
        // Gson yields null for an empty document, and that case reads as a report with no
        // features.
        for (Feature feature : features == null ? new Feature[0] : features) {
            // A feature with a blank name is named by its uri instead.
            String featureName = StringUtils.defaultIfBlank(feature.name, feature.uri);
            ReportData group = new ReportData();
            List<CucumberStep> steps = new ArrayList<>();
            // Background steps are added to the list but make no test of their own. Example:
            // background [B1], then scenario [S1, S2], gives that scenario the steps B1, S1, S2.
            for (Element element : feature.elements) {
                steps.addAll(element.steps);
                if ("background".equals(element.type)) {
                    continue;
                }
                TestData test = scenario(element, steps);
                test.className = featureName;
                // Feature tags come first and scenario tags follow, with duplicates dropped. For
                // example, @smoke on the feature and @smoke @fast on the scenario give [@smoke,
                // @fast].
                Set<String> tags = new LinkedHashSet<>();
                feature.tags.forEach(tag -> tags.add(tag.name));
                element.tags.forEach(tag -> tags.add(tag.name));
                test.tags.addAll(tags);
                ReaderSupport.addTest(configuration, ReportFormat.CUCUMBER, file.getParent(), test, group);
                // The list is reset so a scenario's steps and earlier backgrounds don't leak into
                // the next scenario.
                steps = new ArrayList<>();
            }
            // section moves the cases that carry TestRail ids out of the group into fileData.
            fileData.addSection(ReaderSupport.section(featureName, group, fileData));
        }
        return fileData;
    }

    private static TestData scenario(Element scenario, List<CucumberStep> steps) {
        TestData test = new TestData();
        test.name = scenario.name;
        long nanos = 0;
        boolean allPassed = true;
        for (CucumberStep step : steps) {
            // Any status other than passed or failed, such as skipped, pending or undefined,
            // counts as untested.
            Status status = "passed".equals(step.result.status) ? Status.PASSED
                    : "failed".equals(step.result.status) ? Status.FAILED : Status.UNTESTED;
            StepWithResult result = ReaderSupport.step(
                    (StringUtils.trimToEmpty(step.keyword) + " " + step.name).trim(), status,
                    status == Status.FAILED ? step.result.errorMessage : null);
            for (Screenshot embedding : step.embeddings) {
                File content = embedding.getScreenshot();
                // Each embedding file is registered after the folder, so it is deleted before the
                // folder on exit.
                content.deleteOnExit();
                result.getAttachments().add(new Attachment(content.getName(), content.toPath()));
            }
            test.steps.add(result);
            // Durations are in nanoseconds and are summed over every step, background steps
            // included. For example, 1.5e9 + 0.6e9 ns is 2.1 s, which elapsed rounds up to "3s".
            nanos += step.result.duration;
            allPassed &= status == Status.PASSED;
            // Only the first failed step's message becomes the case comment; later failures keep
            // the FAILED status but don't overwrite it.
            if (status == Status.FAILED && test.status != Status.FAILED) {
                test.status = Status.FAILED;
                test.comment = step.result.errorMessage;
            }
        }
        // With no failure, a single non-passed step makes the case untested. A scenario whose
        // steps all passed, or one with no steps, keeps the PASSED default of TestData.
        if (test.status != Status.FAILED && !allPassed) {
            test.status = Status.UNTESTED;
        }
        test.elapsed = ReaderSupport.elapsed(nanos / 1e9);
        return test;
    }

    private static class Feature {
        String uri;
        String name;
        List<Tag> tags = new ArrayList<>();
        /**
         * Gson leaves fields absent from the JSON at the values the no-argument constructor sets,
         * so these empty lists let the loops run when a feature omits tags or elements.
         */
        List<Element> elements = new ArrayList<>();
    }

    /** A scenario or a background. */
    private static class Element {
        String type;
        String name;
        List<Tag> tags = new ArrayList<>();
        List<CucumberStep> steps = new ArrayList<>();
    }

    private static class Tag {
        String name;
    }

    private static class CucumberStep {
        String keyword;
        String name;
        /**
         * Likewise, a step without a result gets status null, which maps to UNTESTED, and duration
         * 0.
         */
        StepResult result = new StepResult();
        List<Screenshot> embeddings = new ArrayList<>();
    }

    private static class StepResult {
        String status;
        long duration;
        @SerializedName("error_message")
        String errorMessage;
    }
}
