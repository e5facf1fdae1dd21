package oracle.opatch.opatchprereq;

public class PQSession
{
}
