/*
 * Takes the suite name from the front of the section-name iterator, consuming it so the remaining
 * names are sections.
 */
package io.nordanix;

import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.ReportSuite;

import java.util.Iterator;

/**
 * The target suite: the first element of the test path.
 */
public final class TargetSuite {

    private TargetSuite() {
    }

    public static ReportSuite resolve(UploadParameters parameters, Iterator<String> sectionNames, ErrorsCollector errors) {
        // An empty path records an error and returns a suite with an empty name, so reading goes
        // on and further problems are still collected.
        if (!sectionNames.hasNext()) {
            errors.add("The test path is empty: it must start with the suite name");
            return new ReportSuite("");
        }
        return new ReportSuite(sectionNames.next());
    }
}
