package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * What a report file gives: its sections, the cases with a TestRail id, and the cases outside
 * any section.
 */
public class ReportData {

    private final List<Section> sections = new ArrayList<>();
    private final List<Case<? extends Step>> casesWithIds = new ArrayList<>();
    private final List<Case<? extends Step>> globalCases = new ArrayList<>();

    public void addAll(ReportData other) {
        sections.addAll(other.sections);
        casesWithIds.addAll(other.casesWithIds);
        globalCases.addAll(other.globalCases);
    }

    /** Adds a case that has a TestRail id. */
    public void addCaseWithId(Case<? extends Step> testCase) {
        casesWithIds.add(testCase);
    }

    /** Adds a case that has no TestRail id. */
    public void addGlobalCase(Case<? extends Step> testCase) {
        globalCases.add(testCase);
    }

    public void addSection(Section section) {
        sections.add(section);
    }

    public List<Section> getSections() {
        return sections;
    }

    public List<Case<? extends Step>> getCasesWithIds() {
        return casesWithIds;
    }

    public List<Case<? extends Step>> getGlobalCases() {
        return globalCases;
    }
}
