/*
 * Wraps a File as a ReportFile and returns it unchanged.
 */
package io.nordanix.testreport.model;

import java.io.File;

public class DefaultReportFile implements ReportFile {

    private final File file;

    public DefaultReportFile(File file) {
        this.file = file;
    }

    @Override
    public File getFile() {
        return file;
    }
}
