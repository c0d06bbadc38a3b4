/*
 * Checks a map of properties by first flagging each mandatory name whose value is absent or empty,
 * then passing the same map and the growing error list to a subclass hook for further checks. The
 * combined list is returned, and it is empty when nothing failed.
 */
package io.nordanix.teamcity.server;

import io.nordanix.teamcity.common.util.MessagesUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.buildServer.serverSide.InvalidProperty;
import jetbrains.buildServer.serverSide.PropertiesProcessor;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractPropertiesProcessor implements PropertiesProcessor {

	@Override
	public Collection<InvalidProperty> process(Map<String, String> properties) {
		List<InvalidProperty> invalidProperties = new ArrayList<InvalidProperty>();

		for (String propName: getMandatoryPropertyNames()) {
			String value = properties.get(propName);
			// StringUtils.isEmpty treats a missing key (null) and "" alike as missing, but a value
			// of only spaces such as " " passes this check.
			if (StringUtils.isEmpty(value)) {
				invalidProperties.add(new InvalidProperty(propName, MessagesUtils.getMessage("thisFieldIsRequired")));
			}
		}

		// The hook runs after the mandatory check, so the list it receives may already hold
		// required-field errors, and it can append its own.
		processOtherProperties(properties, invalidProperties);
		return invalidProperties;
	}

	protected abstract void processOtherProperties(Map<String, String> properties, List<InvalidProperty> invalidProperties);

	protected abstract Set<String> getMandatoryPropertyNames();
}
