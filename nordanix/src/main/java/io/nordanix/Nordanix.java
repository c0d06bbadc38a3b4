/*
 * Gates uploads behind the licence service: getLicense turns the properties the service grants
 * into a LicenseInfo, and uploadTestReport checks that licence before handing the working
 * directory to DefaultReportUploader.
 */
package io.nordanix;

import io.nordanix.commons.http.ProxySettings;
import io.nordanix.stub.services.LicenseService;
import io.nordanix.testrail.ResultsUploader;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Optional;
import java.util.Properties;

/**
 * The engine's entry points: the licence check and the upload of test reports behind it.
 */
public final class Nordanix {

    /**
     * Static entry points only.
     */
    private Nordanix() {
    }

    /** The licence a key or licence file text stands for, as the licence service answers; empty when refused. */
    public static Optional<LicenseInfo> getLicense(String licenseKeyOrFileText, ProxySettings proxySettings) {
        // Only the proxy host is passed to the service, null when no proxy is set.
        return LicenseService.activate(licenseKeyOrFileText, proxySettings == null ? null : proxySettings.getHost())
                .map(Nordanix::license);
    }

    /** Uploads the test reports from the working directory, when the licence is present, paid and not expired. */
    public static ResultsUploader.UploadResult uploadTestReport(String licenseKey, TestRailParameters testRailParameters,
                                                                UploadParameters uploadParameters,
                                                                ReportFilesProvider reportFilesProvider,
                                                                JiraParameters jiraParameters) throws Exception {
        // Uses the TestRail proxy for the licence call; an empty answer throws before TestRail is
        // contacted.
        LicenseInfo license = getLicense(licenseKey, testRailParameters.getProxySettings().orElse(null))
                .orElseThrow(() -> new IllegalStateException("The Nordanix licence is not valid: the upload is refused"));
        // Trial and perpetual licences pass here as long as they are neither free nor expired.
        if (license.isFree() || license.isExpired()) {
            throw new IllegalStateException("The Nordanix licence is free or expired: the upload is refused");
        }
        // The report root is the process's current directory as an absolute path.
        return new DefaultReportUploader().upload(Paths.get("").toAbsolutePath(), testRailParameters, uploadParameters,
                reportFilesProvider, jiraParameters);
    }

    private static LicenseInfo license(Properties granted) {
        // "expires" holds epoch milliseconds; a non-numeric value throws NumberFormatException
        // here, and an absent one means no expiry date.
        Date expires = granted.containsKey("expires") ? new Date(Long.parseLong(granted.getProperty("expires"))) : null;
        return new LicenseInfo() {
            public boolean isFree() {
                return Boolean.parseBoolean(granted.getProperty("free"));
            }

            public boolean isExpired() {
                // Perpetual licences never expire, and a licence without a date is not expired;
                // e.g. a date one second in the past with perpetual unset gives true.
                return !isPerpetual() && expires != null && expires.before(new Date());
            }

            public boolean isPerpetual() {
                return Boolean.parseBoolean(granted.getProperty("perpetual"));
            }

            public boolean isTrial() {
                return Boolean.parseBoolean(granted.getProperty("trial"));
            }

            public Date getExpirationDate() {
                return expires;
            }

            public byte[] getLicenseKey() {
                // The key text as UTF-8 bytes, an empty array when the service sent none.
                return granted.getProperty("key", "").getBytes(StandardCharsets.UTF_8);
            }
        };
    }
}
