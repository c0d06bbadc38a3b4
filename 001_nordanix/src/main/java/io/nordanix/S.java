package io.nordanix;

import io.nordanix.testrail.client.api.b;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.TestReport;
import io.nordanix.testreport.model.n;

import java.nio.file.Path;

/**
 * The context a report is read in: the upload's parameters and report files, the case defaults
 * resolved in TestRail, and the collector of problems found.
 */
public class S extends UploadContext {

    private final n defaults;

    public S(UploadParameters parameters, TestReport report, ReportFilesProvider filesProvider, Path path,
             ErrorsCollector errorsCollector, n defaults) {
        super(parameters, report, filesProvider, path, errorsCollector);
        this.defaults = defaults;
    }

    public n getDefaults() {
        return defaults;
    }

    public b getClient() {
        return defaults.getProject().getClient();
    }
}
