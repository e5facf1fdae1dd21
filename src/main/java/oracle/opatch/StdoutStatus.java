package oracle.opatch;

public interface StdoutStatus
{
}
