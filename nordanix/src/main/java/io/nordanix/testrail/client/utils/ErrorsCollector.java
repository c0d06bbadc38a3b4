package io.nordanix.testrail.client.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the problems found while preparing an upload, so they can be reported together.
 */
public class ErrorsCollector {

    private final List<String> errors = new ArrayList<>();

    public void add(String message, Object... args) {
        errors.add(args.length == 0 ? message : String.format(message, args));
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}
