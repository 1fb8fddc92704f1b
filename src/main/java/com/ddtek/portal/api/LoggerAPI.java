package com.ddtek.portal.api;

import java.util.logging.Level;

/**
 * Builds a log message in a fluent style and sends it through a logger.
 * The builder methods return the builder so calls can be chained.
 */
public interface LoggerAPI {

    /** Clears the message and starts a new one. */
    LoggerAPI startLogMessage();

    /** Clears the message and starts a new one with the given text. */
    LoggerAPI startLogMessage(String message);

    /** Adds a [name=value] pair to the message. */
    LoggerAPI addLogPair(String name, String value);

    /** Adds a [name=value] pair to the message. */
    LoggerAPI addLogPair(String name, boolean value);

    /** Adds a [name=value] pair to the message; a null value is written as "null". */
    LoggerAPI addLogPair(String name, Object value);

    /** Appends text to the message. */
    LoggerAPI addText(CharSequence text);

    /** Appends an exception and its causes, with their stack traces when addStack is true. */
    LoggerAPI addException(Throwable t, boolean addStack);

    /** Whether the logger records messages of the given level. */
    boolean isLoggable(Level level);

    boolean isSevereLoggable();

    boolean isInfoLoggable();

    boolean isConfigLoggable();

    boolean isFinestLoggable();

    /** Logs the message at the given level, naming the caller. */
    void log(Level level, String caller);

    /** Logs the message and the given exception at the given level, naming the caller. */
    void log(Level level, String caller, Throwable t);
}
