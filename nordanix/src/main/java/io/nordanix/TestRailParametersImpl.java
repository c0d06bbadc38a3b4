/*
 * Holds TestRail connection settings: URL and credentials are fixed at construction, while timeout
 * and proxy can be set afterwards.
 */
package io.nordanix;

import io.nordanix.commons.http.ProxySettings;

import java.util.Optional;

/**
 * The TestRail connection settings TestRailParameters.Builder fills in.
 */
public class TestRailParametersImpl implements TestRailParameters {

	private static final long serialVersionUID = 1L;

	private final String url;
	private final String username;
	private final String password;
	/**
	 * 0 until setTimeout is called.
	 */
	private int timeout;
	private ProxySettings proxySettings;

	public TestRailParametersImpl(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public Optional<ProxySettings> getProxySettings() {
		// Empty until a proxy is set, or after setting null.
		return Optional.ofNullable(proxySettings);
	}

	/**
	 * Nordanix.uploadTestReport also reads this proxy for the licence call.
	 */
	public void setProxySettings(ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
	}
}
