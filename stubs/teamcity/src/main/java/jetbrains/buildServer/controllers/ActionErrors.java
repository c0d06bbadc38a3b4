// Stand-in for TeamCity's API type jetbrains.buildServer.controllers.ActionErrors.
package jetbrains.buildServer.controllers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the errors of one form submission, each under the id of the form element it belongs to.
 */
public class ActionErrors {

    /**
     * One error: the id of its form element and the message shown there.
     */
    public record Error(String id, String message) {
    }

    private final List<Error> errors = new ArrayList<>();

    public void addError(String id, String message) {
        errors.add(new Error(id, message));
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * @return the errors in the order they were added
     */
    public List<Error> getErrors() {
        return Collections.unmodifiableList(errors);
    }
}
