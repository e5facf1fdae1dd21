package oracle.opatch;

public class NotFoundException extends RuntimeException
{

    public NotFoundException(String a0)
    {
        super(a0);
    }
}
