package com.ddtek.portal.logging;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * A java.util.logging formatter that writes each record on one line:
 * time, level, logger name, message, and the exception with its causes if there is one.
 * Line breaks inside the message or exception texts become " | ".
 */
public class OneLineFormatter extends Formatter {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    @Override
    public String format(LogRecord record) {
        StringBuilder line = new StringBuilder(128);
        line.append(TIME.format(record.getInstant().atZone(ZoneId.systemDefault())));
        line.append(' ').append(record.getLevel().getName());
        line.append(' ').append(record.getLoggerName());
        line.append(": ").append(formatMessage(record));
        for (Throwable t = record.getThrown(); t != null; t = t.getCause()) {
            line.append(t == record.getThrown() ? " - " : " - caused by ").append(t);
        }
        return line.toString().replaceAll("\r\n|\r|\n", " | ") + System.lineSeparator();
    }
}
