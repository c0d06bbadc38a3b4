/*
 * Runs NordanixPublisherRunner as the agent would, with a fake context and a build logger that
 * records each line with its level as a prefix. Each test starts from the same runner and config
 * parameters and expects the given licence key to be refused, so the step ends without writing to
 * TestRail. The tests check how that refusal, a missing server, debug logging and interruption
 * show up in the finish status and the log. Two more check that engine SLF4J logging reaches the
 * build log only while a TeamCityBuildLogger is open, and that the agent Spring descriptor
 * registers the runner.
 */
package io.nordanix.teamcity.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.nordanix.teamcity.agent.log.TeamCityBuildLogger;
import io.nordanix.teamcity.common.util.MessagesUtils;
import io.nordanix.teamcity.common.util.ServerDtoConverter;
import io.nordanix.teamcity.common.util.TestRailServerDto;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jetbrains.buildServer.agent.AgentBuildRunner;
import jetbrains.buildServer.agent.BuildFinishedStatus;
import jetbrains.buildServer.agent.BuildParametersMap;
import jetbrains.buildServer.agent.BuildProcess;
import jetbrains.buildServer.agent.BuildProgressLogger;
import jetbrains.buildServer.agent.BuildRunnerContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class NordanixPublisherRunnerTest {

    /**
     * The text Nordanix.uploadTestReport throws when the licence service grants nothing, as the
     * fake logger records it with its "error " prefix.
     */
    private static final String REFUSED = "error The Nordanix licence is not valid: the upload is refused";

    @TempDir
    Path dir;
    /**
     * Holds each logged line as level plus message; a CopyOnWriteArrayList so the test can read it
     * while another thread may still be appending.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * A mutable copy, since Map.of is immutable and tests change single parameters with put before
     * calling start.
     */
    private final Map<String, String> runner = new HashMap<>(Map.of(
            "io.nordanix.test_rail_server_name", "main",
            "io.nordanix.test_rail_project", "Shop",
            "io.nordanix.test_rail_test_path", "Suite/Section",
            "io.nordanix.result_format", "JUNIT",
            "io.nordanix.search_mode", "PATH",
            "io.nordanix.nordanix.result_files_pattern", "**/*.xml",
            "io.nordanix.fail_build_if_upload_fails", "true"));
    /**
     * When set, message() sleeps for a minute before recording, keeping the step busy so the
     * interrupt lands while it still runs; volatile so the flag the test sets is seen by whichever
     * thread logs.
     */
    private volatile boolean blockLog;

    private final BuildProgressLogger buildLogger = new BuildProgressLogger() {
        public void message(String message) {
            if (blockLog) {
                try {
                    Thread.sleep(60_000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that sleep cleared, so the interrupted state
                    // stays visible further up.
                    Thread.currentThread().interrupt();
                }
            }
            log.add("message " + message);
        }

        public void warning(String message) {
            log.add("warning " + message);
        }

        public void error(String message) {
            log.add("error " + message);
        }

        public void exception(Throwable throwable) {
            log.add("exception " + throwable.getMessage());
        }
    };

    private BuildProcess start() throws Exception {
        TestRailServerDto server = new TestRailServerDto();
        server.setName("main");
        server.setUrl("http://testrail.invalid");
        server.setUserName("qa");
        server.setPassword("secret");
        // Global configuration: the server map is serialised with ServerDtoConverter under the
        // name "main", which the runner's server name must match.
        Map<String, String> config = Map.of(
                "io.nordanix.test_rail_servers", ServerDtoConverter.toString(Map.of("main", server), "TestRail"),
                "io.nordanix.license_key", "some-key",
                "io.nordanix.online.activation", "true",
                "io.nordanix.upload_statistics", "true",
                "io.nordanix.trial", "false");
        BuildRunnerContext context = new BuildRunnerContext() {
            public Map<String, String> getRunnerParameters() {
                return runner;
            }

            public Map<String, String> getConfigParameters() {
                return config;
            }

            public File getWorkingDirectory() {
                return dir.toFile();
            }

            public BuildParametersMap getBuildParameters() {
                return () -> Map.of("TEAMCITY_VERSION", "2024.12");
            }
        };
        // Builds the process from the runner with the fake logger and context and starts it;
        // callers then wait for or interrupt it.
        BuildProcess process = new NordanixPublisherRunner().createBuildProcess(() -> buildLogger, context);
        process.start();
        return process;
    }

    @Test
    void refusedUploadFailsTheStep() throws Exception {
        assertEquals(BuildFinishedStatus.FINISHED_FAILED, start().waitFor());
        assertTrue(log.contains(REFUSED), log::toString);
        // With failing switched on, the notice that a failed upload is tolerated must not appear.
        assertFalse(log.contains("message " + MessagesUtils.getMessage("logFailIfUploadFalse")));
    }

    @Test
    void refusedUploadIsToleratedWhenFailingIsOff() throws Exception {
        runner.put("io.nordanix.fail_build_if_upload_fails", "false");
        assertEquals(BuildFinishedStatus.FINISHED_SUCCESS, start().waitFor());
        assertTrue(log.containsAll(List.of(REFUSED, "message " + MessagesUtils.getMessage("logFailIfUploadFalse"))),
                log::toString);
    }

    @Test
    void reportsServerMissingFromGlobalConfiguration() throws Exception {
        // "other" is absent from the configured server map, which only holds "main".
        runner.put("io.nordanix.test_rail_server_name", "other");
        assertEquals(BuildFinishedStatus.FINISHED_FAILED, start().waitFor());
        assertTrue(log.contains("error Could not find TestRail server with name: other"
                + " in the Nordanix global configuration"), log::toString);
    }

    @Test
    void debugLogGoesToFileInWorkingDirectory() throws Exception {
        runner.put("io.nordanix.enable_debug_log", "true");
        start().waitFor();
        String file = Files.readString(dir.resolve(TeamCityBuildLogger.NORDANIX_LOG_NAME));
        // substring(6) drops the "error " prefix the fake logger adds, leaving the bare message
        // the debug file shows after the logger name.
        assertTrue(file.contains("[ERROR] io.nordanix.teamcity.agent.NordanixPublisherProcess - "
                + REFUSED.substring(6)), file);
    }

    @Test
    void interruptEndsTheStepInterrupted() throws Exception {
        blockLog = true;
        BuildProcess process = start();
        // The interrupt arrives while logging is held up by blockLog.
        process.interrupt();
        assertEquals(BuildFinishedStatus.INTERRUPTED, process.waitFor());
        assertTrue(process.isInterrupted());
    }

    @Test
    void engineLoggingReachesTheBuildLog() throws Exception {
        try (TeamCityBuildLogger ignored = new TeamCityBuildLogger(buildLogger, false, dir.toFile())) {
            // This engine logger name is routed to the build log while the TeamCityBuildLogger is
            // open; the call after close must leave no entry, so exactly one line is expected.
            LoggerFactory.getLogger("io.nordanix.DefaultReportUploader").info("uploaded");
        }
        LoggerFactory.getLogger("io.nordanix.DefaultReportUploader").info("after close");
        assertEquals(List.of("message uploaded"), log);
    }

    @Test
    void agentDescriptorRegistersTheRunner() {
        try (ClassPathXmlApplicationContext spring =
                     new ClassPathXmlApplicationContext("META-INF/build-agent-plugin-nordanix.xml")) {
            // getBean by type also fails if the descriptor defines more than one AgentBuildRunner.
            assertInstanceOf(NordanixPublisherRunner.class, spring.getBean(AgentBuildRunner.class));
        }
    }
}
