/*
 * A named report section holding child sections and cases. Both lists start empty, and the add
 * methods append copies of the given entries to them. The getters return the live lists, so
 * additions through them also land here.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Step;

import java.util.ArrayList;
import java.util.List;

public class ReportSection implements Section {

    private final String name;
    private final List<Section> sections = new ArrayList<>();
    private final List<Case<? extends Step>> cases = new ArrayList<>();

    public ReportSection(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Section> getSections() {
        return sections;
    }

    @Override
    public List<Case<? extends Step>> getCases() {
        return cases;
    }

    public void addSections(List<Section> sections) {
        this.sections.addAll(sections);
    }

    /**
     * Appends after any earlier cases, keeping their order; the caller's list is not kept.
     */
    public void addCases(List<? extends Case<? extends Step>> cases) {
        this.cases.addAll(cases);
    }
}
