package oracle.opatch.opatchlogger;

public class MyConsoleHandler
{
}
