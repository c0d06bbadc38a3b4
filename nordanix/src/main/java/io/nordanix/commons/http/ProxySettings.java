/*
 * Immutable holder for proxy connection details, set once through the constructor and read through
 * getters. It is Serializable, so it can travel through Java serialization.
 */
package io.nordanix.commons.http;

import java.io.Serializable;

/**
 * The proxy TestRail is reached through: protocol (http, https or socks), host, port and credentials.
 */
public class ProxySettings implements Serializable {

    /**
     * A fixed id keeps serialized forms readable while the set of fields stays the same.
     */
    private static final long serialVersionUID = 1L;

    private final String protocol;
    private final String host;
    private final int port;
    private final String userName;
    private final String password;

    /**
     * Nothing is validated: any port and null strings are kept exactly as given.
     */
    public ProxySettings(String protocol, String host, int port, String userName, String password) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
