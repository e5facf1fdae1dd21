package oracle.opatch.opatchlogger;

public class OLoggerImpl
{
}
