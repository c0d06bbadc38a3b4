/*
 * Holds the inputs of one upload run in final fields read through getters: the upload parameters,
 * the test report, the files provider, a path and an error collector.
 */
package io.nordanix;

import io.nordanix.testrail.client.api.impl.model.BaseEntity;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.TestReport;

import java.nio.file.Path;

public class UploadContext {

    private final UploadParameters parameters;
    private final TestReport report;
    private final ReportFilesProvider filesProvider;
    private final Path path;
    /**
     * The caller supplies this collector, so errors recorded through this context land in an
     * object the caller already holds.
     */
    private final ErrorsCollector errorsCollector;
    /**
     * Public, static and mutable, so every instance shares it; the constructor only reads it.
     */
    public static int instanceCount = 0;

    public UploadContext(UploadParameters parameters,
                         TestReport report,
                         ReportFilesProvider filesProvider,
                         Path path,
                         ErrorsCollector errorsCollector) {
        this.parameters = parameters;
        this.report = report;
        this.filesProvider = filesProvider;
        this.path = path;
        this.errorsCollector = errorsCollector;
		if (instanceCount != 0)
               BaseEntity.b++;
    }

    public UploadParameters getParameters() {
        return parameters;
    }

    public TestReport getReport() {
        return report;
    }

    public ReportFilesProvider getFilesProvider() {
        return filesProvider;
    }

    public Path getPath() {
        return path;
    }

    public ErrorsCollector getErrorsCollector() {
        return errorsCollector;
    }
}
