/*
 * Forwards log4j events into a TeamCity build log. Events at ERROR or above become build errors,
 * followed by their throwable when one is attached, INFO and WARN become plain messages, and
 * anything below INFO is dropped.
 */
package io.nordanix.teamcity.agent.log;

import jetbrains.buildServer.agent.BuildProgressLogger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class BuildLoggerAppender extends AppenderSkeleton {

    private final BuildProgressLogger buildLogger;

    public BuildLoggerAppender(BuildProgressLogger buildLogger) {
        this.buildLogger = buildLogger;
    }

    @Override
    protected void append(LoggingEvent loggingEvent) {
        Level level = loggingEvent.getLevel();
        ThrowableInformation throwableInformation = loggingEvent.getThrowableInformation();
        Throwable t = null;
        // Events logged without a throwable carry no throwable information, so t stays null.
        if (throwableInformation != null) {
            t = throwableInformation.getThrowable();
        }
        // WARN is at or above INFO, so it takes the message branch and is reported as plain text.
        if (level.isGreaterOrEqual(Level.ERROR)) {
            buildLogger.error(loggingEvent.getRenderedMessage());
            if (t != null) {
                buildLogger.exception(t);
            }
        } else if (level.isGreaterOrEqual(Level.INFO)) {
            buildLogger.message(loggingEvent.getRenderedMessage());
        }
    }

    /**
     * The build logger comes from the constructor and is not closed here.
     */
    @Override
    public void close() {
        // noop
    }

    @Override
    public boolean requiresLayout() {
        // The rendered message is sent as is, so no layout is needed.
        return false;
    }
}
