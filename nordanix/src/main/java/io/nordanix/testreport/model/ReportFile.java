package io.nordanix.testreport.model;

import java.io.File;

/**
 * A loaded report file.
 */
public interface ReportFile {

    File getFile();
}
