package oracle.opatch.opatchutil;

public class OUSession
{
}
