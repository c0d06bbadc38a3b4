package io.nordanix.commons;

/**
 * How existing TestRail cases are found: by title within their own section, or anywhere in the suite.
 */
public enum SearchMode {
    PATH, NAME
}
