package oracle.opatch;

public interface Help
{
}
