package oracle.opatch.opatchutil;

public class NRollback
{
}
