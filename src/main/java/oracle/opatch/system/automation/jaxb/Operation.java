package oracle.opatch.system.automation.jaxb;

public enum Operation
{
    APPLY, ROLLBACK;
}
