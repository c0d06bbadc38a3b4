/*
 * Milestone read from JSON with an optional parent id and its child milestones, each itself a
 * MilestoneBean, so nesting can go to any depth.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MilestoneBean extends BaseEntity {

    @SerializedName("parent_id")
    private Integer parentId;

    @SerializedName("milestones")
    private List<MilestoneBean> milestones = new ArrayList<>();

    public Integer getParentId() {
        return parentId;
    }

    public List<MilestoneBean> getMilestones() {
        // A null list yields a new empty one, so adding to it does not change the bean.
        return milestones == null ? new ArrayList<>() : milestones;
    }
}
