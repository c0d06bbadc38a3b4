/*
 * Builds one case result from resolved defaults and a TestRail case id.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.CaseWithResult;

@FunctionalInterface
public interface CaseFactory {
    CaseWithResult<?> create(CaseDefaults resolvedNode, int caseId);
}
