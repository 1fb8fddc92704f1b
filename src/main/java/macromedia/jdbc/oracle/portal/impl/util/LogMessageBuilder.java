package macromedia.jdbc.oracle.portal.impl.util;

import com.ddtek.portal.api.LoggerAPI;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A utility class for composing consistent, easily machine-parsable logging messages. In general it appends the
 * available information to an internal {@link StringBuilder}, makes sure it looks as desired, and then logs it.
 */
public class LogMessageBuilder implements LoggerAPI {
    /* Static data. */
    
    /** The logger named 'datadirect.cloud.common'. */
    public static final Logger DEFAULT_LOGGER = Logger.getLogger("datadirect.cloud.common");
    
    /* Instance member data. */
    
    /** The buffer into which this object accumulates all appended log content. */
    protected final StringBuilder buffer;

    /** The Logger used to log the formatted log-message text. */
    protected final Logger logger;
    
    /* Instance constructor. */
    
    public LogMessageBuilder(final Logger logger) {
        // The builder keeps one reusable buffer per instance, so an instance must not be shared
        // across concurrent messages.
        this.buffer = new StringBuilder(256);
        this.logger = logger;
    }
    
    /* Public instance methods. */
    
    
    /**
     * Clears the buffer and returns 'this' object, so that a new log message can begin with the first
     * {@link #addLogPair(String,boolean) addLogPair(...)} call.
     * @return 'This' object with an empty buffer.
     */
    @Override
    public LoggerAPI startLogMessage() {
        buffer.setLength(0);
        return this;
    }
    
    /**
     * Clears the buffer and appends the specified {@code message} text to it before returning 'this'.
     * @param message A message title appended to the buffer before the first {@link #addLogPair(String,boolean) 
     * addLogPair(...)} call.
     * @return 'This' object after start-of-message processing is done.
     */
    @Override
    public LoggerAPI startLogMessage(String message) {
        buffer.setLength(0);
        addText(message);
        return this;
    }
    
    /**
     * Clears the buffer and starts a message with two pairs ("key=value" items.) The first pair is "success" with the
     * given {@code status} value. The second pair is "ms" with the elapsed time in milliseconds, the difference
     * between the current time and {@code startMillis}.
     * @param status The value of the "success" pair.
     * @param startMillis A timestamp, in milliseconds, from which the elapsed time is measured.
     * @return A new message started with a "success=true/false" pair and a "ms=integer" pair.
     */
    public LoggerAPI startLogMessage(boolean status, long startMillis) {
        buffer.setLength(0);
        // The elapsed time is measured at the moment of this call and then written as the "ms"
        // pair. For example, a start 1500 ms ago gives [ms=1500].
        long elapsedTime = System.currentTimeMillis() - startMillis;
        addLogPair("success", status);
        addLogPair("ms", elapsedTime);
        return this;
    }
    
    
    public LoggerAPI addSection(String title) {
        addText(title);
        buffer.append('{');
        return this;
    }
    
    
    public LoggerAPI endSection() {
        buffer.append('}');
        return this;
    }
    
    /**
     * Appends the specified exception and its chain of causes, each with (optionally) its stack trace.
     * @param ex A Throwable that is added to 'this' {@link StringBuilder} buffer. If it is 'null', then no action
     * is taken.
     * @param addStack True when each exception's stack trace is to be included immediately after its message.
     */
    @Override
    public LoggerAPI addException(Throwable ex, boolean addStack) {
        int stackLineNo = 0;
        
        /* Keep track of all Throwables visited. */
        Set<Throwable> visited = new HashSet<>();
        // The visited set stops cyclic cause chains from looping forever. Each throwable is
        // printed once.
        while (ex != null && !visited.contains(ex)) {
            // Line numbers continue across the whole cause chain, so every stack element in one
            // message has a unique index.
            stackLineNo = appendException(ex, stackLineNo, addStack);
            visited.add(ex);
            ex = ex.getCause();
        }
        return this;
    }

    /**
     * Appends the specified exception's message and (optionally) its stack trace, for this
     * {@link LogMessageBuilder}'s use.
     * <p>
     * Sub-classes of this class may override this method to decorate or otherwise not use the default stack-trace
     * format defined here.
     * <p>
     * This default version uses the "message{[n=stack element]...}" syntax.
     * @param ex A Throwable object to be appended to the output log message.
     * @param nextLineNo The next stack-trace line number to be included in this log message.
     * @param addStack True when this object's stack trace is to be included immediately after its message.
     * @return updatedLineNo The next stack line number that should be used by the next exception like this one.
     */
    protected int appendException(Throwable ex, int nextLineNo, boolean addStack) {
        /* Add exception text and position of new log text. */
        addSection(ex.getMessage());
        
        if (addStack) {
            /* Append the lines of the stack trace. */
            StackTraceElement[] stackElements = ex.getStackTrace();
            for (StackTraceElement stackElement : stackElements) {
                buffer.append('[').append(nextLineNo++).append('=').append(stackElement.toString()).append(']');
            }
        }
        endSection();
        
        return nextLineNo;
    }
    
    /**
     * Appends the specified key and value to the current 'message under construction.'
     * @param key The non-null title of the key/value pair whose value is being logged.
     * @param value The value whose text is appended to 'this' {@link StringBuilder} surrounded by brackets with 
     * 'key' as the bracket content's prefix.
     */
    @Override
    public LoggerAPI addLogPair(String key, Object value) {
        
        /* Surround the key/value text with brackets. */
        buffer.append('[');
        addText(key);
        buffer.append('=');
        // Null values are written as the text "null", so the output never throws for them.
        addText((value == null) ? "null" : value.toString());       // 'null' text to be expected for null.
        buffer.append(']');
        return this;
    }
    
