package io.nordanix;

import java.io.Serializable;

/**
 * Jira settings handed through an upload; no member is read by the engine.
 */
public interface JiraParameters extends Serializable {
}
