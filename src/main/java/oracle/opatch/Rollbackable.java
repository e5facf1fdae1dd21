package oracle.opatch;

public interface Rollbackable
{
}
