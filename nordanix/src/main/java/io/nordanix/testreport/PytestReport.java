package io.nordanix.testreport;

import io.nordanix.testreport.model.ReportFormat;

/**
 * pytest's JUnit XML: read as JUnit XML; the properties record_property writes carry a test's
 * Nordanix values, and the dotted classname (module path and class) names its section.
 */
public class PytestReport extends JUnitReport {

    @Override
    protected ReportFormat format() {
        return ReportFormat.PYTEST_NORDANIX;
    }
}
