package oracle.opatch;

/**
 * Declares no fields or methods of its own.
 */
public class FMWHandler
{
}
