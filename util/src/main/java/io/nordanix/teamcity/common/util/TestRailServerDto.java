package io.nordanix.teamcity.common.util;

/**
 * Server object holding TestRail server details.
 */
public class TestRailServerDto extends ServerDto {

}
