package io.nordanix.testrail;

import io.nordanix.testrail.client.api.b;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.nordanix.Nordanix;

/**
 * Gives the TestRail client a test's values are looked up with: the project's own.
 */
public class f {

    public b resolve(Nordanix properties, TestRailProject project, ErrorsCollector errors) {
        return project.getClient();
    }
}
