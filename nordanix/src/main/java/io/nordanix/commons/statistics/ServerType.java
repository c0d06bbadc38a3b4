/*
 * Server types; TeamCity is the single constant.
 */
package io.nordanix.commons.statistics;

public enum ServerType {
    TeamCity
}
