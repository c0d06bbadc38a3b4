/*
 * Declares one upload operation that takes TestRail and upload parameters, plus an optional files
 * provider and Jira parameters, and returns a ResultsUploader.UploadResult; the root folder may be
 * given as a String or a Path.
 */
package io.nordanix;

import io.nordanix.testrail.ResultsUploader;

import java.nio.file.Path;

import javax.validation.constraints.NotNull;

public interface ReportUploader {

    ResultsUploader.UploadResult upload(@NotNull String rootFolder,
                        @NotNull TestRailParameters testRailParameters,
                        @NotNull UploadParameters uploadParameters,
                        ReportFilesProvider reportFilesProvider,
                        JiraParameters jiraParameters) throws Exception;

    ResultsUploader.UploadResult upload(@NotNull Path rootFolder,
                        @NotNull TestRailParameters testRailParameters,
                        @NotNull UploadParameters uploadParameters,
                        ReportFilesProvider reportFilesProvider,
                        JiraParameters jiraParameters) throws Exception;

}
