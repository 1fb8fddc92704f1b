/*
 * Checks that the log formatter folds a WARNING record with a parameter, an embedded newline and a
 * chained exception into one line. The line holds a timestamp with milliseconds, the level, the
 * logger name, the formatted message with the newline shown as " | ", then the exception after " -
 * " and its cause after " - caused by ". Only the platform line separator ends the record.
 */
package com.ddtek.portal.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class OneLineFormatterTest {

    @Test
    void recordWithExceptionIsWrittenOnOneLine() {
        LogRecord record = new LogRecord(Level.WARNING, "first {0}\nsecond");
        record.setParameters(new Object[] {"line"});
        record.setLoggerName("portal.test");
        record.setThrown(new IOException("outer", new IllegalStateException("inner")));

        String text = new OneLineFormatter().format(record);
        // Strips the trailing separator so that the rest can be searched for stray newlines.
        String line = text.substring(0, text.length() - System.lineSeparator().length());

        assertTrue(text.endsWith(System.lineSeparator()));
        assertEquals(-1, line.indexOf('\n'));
        assertTrue(line.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} WARNING portal\\.test: "
                + "first line \\| second - java\\.io\\.IOException: outer - caused by java\\.lang\\.IllegalStateException: inner"),
                line);
    }
}
