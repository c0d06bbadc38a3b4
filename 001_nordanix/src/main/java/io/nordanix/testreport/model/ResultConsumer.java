package io.nordanix.testreport.model;

@FunctionalInterface
public interface ResultConsumer {
    void accept(g testCase);
}
