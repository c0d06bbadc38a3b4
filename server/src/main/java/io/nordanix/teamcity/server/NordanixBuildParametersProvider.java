/*
 * Builds the build parameters from the shared GlobalNordanixSettings. The TestRail servers are
 * copied into DTOs and joined by ServerDtoConverter into one string, and the activation mode,
 * license key, statistics flag and trial flag are added beside it. The same keys are also reported
 * as available on the agent.
 */
package io.nordanix.teamcity.server;

import io.nordanix.teamcity.common.util.ServerDtoConverter;
import io.nordanix.teamcity.common.util.TestRailServerDto;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import jetbrains.buildServer.serverSide.SBuild;
import jetbrains.buildServer.serverSide.parameters.BuildParametersProvider;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Exposes the global Nordanix settings as build parameters.
 */
public class NordanixBuildParametersProvider implements BuildParametersProvider {
    private static final Logger LOGGER = Logger.getLogger(NordanixBuildParametersProvider.class);
    private final GlobalNordanixSettings globalNordanixSettings;

    public NordanixBuildParametersProvider(GlobalNordanixSettings globalNordanixSettings) {
        this.globalNordanixSettings = globalNordanixSettings;
    }

    @NotNull
    @Override
    public Map<String, String> getParameters(@NotNull SBuild build, boolean emulationMode) {
        // The failure is logged with its cause, but the rethrown RuntimeException carries only the
        // message text.
        try {
            return getGlobalNordanixSettingsMap(build);
        } catch (Exception e) {
            String errorMessage = "Exception occurred while getting global nordanix settings parameters: ";
            LOGGER.error(errorMessage + e.getMessage(), e);
            throw new RuntimeException(errorMessage + e.getMessage());
        }
    }

    @NotNull
    @Override
    public Collection<String> getParametersAvailableOnAgent(@NotNull SBuild build) {
        // Builds the full map just to return its keys, and this call is not wrapped in the error
        // handling used by getParameters.
        return getGlobalNordanixSettingsMap(build).keySet();
    }

    private Map<String, String> getGlobalNordanixSettingsMap(SBuild build) {
        Map<String, String> params = new HashMap<>();
        // With no settings object, an empty map is returned and no parameters are supplied.
        if (null != globalNordanixSettings) {
            Map<String, TestRailServerDto> serverMap = globalNordanixSettings.getTestRailServers()
                    .entrySet().stream()
                    .collect(Collectors.toMap(e -> e.getKey(),
                            e -> {
                                TestRailServerMetadata metadata = e.getValue();
                                TestRailServerDto server = new TestRailServerDto();
                                server.setName(metadata.getName());
                                server.setUrl(metadata.getUrl());
                                server.setUserName(metadata.getUserName());
                                server.setPassword(metadata.getPassword());
                                return server;
                            },
                            (e1, e2) -> e1
                    ));
            // All servers go into one parameter, serialized by ServerDtoConverter with the
            // "TestRail" label.
            params.put("io.nordanix.test_rail_servers", ServerDtoConverter.toString(serverMap, "TestRail"));
            params.put("io.nordanix.online.activation", String.valueOf(globalNordanixSettings.isOnlineActivation()));
            // A null license key becomes an empty string.
            params.put("io.nordanix.license_key", StringUtils.defaultString(globalNordanixSettings.getLicenseKey()));
            params.put("io.nordanix.upload_statistics", String.valueOf(globalNordanixSettings.isUploadStatistics()));
            params.put("io.nordanix.trial", String.valueOf(globalNordanixSettings.isTrial()));
        }
        return params;
    }
}
