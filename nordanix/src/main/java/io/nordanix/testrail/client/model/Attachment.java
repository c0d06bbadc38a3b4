package io.nordanix.testrail.client.model;

import java.nio.file.Path;

/**
 * A file to be attached to a TestRail result.
 */
public class Attachment {

    private final String name;
    private final Path file;

    public Attachment(String name, Path file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public Path getFile() {
        return file;
    }
}
