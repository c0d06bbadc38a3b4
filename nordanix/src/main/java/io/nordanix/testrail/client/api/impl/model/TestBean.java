/*
 * Gson-filled test entity that maps only the case_id JSON key; it holds no name, so getName always
 * returns null and setName throws UnsupportedOperationException.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import io.nordanix.testrail.client.model.Test;

public class TestBean extends BaseEntity implements Test {

    @SerializedName("case_id")
    private int caseId;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(final String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getCaseId() {
        return caseId;
    }

}
