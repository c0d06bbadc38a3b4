/*
 * A report project with a settable name and a list of suites. addSuites appends to that list, and
 * getSuites returns the live list.
 */
package io.nordanix.testreport.model;

import io.nordanix.testrail.client.model.Project;
import io.nordanix.testrail.client.model.Suite;

import java.util.ArrayList;
import java.util.List;

public class ReportProject implements Project {

    private String name;
    private final List<Suite> suites = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<Suite> getSuites() {
        return suites;
    }

    /**
     * Appends after any earlier suites and never clears them; a null list fails here.
     */
    public void addSuites(List<Suite> suites) {
        this.suites.addAll(suites);
    }
}
