/*
 * User read from JSON: the id and name come from BaseEntity and the email from "email", which
 * together meet the User interface.
 */
package io.nordanix.testrail.client.api.impl.model;

import com.google.gson.annotations.SerializedName;

import io.nordanix.testrail.client.model.User;

public class UserBean extends BaseEntity implements User {

    @SerializedName("email")
    private String email;

    @Override
    public String getEmail() {
        return email;
    }
}
