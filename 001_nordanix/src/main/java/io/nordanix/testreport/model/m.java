package io.nordanix.testreport.model;

import java.io.File;

public class m implements l {

    private final File file;

    public m(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }
}
