package io.nordanix;

import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.CaseDefaults;
import io.nordanix.testreport.model.TestReport;

import java.nio.file.Path;

/**
 * The context a report is read in: the upload's parameters and report files, the case defaults
 * resolved in TestRail, and the collector of problems found.
 */
public class ReportContext extends UploadContext {

    private final CaseDefaults defaults;

    public ReportContext(UploadParameters parameters, TestReport report, ReportFilesProvider filesProvider, Path path,
             ErrorsCollector errorsCollector, CaseDefaults defaults) {
        super(parameters, report, filesProvider, path, errorsCollector);
        this.defaults = defaults;
    }

    public CaseDefaults getDefaults() {
        return defaults;
    }

    public TestRailClient getClient() {
        return defaults.getProject().getClient();
    }
}
