package io.nordanix.testreport.model;

@FunctionalInterface
public interface ResultConsumer {
    void accept(ReportCaseWithResult testCase);
}
