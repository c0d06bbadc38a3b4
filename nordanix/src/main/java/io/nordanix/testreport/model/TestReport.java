package io.nordanix.testreport.model;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Project;

/**
 * Reads the report files of an upload into a project of suites, sections and cases.
 */
public interface TestReport extends ProjectProvider {

    Project read(ReportContext context) throws Exception;

    @Override
    default Project get(ReportContext context) throws Exception {
        return read(context);
    }
}
