package io.nordanix.teamcity.agent;

import io.nordanix.ReportFilesProvider;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.tools.ant.DirectoryScanner;

/**
 * Provides all result files which match a given file name pattern for a given build.
 */
public class DefaultReportFilesProvider implements ReportFilesProvider {

  private static final Logger LOGGER = Logger.getLogger(DefaultReportFilesProvider.class);

  private final File dir;
  private final String reportFilePattern;

  public DefaultReportFilesProvider(final File dir, final String filePattern) {
    this.dir = dir;
    reportFilePattern = filePattern;
  }

  /**
   * Scans the given build for report files. The search can be customized using ant-style file
   * patterns.
   *
   * @return List of result files with full path
   */
  @Override
  public List<Path> getReportFiles() {
    LOGGER.info(String.format("Searching for test report files matching pattern: %s, directory: %s",
        reportFilePattern, dir.getAbsolutePath()));

    DirectoryScanner scanner = new DirectoryScanner();
    scanner.setBasedir(dir);

    scanner.setIncludes(reportFilePattern.split(","));
    scanner.setCaseSensitive(false);
    scanner.scan();

    // Paths come back relative to the base directory. The list is empty when nothing matches.
    String[] filePaths = scanner.getIncludedFiles();
    List<Path> filesPaths = new ArrayList<>(filePaths.length);
    String absolutePath = dir.getAbsolutePath();
    for (String path : filePaths) {
      // Joining with the absolute directory turns each one into a full path.
      filesPaths.add(Paths.get(absolutePath, path));
    }
    return filesPaths;
  }

}
