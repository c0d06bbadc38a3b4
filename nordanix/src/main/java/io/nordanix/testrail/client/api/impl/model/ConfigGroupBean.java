/*
 * Configuration group read from JSON: its inherited id and name, plus its configurations from
 * "configs", each read only as an id and name.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfigGroupBean extends BaseEntity {

    @SerializedName("configs")
    private List<BaseEntity> configs = new ArrayList<>();

    public List<BaseEntity> getConfigs() {
        return configs;
    }
}
