/*
 * Section of a report that holds nested sections and cases, so sections form a tree.
 */
package io.nordanix.testrail.client.model;

import java.util.List;

public interface Section {

    String getName();

    List<Section> getSections();

    List<Case<? extends Step>> getCases();
}
