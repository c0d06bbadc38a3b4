/*
 * Describes TestRail connection settings (URL, credentials, timeout and an optional proxy) as a
 * Serializable interface, filled through a nested Builder that sets values on a single
 * TestRailParametersImpl.
 */
package io.nordanix;

import io.nordanix.commons.http.ProxySettings;

import java.io.Serializable;
import java.util.Optional;

import javax.validation.constraints.NotNull;

public interface TestRailParameters extends Serializable {

	static Builder builder(String url, String username, String password) {
		return new Builder(url, username, password);
	}

	@NotNull
	String getUrl();

	@NotNull
	String getUsername();

	@NotNull
	String getPassword();

	int getTimeout();

	Optional<ProxySettings> getProxySettings();

	class Builder {

		private final TestRailParametersImpl testRailParameters;

		private Builder(String url, String username, String password) {
			testRailParameters = new TestRailParametersImpl(url, username, password);
		}

		public Builder timeout(int timeout) {
			testRailParameters.setTimeout(timeout);
			return this;
		}

		public Builder proxySettings(ProxySettings settings) {
			testRailParameters.setProxySettings(settings);
			return this;
		}

		/**
		 * Returns the same object the builder has been changing, so two build calls give one
		 * shared instance, and later timeout or proxySettings calls change the result already
		 * returned.
		 */
		public TestRailParameters build() {

			return testRailParameters;
		}

	}

}
