/*
 * Section read from JSON with its suite id and the id of its parent section, an Integer that stays
 * null when the JSON gives no parent.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

public class SectionBean extends BaseEntity {

    @SerializedName("suite_id")
    private int suiteId;

    @SerializedName("parent_id")
    private Integer parentId;

    public int getSuiteId() {
        return suiteId;
    }

    public Integer getParentId() {
        return parentId;
    }
}
