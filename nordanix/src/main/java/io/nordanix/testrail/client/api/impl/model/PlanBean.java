/*
 * Test plan read from JSON: its link, completion flag and entries, where each entry groups the
 * runs made from one suite.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlanBean extends BaseEntity {

    @SerializedName("url")
    private String url;

    @SerializedName("is_completed")
    private boolean completed;

    @SerializedName("entries")
    private List<Entry> entries = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public boolean isCompleted() {
        return completed;
    }

    public List<Entry> getEntries() {
        // A null list yields a new empty one, so callers can loop without a check; items added to
        // that list are not kept in the plan.
        return entries == null ? new ArrayList<>() : entries;
    }

    public static class Entry {
        /**
         * Entry ids are read as strings, unlike the int ids that BaseEntity holds.
         */
        @SerializedName("id")
        private String id;

        @SerializedName("suite_id")
        private int suiteId;

        @SerializedName("runs")
        private List<RunBean> runs = new ArrayList<>();

        public String getId() {
            return id;
        }

        public int getSuiteId() {
            return suiteId;
        }

        public List<RunBean> getRuns() {
            // Returns the field as it is, without the empty-list fallback that getEntries gives.
            return runs;
        }
    }
}
