/*
 * Holds the id and name that Gson reads from TestRail's JSON keys "id" and "name"; the other beans
 * extend it to share these fields and their accessors.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

/**
 * A TestRail entity known by its id and name.
 */
public class BaseEntity {

    public static int b;

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
