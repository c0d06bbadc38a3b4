/*
 * Checks DefaultReportFilesProvider against a temporary tree: each comma-separated pattern is
 * applied, matching ignores case, and results come back as full paths under the root.
 */
package io.nordanix.teamcity.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultReportFilesProviderTest {

    @Test
    void findsFilesOfEveryPatternIgnoringCaseWithFullPaths(@TempDir Path dir) throws Exception {
        for (String name : List.of("a/Report.XML", "a/b/c.xml", "a/notes.txt", "x.json", "y.json")) {
            Files.createDirectories(dir.resolve(name).getParent());
            Files.createFile(dir.resolve(name));
        }
        List<Path> files = new DefaultReportFilesProvider(dir.toFile(), "**/*.xml,X.JSON").getReportFiles();
        assertEquals(Set.of(dir.resolve("a/Report.XML"), dir.resolve("a/b/c.xml"), dir.resolve("x.json")),
                Set.copyOf(files));
        assertEquals(3, files.size());
    }
}
