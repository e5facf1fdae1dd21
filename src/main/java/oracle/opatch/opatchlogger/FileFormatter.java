/*
 * Formats each log record as one line: the record time in a month-day-year, twelve-hour pattern,
 * then the level name in brackets, then the message.
 */
package oracle.opatch.opatchlogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Line format of the run's log file: "[time] [LEVEL] message".
 */
public class FileFormatter extends Formatter
{
    /**
     * One SimpleDateFormat instance is reused for every record.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");

    public String format(LogRecord record)
    {
        StringBuffer buff = new StringBuffer("[");
        buff.append(format.format(new Date(record.getMillis())));
        buff.append("] [");
        buff.append(record.getLevel().getName());
        buff.append("] ");
        buff.append(record.getMessage());
        buff.append("\n");
        return buff.toString();
    }
}
