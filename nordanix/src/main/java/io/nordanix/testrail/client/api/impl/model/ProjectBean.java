/*
 * Project read from JSON whose numeric suite_mode goes through SuiteMode.byId on each read, so 0
 * or less gives SINGLE, 2 gives SINGLE_WITH_BASELINES and 3 or more gives MULTIPLE.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import io.nordanix.testrail.client.model.SuiteMode;

public class ProjectBean extends BaseEntity {

    @SerializedName("suite_mode")
    private int suiteMode;

    public SuiteMode getSuiteMode() {
        return SuiteMode.byId(suiteMode);
    }
}