    @Override
    public LoggerAPI addLogPair(String key, boolean value) {
        buffer.append('[');
        addText(key);
        buffer.append('=').append(value).append(']');
        return this;
    }
    
    @Override
    public LoggerAPI addLogPair(String key, String value) {
        buffer.append('[');
        addText(key);
        buffer.append('=');
        addText(value);
        buffer.append(']');
        return this;
    }
    
    public LoggerAPI addLogPair(String key, String[] values) {
        buffer.append('[');
        addText(key);
        buffer.append('=');
        if (values == null) buffer.append("null]");
        else if (values.length == 0) buffer.append(']');
        else {
            for (String value : values) {
                addText(value);
                buffer.append(',');
            }
            /* Replace the last ',' with a ']' ending the list (since we verified there was more than zero entries...). */
            buffer.setCharAt(buffer.length() - 1, ']');
        }
        
        return this;
    }
    
    /**
     * Handles appending the specified character {@code c} to this object's buffer. Special characters like '\r', '\n',
     * and other non-printables that would mess up the plain-text file format are translated into appropriate escape
     * sequences.
     * @param c The character to be appended to this object's buffer.
     * @return 'This' object after the character has been appended.
     */
    public LoggerAPI addText(char c) {
         // CR and LF are escaped so that one log record stays on one line.
         if (c == '\r') buffer.append("\\r");
         
         else if (c == '\n') buffer.append("\\n");
         
         else if ((c >= 0 && c < 32) || (c >= 127 && c <= 160)) buffer.append(String.format("\\u%04x", (int)c));
         
         else buffer.append(c);

         return this;
    }
    
    public LoggerAPI addText(long value) {
        buffer.append(value);
        return this;
    }

    @Override
    public LoggerAPI addText(CharSequence text) {
        // A null argument appends "null" instead of throwing.
        if (text == null) buffer.append("null");
        else {
            /* Add each character. */
            for (int i = 0, c = text.length(); i < c; ++i) {
                addText(text.charAt(i));
            }
        }

        return this;
    }

    /**
     * Handles 0, 1, or more word(s)--character sequence(s)--at a time. Any {@code null} entries appear as "null" text 
     * in the message.
     * @param words The character sequences to be appended.
     * @return 'This' object after the words have been appended.
     */
    public LoggerAPI addText(CharSequence... words) {

        // A null words array itself would throw. Only null entries inside it are tolerated.
        for (CharSequence word : words) {
            addText(word);
        }
        
        return this;
    }
    
    
    /**
     * Asks the {@link Logger} embedded in this object whether the given level is to be logged, so that callers can
     * avoid building text that would not be used.
     * @param level The {@link Level} at which it is being tested as to whether the configured {@link Logger} will
     * write and/or publish it.
     * @return True when the current logger allows the given {@code level}.
     */
    @Override
    public boolean isLoggable(Level level) {
        return logger.isLoggable(level);
    }
    
    /**
     * Returns whether {@code Level.SEVERE} is recordable by the internal {@link Logger}.
     * @return True when {@code Level.SEVERE} is loggable by the internal {@link Logger}.
     */
    @Override
    public boolean isSevereLoggable() {
        return logger.isLoggable(Level.SEVERE);
    }

    public boolean isWarningLoggable() {
        return logger.isLoggable(Level.WARNING);
    }

    @Override
    public boolean isInfoLoggable() {
        return logger.isLoggable(Level.INFO);
    }
    
    @Override
    public boolean isConfigLoggable() {
        return logger.isLoggable(Level.CONFIG);
    }
    
    public boolean isFineLoggable() {
        return logger.isLoggable(Level.FINE);
    }
    
    public boolean isFinerLoggable() {
        return logger.isLoggable(Level.FINER);
    }
    
    @Override
    public boolean isFinestLoggable() {
        return logger.isLoggable(Level.FINEST);
    }
    
    /**
     * Logs the buffer's content through {@link Logger#logp(Level, String, String, String)} of the embedded logger,
     * using the logger's name as source class and {@code method} as source method, then clears the buffer.
     * @param level The level of this object's log message.
     * @param method The value passed as the {@code sourceMethod} parameter when calling the {@code logp} method of
     * {@code logger}.
     */
    @Override
    public void log(Level level, String method) {
        // The logger's name is used as the source class. The buffer is cleared afterwards, so the
        // next message starts empty.
        logger.logp(level, logger.getName(), method, buffer.toString());
        buffer.setLength(0);
    }

    /**
     * Logs the buffer's content and the given {@code cause} through
     * {@link Logger#logp(Level, String, String, String, Throwable)} of the embedded logger, using the logger's name as
     * source class and {@code method} as source method, then clears the buffer.
     * @param level The level of this object's log message.
     * @param method The value passed as the {@code sourceMethod} parameter when calling the {@code logp} method of
     * {@code logger}.
     * @param cause The Throwable to be logged with the message.
     */
    @Override
    public void log(Level level, String method, Throwable cause) {
        logger.logp(level, logger.getName(), method, buffer.toString(), cause);
        buffer.setLength(0);
    }
    
    @Deprecated
    public void log(Level level, String method, CharSequence msg) {
        // This overload logs msg directly and leaves the buffer untouched.
        logger.logp(level, logger.getName(), method, msg.toString());
    }
    
    
    /**
     * This method's override to {@code Object.toString()} simply returns the {@link StringBuilder} as a string by 
     * invoking the {@link StringBuilder#toString()} of the {@link #buffer}.
     * @return The string representing all the contents of the current log-message buffer.
     */
    @Override
    public String toString() {
        return buffer.toString();
    }
    
}
