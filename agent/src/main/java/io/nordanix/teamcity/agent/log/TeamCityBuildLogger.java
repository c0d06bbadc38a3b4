package io.nordanix.teamcity.agent.log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jetbrains.buildServer.agent.BuildProgressLogger;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.slf4j.MDC;

/**
 * Sends the shared "io.nordanix" logger output to one build's log, and to a file when debug
 * logging is on. Close it when the build ends so its appenders are detached.
 */
public class TeamCityBuildLogger implements AutoCloseable {

    public static final String MDC_KEY = "io.nordanix.mdc_id";
    public static final String NORDANIX_LOGGER_NAME = "io.nordanix";
    public static final String LOG_FILE_PATTERN = "%d{ISO8601} [%p] %c - %m%n";
    public static final String NORDANIX_LOG_NAME = ".nordanix.log";

    private final String identifier;
    private final Logger logger;
    private final List<Appender> appenders = new ArrayList<>();

    public TeamCityBuildLogger(BuildProgressLogger buildLogger, boolean isDebugLogEnabled, File buildWorkingDir) throws IOException {
        identifier = UUID.randomUUID().toString();
        logger = Logger.getLogger(NORDANIX_LOGGER_NAME);
        // TRACE lets every event reach the appenders. Each appender then picks what it keeps by
        // its own threshold and filter.
        logger.setLevel(Level.TRACE);

        // Marks this thread's events with this instance's id. The filter only accepts events
        // carrying that id, so other builds using the same logger are kept out.
        MDC.put(MDC_KEY, identifier);

        // Always add the appender for the build log
        addAppender(new BuildLoggerAppender(buildLogger));
        if (isDebugLogEnabled) {
            // If debugging is enabled, we'll be adding a rolling file appender to capture
            // the nordanix specific logging.
            RollingFileAppender fileAppender;
            try {
                fileAppender = new RollingFileAppender(new PatternLayout(LOG_FILE_PATTERN), new File(buildWorkingDir, NORDANIX_LOG_NAME).getAbsolutePath(), true);
            } catch (IOException e) {
                // No instance is left to close, so the id and the build-log appender are undone here
                close();
                throw e;
            }
            // The file rolls over at 5 MB. It is opened in append mode, so runs in the same
            // working dir add to it.
            fileAppender.setMaxFileSize("5Mb");
            fileAppender.setThreshold(createLevel(Level.TRACE.toString(), buildLogger));
            addAppender(fileAppender);
        }
    }

    private void addAppender(Appender appender) {
        // we add a filter to the appender to limit the logs to the specific
        // build logs only.
        Filter filter = new Filter() {
            @Override
            public int decide(LoggingEvent loggingEvent) {
                // Events logged from a thread without this id, such as a thread not started with
                // it, are dropped.
                return identifier.equals(MDC.get(MDC_KEY)) ? Filter.ACCEPT : Filter.DENY;
            }
        };
        appender.addFilter(filter);
        if (StringUtils.isBlank(appender.getName())) {
            // Unnamed appenders get "appender 1", "appender 2" and so on, in the order they are
            // added.
            appender.setName("appender " + (appenders.size() + 1));
        }
        appenders.add(appender);
        logger.addAppender(appender);
    }

    @Override
    public void close() {
        // This clears every MDC key on the calling thread, not only the id.
        MDC.clear();
        appenders.forEach(appender -> {
            logger.removeAppender(appender);
            appender.close();
        });
    }

    private Level createLevel(String levelString, BuildProgressLogger buildLogger) {
        if (StringUtils.isNotEmpty(levelString)) {
            try {
                return Level.toLevel(levelString);
            } catch (Exception ex) {
                buildLogger.warning("Could not get correct logger level for: " + levelString + ", error: " + ex.getMessage());
            }
        }
        // A null or empty level string falls back to DEBUG.
        return Level.DEBUG;
    }
}
