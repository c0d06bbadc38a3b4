package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Case;
import io.nordanix.testrail.client.model.Section;
import io.nordanix.testrail.client.model.Step;
import io.nordanix.testrail.client.model.Suite;

import java.util.ArrayList;
import java.util.List;

/**
 * A suite of the report. A suite made beside another holds cases that already have TestRail ids:
 * they are written to the TestRail suite of the other one as they are.
 */
public class ReportSuite implements Suite {

    private final String name;
    private final ReportSuite beside;
    private final List<Section> sections = new ArrayList<>();
    private final List<Case<? extends Step>> cases = new ArrayList<>();

    public ReportSuite(String name) {
        this(name, null);
    }

    public ReportSuite(String name, ReportSuite beside) {
        this.name = name;
        this.beside = beside;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The suite this one stands beside, or null. */
    public ReportSuite getBeside() {
        return beside;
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

    public void addCases(List<Case<? extends Step>> cases) {
        this.cases.addAll(cases);
    }
}
