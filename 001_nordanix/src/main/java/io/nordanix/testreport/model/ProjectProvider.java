package io.nordanix.testreport.model;

import io.nordanix.S;
import io.nordanix.testrail.client.model.Project;

public interface ProjectProvider {
    Project get(S context) throws Exception;
}
