package oracle.opatch.opatchlogger;

public class FileFormatter
{
}
