package macromedia.jdbc.broker.utilities;

import com.ddtek.portal.api.LoggerAPI;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Level;

/**
 * PrintStream subclass for simple logging of unstructured messages. Note that the print methods are often not efficient.
 * Often they are implemented through a least common denominator implementation with one or two rounds of String
 * construction, and multiple conversions and copies of the argument.
 */
public class BrokerLogStream extends PrintStream
{
    private final LoggerAPI loggerApi;
    private final String label;
    private final StringBuilder buffer = new StringBuilder();

    /**
     * Creates a new print stream.  This stream will not flush automatically.
     *
     * @param label The label to use on log messages to identify which stream they came from
     */
    public BrokerLogStream(LoggerAPI loggerApi, String label)
    {
        super(new OutputStream()
        {
            @Override
            public void write(int i) throws IOException
            {
                // We are forwarding all the write calls through this PrintStream, so we can just ignore this callback
            }
        });
        this.loggerApi = loggerApi;
        this.label = label;
    }

    @Override
    public void flush()
    {
        if (loggerApi.isConfigLoggable() && buffer.length() > 0)
        {
            loggerApi.startLogMessage()
                    .addLogPair(label, buffer.toString())
                    .log(Level.CONFIG, "BrokerLogStream.flush");
        }
        buffer.setLength(0);
    }

    @Override
    public void close()
    {
        flush();
    }

    @Override
    public boolean checkError()
    {
        return super.checkError();
    }

    @Override
    protected void setError()
    {
        super.setError();
    }

    @Override
    protected void clearError()
    {
        super.clearError();
    }

    @Override
    public void write(int i)
    {
        // Single byte of data. Must treat it as ASCII
        LogMessageBuilder.appendEscapedByte(buffer, (byte) i);
    }

    @Override
    public void write(byte[] bytes, int offset, int length)
    {
        // Byte array. Must treat it as ASCII
        for (int ii = 0; ii < length; ++ii)
        {
            LogMessageBuilder.appendEscapedByte(buffer, bytes[ii + offset]);
        }
    }

    @Override
    public void write(byte[] bytes) throws IOException
    {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void print(boolean value)
    {
        buffer.append(value ? "true" : "false");
    }

    @Override
    public void print(char value)
    {
        if (value < 0x80)
        {
            LogMessageBuilder.appendEscapedByte(buffer, (byte)value);
        }
        else // out of ASCII range: need to write UTF-16 code unit
        {
            buffer.append(String.format( "\\u%04x", (int)value));
        }
    }

    @Override
    public void print(int value)
    {
        buffer.append(value);
    }

    @Override
    public void print(long value)
    {
        buffer.append(value);
    }

    @Override
    public void print(float value)
    {
        buffer.append(value);
    }

    @Override
    public void print(double value)
    {
        buffer.append(value);
    }

    @Override
    public void print(char[] value)
    {
        print(new String(value));
    }

    @Override
    public void print(String value)
    {
        byte[] valueBytes = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
        write(valueBytes, 0, valueBytes.length);
    }

    @Override
    public void print(Object value)
    {
        print(String.valueOf(value));
    }

    @Override
    public void println()
    {
        print(System.lineSeparator());
    }

    @Override
    public void println(boolean x)
    {
        print(x);
        println();
    }

    @Override
    public void println(char x)
    {
        print(x);
        println();
    }

    @Override
    public void println(int x)
    {
        print(x);
        println();
    }

    @Override
    public void println(long x)
    {
        print(x);
        println();
    }

    @Override
    public void println(float x)
    {
        print(x);
        println();
    }

    @Override
    public void println(double x)
    {
        print(x);
        println();
    }

    @Override
    public void println(char[] x)
    {
        print(x);
        println();
    }

    @Override
    public void println(String x)
    {
        print(x);
        println();
    }

    @Override
    public void println(Object x)
    {
        print(x);
        println();
    }

    @Override
    public PrintStream printf(String format, Object... args)
    {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + ".printf(String,Object...)");
    }

    @Override
    public PrintStream printf(Locale l, String format, Object... args)
    {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + ".printf(java.util.Locale,String,Object...)");
    }

    @Override
    public PrintStream format(String format, Object... args)
    {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + ".format(String,Object...)");
    }

    @Override
    public PrintStream format(Locale l, String format, Object... args)
    {
        throw new UnsupportedOperationException(this.getClass().getSimpleName() + ".format(java.util.Locale,String,Object...)");
    }

    @Override
    public PrintStream append(CharSequence csq)
    {
        if (csq == null)
        {
            print("null");
        }
        else
        {
            print(csq.toString());
        }
        return this;
    }

    @Override
    public PrintStream append(CharSequence csq, int start, int end)
    {
        if (csq == null)
        {
            print("null");
        }
        else
        {
            print(csq.subSequence(start, end).toString());
        }
        return this;
    }

    @Override
    public PrintStream append(char c)
    {
        print(c);
        return this;
    }
}
