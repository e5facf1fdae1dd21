package oracle.opatch.opatchutil;

public class NApply
{
}
