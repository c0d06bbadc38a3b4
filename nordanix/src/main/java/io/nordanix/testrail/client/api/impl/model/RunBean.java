/*
 * Run read from JSON: its suite, optional plan, whether it includes all cases of the suite,
 * completion flag, link and configuration ids.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RunBean extends BaseEntity {

    @SerializedName("suite_id")
    private int suiteId;

    /**
     * Integer rather than int, so a missing plan_id stays null instead of becoming 0.
     */
    @SerializedName("plan_id")
    private Integer planId;

    @SerializedName("include_all")
    private boolean includeAll;

    @SerializedName("is_completed")
    private boolean completed;

    @SerializedName("url")
    private String url;

    @SerializedName("config_ids")
    private List<Integer> configIds = new ArrayList<>();

    public int getSuiteId() {
        return suiteId;
    }

    public Integer getPlanId() {
        return planId;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public boolean isCompleted() {
        return completed;
    }

    public String getUrl() {
        return url;
    }

    public List<Integer> getConfigIds() {
        // A null list yields a new empty one; items added to that list are not kept in the run.
        return configIds == null ? new ArrayList<>() : configIds;
    }
}
