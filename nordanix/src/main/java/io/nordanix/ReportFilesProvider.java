/*
 * Supplies the report files an upload reads, as a list of paths.
 */
package io.nordanix;

import java.nio.file.Path;
import java.util.List;

public interface ReportFilesProvider {

    List<Path> getReportFiles();
}
