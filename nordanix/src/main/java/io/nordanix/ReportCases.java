package io.nordanix;

import io.nordanix.testrail.client.model.Status;
import io.nordanix.testrail.client.model.StepWithResult;
import io.nordanix.testreport.model.CaseDefaults;
import io.nordanix.testreport.model.ReportCaseWithResult;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the cases a test report gives.
 */
public final class ReportCases {

    private ReportCases() {
    }

    /**
     * One case with its result; its title is the test name, or the full name (class and test)
     * where full case names are allowed; the full name is also the key of the case-name-to-id map.
     */
    public static ReportCaseWithResult createCase(CaseDefaults context, String name, String className, Status status, String output,
                      List<StepWithResult> steps) {
        String fullName = StringUtils.isEmpty(className) ? name : className + "." + name;
        ReportCaseWithResult result = ReportHelper.createResult(context, context.isFullCaseNames() ? fullName : name, fullName, status,
                null, steps);
        result.setComment(output);
        return result;
    }

    /** The name given to a case known only by its TestRail id. */
    public static String caseName(int caseId) {
        return ReportHelper.indexedMessage(caseId);
    }
}
