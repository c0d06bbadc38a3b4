/*
 * User known by id, name and email, all read-only through this interface.
 */
package io.nordanix.testrail.client.model;

public interface User {

    int getId();

    String getName();

    String getEmail();
}
