package oracle.cluster.common;

public class ManageableEntityException extends Exception
{
    public ManageableEntityException(String message)
    {
        super(message);
    }
}
