package oracle.opatch;

public interface Applicable
{
}
