package oracle.opatch.opatchlogger;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Console handler of OLogger: writes the plain message to standard output.
 */
public class MyConsoleHandler extends Handler
{
    public void publish(LogRecord record)
    {
        // Level and formatter are ignored; every record published prints its bare message.
        System.out.println(record.getMessage());
    }

    public void flush()
    {
        System.out.flush();
    }

    public void close()
    {
        flush();
    }
}
