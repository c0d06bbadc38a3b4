/*
 * Builds flat string maps describing plugin events and hands each to StatisticsService.send. Both
 * event kinds share the base fields from event(); export events add the activation mode, the
 * report format and the error message of a failed upload.
 */
package io.nordanix;

import io.nordanix.commons.http.ProxySettings;
import io.nordanix.commons.statistics.ServerType;
import io.nordanix.stub.services.StatisticsService;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports plugin use to the statistics service: uploads done or failed, and settings saved.
 */
public final class NordanixStatisticsCollector {

    private NordanixStatisticsCollector() {
    }

    public static void collectExportEvent(ServerType serverType, boolean onlineActivation, String licenseKey,
                                          TestRailParameters testRailParameters, UploadParameters uploadParameters,
                                          JiraParameters jiraParameters) {
        // The short form sends no plugin or server version and no error.
        collectExportEvent(serverType, null, null, onlineActivation, licenseKey, testRailParameters, uploadParameters,
                jiraParameters, null);
    }

    public static void collectExportEvent(ServerType serverType, String pluginVersion, String serverVersion,
                                          boolean onlineActivation, String licenseKey,
                                          TestRailParameters testRailParameters, UploadParameters uploadParameters,
                                          JiraParameters jiraParameters, Exception error) {
        Map<String, String> event = event("export", serverType, pluginVersion, serverVersion, licenseKey);
        event.put("onlineActivation", String.valueOf(onlineActivation));
        // String.valueOf yields "null" for a missing format instead of throwing.
        event.put("reportFormat", String.valueOf(uploadParameters.getReportFormat()));
        // Null for a successful upload; HashMap accepts the null value, so the key is still
        // present.
        event.put("error", error == null ? null : error.getMessage());
        StatisticsService.send(event);
    }

    public static void collectConfigEvent(ServerType serverType, String pluginVersion, String serverVersion,
                                          String licenseKey, ProxySettings proxySettings) {
        // Config events carry only the base fields.
        StatisticsService.send(event("config", serverType, pluginVersion, serverVersion, licenseKey));
    }

    private static Map<String, String> event(String kind, ServerType serverType, String pluginVersion,
                                             String serverVersion, String licenseKey) {
        // A new map per event, so puts for one event cannot affect another.
        Map<String, String> event = new HashMap<>();
        event.put("event", kind);
        event.put("server", String.valueOf(serverType));
        event.put("pluginVersion", pluginVersion);
        event.put("serverVersion", serverVersion);
        // Only whether a non-empty key was given is recorded, not the key itself; e.g. "" and null
        // both give "false".
        event.put("licensed", String.valueOf(licenseKey != null && !licenseKey.isEmpty()));
        return event;
    }
}
