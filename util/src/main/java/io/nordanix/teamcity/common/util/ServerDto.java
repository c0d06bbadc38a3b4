/*
 * Plain mutable bean holding four string fields for one server: name, URL, user name and password.
 * Each field has only a getter and setter, with no constructor defaults or checks, so any field
 * stays null until set.
 */
package io.nordanix.teamcity.common.util;

/**
 * Connection details of one configured server, passed to the agent as JSON.
 */
public class ServerDto {

    private String name;
    private String url;
    private String userName;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
