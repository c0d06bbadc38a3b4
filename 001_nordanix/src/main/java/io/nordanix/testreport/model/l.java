package io.nordanix.testreport.model;

import java.io.File;

/**
 * A loaded report file.
 */
public interface l {

    File getFile();
}
