package io.nordanix.testrail;

import io.nordanix.testrail.client.api.TestRailClient;
import io.nordanix.testrail.client.utils.ErrorsCollector;
import io.nordanix.testreport.model.nordanix.Nordanix;

/**
 * Gives the TestRail client a test's values are looked up with: the project's own.
 */
public class ClientResolver {

    public TestRailClient resolve(Nordanix properties, TestRailProject project, ErrorsCollector errors) {
        return project.getClient();
    }
}
