/*
 * Runs the Nordanix test report upload as a TeamCity build step on its own thread. start submits
 * call to a new single-thread executor, and TeamCity then polls isFinished and blocks in waitFor,
 * which applies the optional timeout in minutes and maps cancellation to INTERRUPTED. call reads
 * the config and runner parameters, builds the TestRail and upload settings, scans the working
 * directory for report files and uploads them, then records an export event when statistics are
 * allowed. An upload failure is logged, and a runner flag decides whether it fails the step. start
 * must run before the other BuildProcess methods, because they all use the future it sets.
 */
package io.nordanix.teamcity.agent;

import com.fasterxml.jackson.core.type.TypeReference;

import io.nordanix.Nordanix;
import io.nordanix.NordanixStatisticsCollector;
import io.nordanix.RunId;
import io.nordanix.TestRailParameters;
import io.nordanix.UploadParameters;
import io.nordanix.commons.SearchMode;
import io.nordanix.commons.UploadMode;
import io.nordanix.commons.statistics.ServerType;
import io.nordanix.teamcity.agent.log.TeamCityBuildLogger;
import io.nordanix.teamcity.agent.util.AgentUtils;
import io.nordanix.teamcity.common.util.MessagesUtils;
import io.nordanix.teamcity.common.util.ProjectUtils;
import io.nordanix.teamcity.common.util.NordanixUtils;
import io.nordanix.teamcity.common.util.ServerDtoConverter;
import io.nordanix.teamcity.common.util.TestRailServerDto;
import io.nordanix.testreport.model.ReportFormat;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import jetbrains.buildServer.RunBuildException;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildFinishedStatus;
import jetbrains.buildServer.agent.BuildProcess;
import jetbrains.buildServer.agent.BuildRunnerContext;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NordanixPublisherProcess implements BuildProcess, Callable<BuildFinishedStatus> {

  /**
   * Passed as the separator when the custom case field and custom result field parameters are
   * turned into maps.
   */
  public static final String SPLIT_PARAM = "=";

  private static final Logger LOGGER = Logger.getLogger(NordanixPublisherProcess.class);
  private final AgentRunningBuild build;
  private final BuildRunnerContext context;
  private Future<BuildFinishedStatus> future;
  private ExecutorService executorService;

  NordanixPublisherProcess(final AgentRunningBuild build, final BuildRunnerContext context) {
    this.build = build;
    this.context = context;
  }

  @Override
  public void start() {
    // A fresh executor is made on every start and shut down in waitFor's finally block, so its
    // single thread only ever runs this one upload.
    executorService = Executors.newSingleThreadExecutor();
    future = executorService.submit(this);
  }

  @Override
  public void interrupt() {
    // Cancelling marks the future as cancelled, so a later future.get in waitFor throws
    // CancellationException and the step reports INTERRUPTED.
    future.cancel(true);
  }

  @Override
  public boolean isFinished() {
    return future.isDone();
  }

  @Override
  public boolean isInterrupted() {
    return future.isCancelled() && isFinished();
  }

  @NotNull
  @Override
  public BuildFinishedStatus waitFor() throws RunBuildException {
    try {
      // NumberUtils.toInt gives 0 when the parameter is missing or not a number, so for example an
      // empty value or "abc" means waiting with no limit, while "5" waits at most five minutes.
      int uploadTimeOut = NumberUtils.toInt(context.getRunnerParameters().get(
          "io.nordanix.upload_time_out"));
      if (uploadTimeOut == 0) {
        return future.get();
      } else {
        return future.get(uploadTimeOut, TimeUnit.MINUTES);
      }
    } catch (InterruptedException | TimeoutException | ExecutionException e) {
      // A timed-out upload is stopped so it posts nothing after the step has failed
      future.cancel(true);
      throw new RunBuildException(e);
    } catch (CancellationException e) {
      // Reached when interrupt cancelled the future before or during the wait.
      return BuildFinishedStatus.INTERRUPTED;
    } finally {
      executorService.shutdown();
    }
  }

  @Override
  public BuildFinishedStatus call() throws Exception {
    Map<String, String> runnerParameters = context.getRunnerParameters();
    // The build logger is closed when this block exits, whether the upload succeeds or fails.
    try (
        TeamCityBuildLogger buildLogger = new TeamCityBuildLogger(build.getBuildLogger(),
            Boolean.parseBoolean(runnerParameters.get("io.nordanix.enable_debug_log")),
            context.getWorkingDirectory())
    ) {
      // These are declared outside the inner try so that the catch block can see how far setup got
      // before the failure.
      TestRailParameters testRailParameters = null;
      UploadParameters uploadParameters = null;
      String onlineActivation = null;
      String licenseKey = null;
      boolean uploadStatistics = true;
      boolean trial = true;
      try {
        Map<String, String> configParams = context.getConfigParameters();

        // Boolean.parseBoolean treats a missing parameter as false, so both flags end up false
        // unless they are set to "true".
        uploadStatistics = Boolean.parseBoolean(
            configParams.get("io.nordanix.upload_statistics"));
        trial = Boolean.parseBoolean(configParams.get("io.nordanix.trial"));

        build.getBuildLogger().message(
            "\n ____         _  _   __  _                 \n"
                + "|  _ \\  __ _ (_)| | / _|| |  ___ __      __\n"
                + "| |_) |/ _` || || || |_ | | / _ \\\\ \\ /\\ / /\n"
                + "|  _ <| (_| || || ||  _|| || (_) |\\ V  V / \n"
                + "|_| \\_\\\\__,_||_||_||_|  |_| \\___/  \\_/\\_/  \n"
                + "                                           ");

        build.getBuildLogger().message(MessagesUtils.getMessage("pluginVersion") + ProjectUtils.getPluginVersion());
        // A bad server setting or runner parameter throws here, inside the inner try, so it is
        // handled like an upload failure but with no parameters set.
        testRailParameters = createTestRailParams(configParams, runnerParameters);
        uploadParameters = createUploadParameters(runnerParameters);
        // The pattern may hold several comma-separated ant-style patterns, which are matched
        // case-insensitively under the build's working directory.
        DefaultReportFilesProvider reportFilesProvider = new DefaultReportFilesProvider(
            context.getWorkingDirectory(),
            runnerParameters.get("io.nordanix.nordanix.result_files_pattern"));
        onlineActivation = configParams.get("io.nordanix.online.activation");
        licenseKey = configParams.get("io.nordanix.license_key");
        Nordanix.uploadTestReport(licenseKey, testRailParameters, uploadParameters,
            reportFilesProvider, null);

        // Statistics are sent if either flag is true.
        boolean collectable = uploadStatistics || trial;

        // Lambdas can only capture effectively final locals, and the variables above are
        // reassigned, so final copies are taken here.
        TestRailParameters finalTestRailParameters = testRailParameters;
        UploadParameters finalUploadParameters = uploadParameters;
        String finalOnlineActivation = onlineActivation;
        String finalLicenseKey = licenseKey;
        collectExportEvent(collectable, t -> NordanixStatisticsCollector.collectExportEvent(ServerType.TeamCity,
            Boolean.parseBoolean(finalOnlineActivation), finalLicenseKey,
            finalTestRailParameters,
            finalUploadParameters, null));
      } catch (Exception uploadException) {
        // A failure event is only sent if every value was read before the exception. A failure
        // while building the parameters therefore sends nothing.
        boolean collectable = (uploadStatistics || trial) && testRailParameters != null && uploadParameters != null
            && onlineActivation != null && licenseKey != null;
        String finalOnlineActivation = onlineActivation;
        String finalLicenseKey = licenseKey;
        TestRailParameters finalTestRailParameters = testRailParameters;
        UploadParameters finalUploadParameters = uploadParameters;
        collectExportEvent(collectable, t -> NordanixStatisticsCollector
            .collectExportEvent(ServerType.TeamCity,
                ProjectUtils.getPluginVersion(),
                AgentUtils.getTeamCityVersion(context),
                Boolean.parseBoolean(finalOnlineActivation),
                finalLicenseKey,
                finalTestRailParameters,
                finalUploadParameters,
                null,
                uploadException));
        LOGGER.error(uploadException.getMessage(), uploadException);
        // BooleanUtils.toBoolean accepts "true", "on" or "yes" in any case and treats null as
        // false. When the flag is off, the step still ends with FINISHED_SUCCESS after this
        // message is logged.
        if (BooleanUtils.toBoolean(
            runnerParameters.get("io.nordanix.fail_build_if_upload_fails"))) {
          return BuildFinishedStatus.FINISHED_FAILED;
        } else {
          LOGGER.info(MessagesUtils.getMessage("logFailIfUploadFalse"));
        }
      }
    }
    // Reached after a successful upload, or after a failure that the runner flag allows.
    return BuildFinishedStatus.FINISHED_SUCCESS;
  }


  /**
   * Resolves the TestRail server chosen in the runner parameters from the servers list in the
   * global config. It throws IllegalStateException when that list is empty or has no entry for the
   * chosen name.
   */
  private TestRailParameters createTestRailParams(Map<String, String> configParams,
      Map<String, String> runnerParameters) {
    String testRailServersString = configParams.get(
        "io.nordanix.test_rail_servers");
    if (StringUtils.isEmpty(testRailServersString)) {
      throw new IllegalStateException(
          "No TestRail servers are defined in the global configuration");
    }
    Map<String, TestRailServerDto> testRailServers = ServerDtoConverter.fromString(
        testRailServersString, "TestRail",
        new TypeReference<Map<String, TestRailServerDto>>() {
        });

    String testRailServerName = runnerParameters.get("io.nordanix.test_rail_server_name");
    TestRailServerDto testRailServer = testRailServers.get(testRailServerName);
    if (testRailServer == null) {
      throw new IllegalStateException(
          "Could not find TestRail server with name: " + testRailServerName
              + " in the Nordanix global configuration");
    }
    // A blank override, for example "  ", falls back to the server's stored user name or password.
    // The timeout uses the same runner parameter as waitFor, and is 0 when that parameter is
    // missing.
    return TestRailParameters.builder(
            testRailServer.getUrl(),
            StringUtils.defaultIfBlank(
                runnerParameters.get("io.nordanix.test_rail_overriding_user_name"),
                testRailServer.getUserName()
            ),
            StringUtils.defaultIfBlank(
                runnerParameters.get("io.nordanix.test_rail_overriding_password"),
                testRailServer.getPassword())
        )
        .timeout(NumberUtils.toInt(context.getRunnerParameters().get(
            "io.nordanix.upload_time_out")))
        .build();

  }

  /**
   * Maps runner parameters onto the upload builder. The result format and search mode are
   * required: Enum.valueOf throws for a null or unknown name, and that ends in the failure path of
   * call.
   */
  private UploadParameters createUploadParameters(Map<String, String> runnerParams) {
    String uploadModeString = runnerParams.get("io.nordanix.upload_mode");
    return UploadParameters.builder(
            runnerParams.get("io.nordanix.test_rail_project"),
            runnerParams.get("io.nordanix.test_rail_test_path"),
            ReportFormat.valueOf(runnerParams.get("io.nordanix.result_format")),
            SearchMode.valueOf(runnerParams.get("io.nordanix.search_mode")))
        .testRun(runnerParams.get("io.nordanix.test_rail_test_run"))
        .runId(RunId.create(runnerParams.get("io.nordanix.test_rail_test_run_id")))
        .testPlan(runnerParams.get("io.nordanix.test_rail_test_plan"))
        .milestonePath(runnerParams.get("io.nordanix.test_rail_milestones_path"))
        .caseFields(NordanixUtils.createStringValueMap(
            runnerParams.get("io.nordanix.test_rail_custom_case_fields"),
            SPLIT_PARAM))
        .resultFields(NordanixUtils.createStringValueMap(
            runnerParams.get("io.nordanix.test_rail_custom_result_fields"),
            SPLIT_PARAM))
        .smartTestFailureAssignment(NordanixUtils.getTestFailureAssignmentList(
            runnerParams.get("io.nordanix.smart_test_failure_assignment")))
        .configNames(NordanixUtils.createList(
            runnerParams.get("io.nordanix.config_name")))
        .caseSearchField(
            runnerParams.get("io.nordanix.case_search_field"))
        .tagsFieldName(
            runnerParams.get("io.nordanix.tags_field_name"))
        .uploadMode(
            StringUtils.isNotEmpty(uploadModeString) ? UploadMode.valueOf(uploadModeString) : null)
        .closeRun(BooleanUtils.toBoolean(runnerParams.get("io.nordanix.close_run")))
        .closePlan(
            BooleanUtils.toBoolean(runnerParams.get("io.nordanix.close_plan")))
        .disableGrouping(BooleanUtils.toBoolean(
            runnerParams.get("io.nordanix.disable_grouping")))
        .templateName(runnerParams.get("io.nordanix.test_rail_template"))
        .caseType(runnerParams.get("io.nordanix.test_rail_case_type"))
        .casePriority(runnerParams.get("io.nordanix.test_rail_case_priority"))
        .fullCaseNames(BooleanUtils.toBoolean(runnerParams.get("io.nordanix.full_case_names_allowed")))
        .build();
  }

  /**
   * Runs the statistics callback only when collectable. Any exception from it is swallowed, so a
   * statistics failure never changes the step's result or hides the upload outcome.
   */
  private void collectExportEvent(boolean collectable, Consumer<Void> consumer) {
    try {
      if (collectable) {
        consumer.accept(null);
      }
    } catch (Exception ignored) {
    }
  }
}
