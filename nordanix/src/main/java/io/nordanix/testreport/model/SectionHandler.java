/*
 * Processes a list of sections; AbstractTestReport runs its collected sections through one before
 * placing them.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Section;

import java.util.List;

public interface SectionHandler {

    void handle(List<Section> sections);

}
