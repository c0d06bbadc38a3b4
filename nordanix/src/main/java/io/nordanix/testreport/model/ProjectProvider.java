/*
 * Produces the Project for a report context; ProjectProviders keeps one per report format.
 */
package io.nordanix.testreport.model;

import io.nordanix.ReportContext;
import io.nordanix.testrail.client.model.Project;

public interface ProjectProvider {
    Project get(ReportContext context) throws Exception;
}
