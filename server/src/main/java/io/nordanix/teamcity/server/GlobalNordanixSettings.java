/*
 * Holds the plugin's global settings as a bean that XStream maps to and from XML under the given
 * aliases. It covers license fields, a name-keyed map of TestRail servers, and statistics and
 * trial flags. setValues overwrites every field from another instance, and getLicenseStatus turns
 * the stored expiration text into a status string.
 */
package io.nordanix.teamcity.server;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;

import io.nordanix.teamcity.common.util.NordanixConstants;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.Setter;

@XStreamAlias("nordanix")
@Data
@Setter
public class GlobalNordanixSettings {
	@XStreamAlias("onlineActivation")
	private boolean onlineActivation;

	@XStreamAlias("licenseKey")
	@XStreamConverter(TestRailPasswordConverter.class)
	private String licenseKey;

	@XStreamAlias("licenseExpirationDate")
	private String licenseExpirationDate;

	@XStreamAlias("testrailServers")
	private Map<String, TestRailServerMetadata> testRailServers = new HashMap<String, TestRailServerMetadata>();

	/**
	 * Defaults to true for a freshly constructed instance.
	 */
	@XStreamAlias("uploadStatistics")
	private boolean uploadStatistics = true;

	@XStreamAlias("trial")
	private boolean trial;

	public void setValues(GlobalNordanixSettings anotherBean) {
		this.onlineActivation = anotherBean.isOnlineActivation();
		this.licenseKey = anotherBean.getLicenseKey();
		this.licenseExpirationDate = anotherBean.getLicenseExpirationDate();
		// The other bean's map is assigned by reference, so both instances share it. If that
		// bean's field is null, this one gets the immutable empty map from the getter.
		this.testRailServers = anotherBean.getTestRailServers();
		this.uploadStatistics = anotherBean.isUploadStatistics();
		this.trial = anotherBean.isTrial();
	}

	/**
	 * "N/A" when no date is stored, and "Valid" for the literal "Perpetual". Otherwise the text is
	 * parsed with the shared DATE_FORMAT and compared to the current time, and text that does not
	 * parse raises a RuntimeException instead of a status.
	 */
	public String getLicenseStatus() {
		if (licenseExpirationDate == null) {
			return "N/A";
		}
		if (licenseExpirationDate.equals("Perpetual")) {
			return "Valid";
		}
		Date now = new Date();
		try {
			// compareTo below zero means the expiration is strictly earlier than now. A date equal
			// to the current instant still reports "Valid".
			return NordanixConstants.DATE_FORMAT.get().parse(licenseExpirationDate).compareTo(now) < 0 ? "Expired" : "Valid";
		} catch (ParseException ex) {
			throw new RuntimeException("Could not parse expiration date: " + licenseExpirationDate, ex);
		}
	}

	/**
	 * Returns the text "checked" when the flag is set and an empty string otherwise.
	 */
	public String isUploadStatisticsChecked() {
		return uploadStatistics ? "checked" : "";
	}

	public Map<String, TestRailServerMetadata> getTestRailServers() {
		// A null field, set through the setter, yields an immutable empty map so callers can
		// iterate without a null check. Puts on that returned map will fail.
		return testRailServers == null ? Collections.<String, TestRailServerMetadata>emptyMap() : testRailServers;
	}
}
